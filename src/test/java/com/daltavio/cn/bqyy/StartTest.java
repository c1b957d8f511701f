/*
 * Starts the app under Robolectric with the stubs/ server already up, ending earlier tests'
 * handshakes first. The test seeds the ad cache from stubs/ads, builds the settings screen and
 * checks its title, version and sample banner. It then waits for the device registration that app
 * start triggered to reach both the preferences and the server's devices.txt.
 */
package com.daltavio.cn.bqyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.daltavio.cn.bqyy.ui.SettingActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ad.phone580.cn.CoreManager;
import ad.phone580.cn.ads.AdScreensTest;
import ad.phone580.cn.util.DensityUtil;

/** The README's start: `mvn test -Dtest=StartTest` starts the app with what it needs from stubs/. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static File data;

    /** The stubs/ server, up before BQApplication starts and registers the device; earlier tests' handshakes ended. */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServers.stopShaking();
        data = TestServers.restart(new File("stubs/server/updates"));
    }

    @After
    public void release() {
        CoreManager.destory();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Stops the handshake before the server so it doesn't keep running into later test
        // classes.
        TestServers.stopShaking();
        TestServers.stop();
    }

    @Test
    public void appStartsRegistersAndShowsTheSettingsScreenWithTheSampleBanner() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BQApplication);
        // Copies each sample list into the cache path DensityUtil gives for its name; parent
        // folders are made first because Files.copy does not create them.
        for (File list : new File("stubs/ads").listFiles()) {
            File cached = DensityUtil.getCacheFile(app, list.getName());
            cached.getParentFile().mkdirs();
            Files.copy(list.toPath(), cached.toPath());
        }
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("设置", ((TextView) activity.findViewById(R.id.tilte)).getText().toString());
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        assertNotNull(AdScreensTest.shown(activity.findViewById(R.id.banner), "Notes Plus: notes on every device"));

        SharedPreferences prefs = app.getSharedPreferences("devices_info_46", 0);
        File devices = new File(data, "devices.txt");
        // Registration runs in the background, so this waits up to 10 seconds; the trailing
        // newline below matches the id as a whole line.
        assertTrue(TestServers.waitFor(() -> prefs.getString("devices_id", null) != null, 10000));
        assertTrue(new String(Files.readAllBytes(devices.toPath()), "UTF-8")
                .contains(prefs.getString("devices_id", null) + "\n"));
    }
}
