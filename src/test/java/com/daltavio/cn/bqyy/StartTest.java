package com.daltavio.cn.bqyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.daltavio.cn.bqyy.ui.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ad.phone580.cn.CoreManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsAndShowsTheSettingsScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BQApplication);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("设置", ((TextView) activity.findViewById(R.id.tilte)).getText().toString());
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        CoreManager.destory();
    }
}
