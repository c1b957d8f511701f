/*
 * Drives the update check from the settings screen against the stubs/ server, which serves a
 * single package folder built by serve(). Each test clears AutoUpgradeManager's singleton by
 * reflection and builds a new screen. It then taps the update row and follows the resulting
 * dialogs, toasts, downloaded file and the server's notifications.txt. Waits go through
 * TestServers.waitFor so that main-looper answers are delivered.
 */
package com.daltavio.cn.bqyy.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import ad.phone580.cn.CoreManager;

import com.daltavio.cn.bqyy.R;
import com.daltavio.cn.bqyy.TestServers;
import com.daltavio.cn.bqyy.ui.SettingActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AutoUpgradeManagerTest {
    /**
     * The package's apk bytes; the downloaded file must equal them.
     */
    private static final byte[] APK = {'P', 'K', 3, 4, 42};
    /**
     * The md5 written into configuration.xml for packages that reach the install dialog; the
     * "0a1b" used in a later test does not reach it.
     */
    private static final String APK_MD5 = "99C514031A5BDE9B6B7EAE6F82C18A8B";
    private SettingActivity screen;

    @Before
    public void launch() throws Exception {
        // instance is static, so it is cleared to keep no manager from an earlier test.
        Field f = AutoUpgradeManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @After
    public void release() {
        CoreManager.destory();
        TestServers.stop();
    }

    /** Serves one package of the given code and xml md5; returns the server's data folder. */
    private File serve(int code, String md5) throws Exception {
        // The package sits alone in a new temporary folder, which the server gets as its updates
        // directory. For example, serve(7, md5) writes p7 holding a package.properties with code
        // 7, version 7.0 and id pkg-7, a configuration.xml naming bqyy-7.apk, and that apk.
        File pkg = new File(Files.createTempDirectory("updates").toFile(), "p" + code);
        pkg.mkdirs();
        Files.writeString(new File(pkg, "package.properties").toPath(),
                "packageCode=" + code + "\npackageVersion=" + code + ".0\nid=pkg-" + code + "\n");
        Files.writeString(new File(pkg, "configuration.xml").toPath(),
                "<update><name>bqyy-" + code + ".apk</name><md5>" + md5 + "</md5></update>");
        Files.write(new File(pkg, "bqyy-" + code + ".apk").toPath(), APK);
        return TestServers.restart(pkg.getParentFile());
    }

    private Dialog tapUpdate() {
        screen.findViewById(R.id.update_layout).performClick();
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("正在检查...", shadowOf(progress).getMessage().toString());
        return progress;
    }

    private AlertDialog nextAlert(Dialog after) throws Exception {
        // Waits until a dialog other than the one passed in is the latest, so the passed dialog
        // must be the current latest or this returns at once.
        assertTrue(TestServers.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != after, 5000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static boolean notified(File data) {
        // Any exception, such as a missing file, counts as not yet notified, so this can be
        // polled.
        try {
            return new String(Files.readAllBytes(new File(data, "notifications.txt").toPath()),
                    StandardCharsets.UTF_8).contains("updatePkgId=pkg-7");
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void newerPackageIsDownloadedAndInstalled() throws Exception {
        // Code 7 is newer than the app; code 1 in the next test is not.
        File data = serve(7, APK_MD5);
        AlertDialog ask = nextAlert(tapUpdate());
        assertTrue(shadowOf(ask).getMessage().toString().startsWith("软件有更新"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AlertDialog install = nextAlert(ask);
        File apk = new File(ToolUtil.getSdCardPath(), "bqyy-7.apk");
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        assertTrue(TestServers.waitFor(() -> notified(data), 5000));
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(apk), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    private static void awaitToast(String text) throws Exception {
        assertTrue(TestServers.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Resets so that a later wait for the same text needs a new toast, as the two waits for
        // the up-to-date message below do.
        ShadowToast.reset();
    }

    @Test
    public void failureNoNewerPackageAndCancelEachEndTheCheck() throws Exception {
        // With no server, the check fails, shows the failure toast and closes the progress dialog.
        TestServers.stop();
        Dialog progress = tapUpdate();
        awaitToast("检查失败！");
        assertFalse(progress.isShowing());

        // An empty updates folder, and then a package of code 1, both count as up to date.
        TestServers.restart(Files.createTempDirectory("none").toFile());
        tapUpdate();
        awaitToast("当前版本已是最新");
        serve(1, APK_MD5);
        tapUpdate();
        awaitToast("当前版本已是最新");
        assertFalse(progress.isShowing());

        File data = serve(7, APK_MD5);
        AlertDialog ask = nextAlert(tapUpdate());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(TestServers.waitFor(() -> notified(data), 5000));
    }

    @Test
    public void noMd5OffersNoUpdateAndAnotherMd5NoInstall() throws Exception {
        serve(7, "");
        Dialog progress = tapUpdate();
        // With an empty md5 the check ends without an offer: the progress dialog is gone and no
        // FinalHttp thread is left, and after a final idle it is still the latest alert.
        assertTrue(TestServers.waitFor(() -> !progress.isShowing() && Thread.getAllStackTraces().keySet()
                .stream().noneMatch(t -> t.getName().equals("FinalHttp")), 5000));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());

        // With an md5 other than APK_MD5 the server is still notified, but no install dialog
        // follows the offer.
        File data = serve(7, "0a1b");
        AlertDialog ask = nextAlert(tapUpdate());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestServers.waitFor(() -> notified(data), 5000));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void apkNameReplacesTheXmlOnlyWithAnApkAndAnMd5() throws Exception {
        AutoUpgradeManager m = AutoUpgradeManager.getInstance(screen);
        Field info = AutoUpgradeManager.class.getDeclaredField("upgradeInfo");
        // parseUpgradeXml reads the xml into upgradeInfo, so a fresh UpgradeInfo is set before
        // each case and its file path is read afterwards.
        Method parse = AutoUpgradeManager.class.getDeclaredMethod("parseUpgradeXml", String.class);
        info.setAccessible(true);
        parse.setAccessible(true);
        // Each case pairs xml with the expected path. The xml's folder path gets the name only for
        // an .apk with a non-empty md5, so /x/configuration.xml becomes /x/a.apk; a missing or
        // empty md5, or a .zip, leaves it unchanged.
        String[][] cases = {
                {"<u><name>a.apk</name><md5>f0</md5></u>", "/x/a.apk"},
                {"<u><name>a.apk</name></u>", "/x/configuration.xml"},
                {"<u><name>a.apk</name><md5></md5></u>", "/x/configuration.xml"},
                {"<u><name>a.zip</name><md5>f0</md5></u>", "/x/configuration.xml"}};
        for (String[] c : cases) {
            AutoUpgradeManager.UpgradeInfo u = m.new UpgradeInfo(2, 1, 0, "/x/configuration.xml", "2.0");
            info.set(m, u);
            parse.invoke(m, c[0]);
            assertEquals(c[0], c[1], u.getFilePath());
        }
    }
}
