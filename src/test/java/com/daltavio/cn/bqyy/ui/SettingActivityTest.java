package com.daltavio.cn.bqyy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import ad.phone580.cn.CoreManager;
import ad.phone580.cn.banner.BannerView;

import com.daltavio.cn.bqyy.R;
import com.daltavio.cn.bqyy.tool.ToolUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @After
    public void releaseAds() {
        CoreManager.destory();
    }

    @Test
    public void showsTheStoredSettingAndTheTapFlipsIt() {
        ToolUtil.storeValue(RuntimeEnvironment.getApplication(), "pref_key_bg_random_appear", "1");
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox box = a.findViewById(R.id.auto_change_cb);
        assertEquals("设置", ((TextView) a.findViewById(R.id.tilte)).getText().toString());
        assertEquals("1.0", ((TextView) a.findViewById(R.id.version)).getText().toString());
        assertTrue(box.isChecked());
        assertTrue(((ViewGroup) a.findViewById(R.id.banner)).getChildAt(0) instanceof BannerView);

        a.findViewById(R.id.auto_layout).performClick();
        assertFalse(box.isChecked());
        assertEquals("0", ToolUtil.getStoreValue(a, "pref_key_bg_random_appear", null));
        a.findViewById(R.id.auto_layout).performClick();
        assertTrue(box.isChecked());
        assertEquals("1", ToolUtil.getStoreValue(a, "pref_key_bg_random_appear", null));

        a.findViewById(R.id.title_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aboutRowOpensTheAboutScreen() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        a.findViewById(R.id.about_layout).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("小二便签", ((TextView) root.getChildAt(0)).getText().toString());
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }
}
