/*
 * Shows the about layout with the installed package's versionName in about_version.
 */
package com.daltavio.cn.bqyy.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.daltavio.cn.bqyy.R;

public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// Any failure in the package lookup or the view cast leaves the layout's own text showing.
		try {
			((TextView) findViewById(R.id.about_version)).setText(
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
			// no version shown
		}
	}
}
