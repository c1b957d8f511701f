/*
 * Runs the settings screen. onCreate inflates the layout, and initViews shows the version name,
 * loads an ad banner and routes the auto-change, update and about rows to onClick. An update check
 * shows the progress dialog, and the upgrade manager then calls onCheckFinish, which closes it.
 * The auto-change choice is stored as the string "1" or "0".
 */
package com.daltavio.cn.bqyy.ui;

import ad.phone580.cn.CoreManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltavio.cn.bqyy.R;
import com.daltavio.cn.bqyy.listener.ICheckUpdateListener;
import com.daltavio.cn.bqyy.tool.AutoUpgradeManager;
import com.daltavio.cn.bqyy.tool.ToolUtil;

public class SettingActivity extends Activity implements View.OnClickListener, ICheckUpdateListener {
	/**
	 * Mirrors the stored "pref_key_bg_random_appear" value, where "1" means checked.
	 */
	private CheckBox autoChangeCheckBox;
	private TextView versionText;
	private ProgressDialog progressDialog;
	private LinearLayout bannerLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		initViews();
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	private void initViews() {
		autoChangeCheckBox = (CheckBox) findViewById(R.id.auto_change_cb);
		// A missing value reads as "0", so any stored value other than "1" leaves the box
		// unchecked.
		if (ToolUtil.getStoreValue(this, "pref_key_bg_random_appear", "0")
				.equals("1")) {
			autoChangeCheckBox.setChecked(true);
		} else {
			autoChangeCheckBox.setChecked(false);
		}
		versionText = (TextView) findViewById(R.id.version);
		versionText.setText(getVersionName());
		findViewById(R.id.auto_layout).setOnClickListener(this);
		findViewById(R.id.update_layout).setOnClickListener(this);
		findViewById(R.id.about_layout).setOnClickListener(this);
		bannerLayout = (LinearLayout) findViewById(R.id.banner);
		// The SDK is initialised with the id and key from string resources before the banner is
		// shown in the banner layout.
		CoreManager.getInstance().init(this, getString(R.string.ad_app_id), getString(R.string.ad_app_key));
		CoreManager.getInstance().showBanner(this, bannerLayout);
		((TextView) findViewById(R.id.tilte)).setText("设置");
		findViewById(R.id.title_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * Reads this app's own versionName; on any exception it returns "", leaving the label blank.
	 */
	private String getVersionName() {
		String versionName = "";
		try {
			String pName = this.getPackageName();
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(pName, 0);
			versionName = pinfo.versionName;
		} catch (Exception e) {
			// falls back to an empty version name
		}
		return versionName;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.auto_layout:
			// A tap anywhere on the row toggles the setting: the new value is stored first and
			// then the checkbox is set to match.
			if (autoChangeCheckBox.isChecked()) {
				ToolUtil.storeValue(this, "pref_key_bg_random_appear", "0");
				autoChangeCheckBox.setChecked(false);
			} else {
				ToolUtil.storeValue(this, "pref_key_bg_random_appear", "1");
				autoChangeCheckBox.setChecked(true);
			}
			break;
		case R.id.update_layout:
			progressDialog.setMessage("正在检查...");
			progressDialog.show();
			// This activity is passed as both context and listener, so its onCheckFinish dismisses
			// the dialog shown above.
			AutoUpgradeManager.getInstance(this).checkUpgrade(this, this, true);
			break;
		case R.id.about_layout:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		}
	}

	@Override
	public void onCheckFinish(boolean finish) {
		progressDialog.dismiss();
		if (!finish) {
			Toast.makeText(this, "检查失败！", Toast.LENGTH_SHORT).show();
		} 

	}

}
