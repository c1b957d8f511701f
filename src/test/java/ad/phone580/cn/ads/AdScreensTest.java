/*
 * Robolectric tests of the SDK's ad screens: the banner in SettingActivity, the timed and exit
 * dialogs, and the detail dialog. Each test writes ad lists into the SDK cache folder before or
 * after starting the activity, then drives views by their text or numeric id. Reports are checked
 * by polling report.json, whose lines are JSON objects with adId, status and timing fields.
 * CoreManager is destroyed after each test.
 */
package ad.phone580.cn.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import ad.phone580.cn.AdConfig;
import ad.phone580.cn.CoreManager;
import ad.phone580.cn.SdkTexts;
import ad.phone580.cn.banner.DetailDialog;
import ad.phone580.cn.banner.ProgressDialog2;
import ad.phone580.cn.model.AdInfo;
import ad.phone580.cn.util.DensityUtil;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltavio.cn.bqyy.R;
import com.daltavio.cn.bqyy.TestServers;
import com.daltavio.cn.bqyy.ui.SettingActivity;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The ad screens, started as SettingActivity starts the SDK, on ad lists in the SDK cache folder. */
@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {
    private final SdkTexts texts = new SdkTexts();

    /**
     * Builds one ad's JSON; the keys do not name what they carry. As the tests show, appChannel is
     * the template number, brand the title, userAgent the banner text, appVersion the page
     * template 4 loads, model the package id, mac the detail page, operator, networkType and
     * language detail texts, and imei an .apk URL.
     */
    static String ad(String template, String n) {
        return "{\"appChannel\":\"" + template + "\",\"appVersion\":\"http://ads.example/" + n + "\",\"userAgent\":\"text "
                + n + "\",\"brand\":\"" + n + "\",\"imei\":\"http://ads.example/" + n + ".apk\",\"model\":\"pkg." + n
                + "\",\"mac\":\"http://ads.example/page/" + n + "\",\"operator\":\"about " + n
                + "\",\"networkType\":\"tag " + n + "\",\"language\":\"free\"}";
    }

    /**
     * Writes {"interval":n,"list":[...]} to the named cache file; write("banner.json", 0, ad("1",
     * "A")) gives one template-1 ad.
     */
    static void write(String file, long interval, String... ads) throws Exception {
        File f = DensityUtil.getCacheFile(RuntimeEnvironment.getApplication(), file);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), ("{\"interval\":" + interval + ",\"list\":[" + String.join(",", ads) + "]}").getBytes("UTF-8"));
    }

    static Activity start() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Depth-first search of v and its children for a TextView whose text equals text exactly; null
     * when none does.
     */
    public static View shown(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static View latest(String text) {
        return shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /**
     * Polls report.json for up to 3 seconds; a read failure, such as a file not yet written,
     * counts as not yet reported.
     */
    static boolean reported(String what) throws Exception {
        File f = DensityUtil.getCacheFile(RuntimeEnvironment.getApplication(), "report.json");
        return TestServers.waitFor(() -> {
            try {
                return new String(Files.readAllBytes(f.toPath()), "UTF-8").contains(what);
            } catch (Exception notYet) {
                return false;
            }
        }, 3000);
    }

    @After
    public void release() {
        CoreManager.destory();
    }

    @Test
    public void bannerShowsTheAdOpensItsDetailAndCloses() throws Exception {
        write("banner.json", 0, ad("1", "A"));
        ViewGroup row = start().findViewById(R.id.banner);
        // The banner is taken as the row's last child.
        View banner = row.getChildAt(row.getChildCount() - 1);
        // For template 1, view 60 holds the text and shows while web view 50 stays gone; the
        // cover's height must equal AdConfig.scale_banner_height.
        View cover = banner.findViewById(60);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals(View.GONE, banner.findViewById(50).getVisibility());
        assertNotNull(shown(cover, "text A"));
        assertTrue(AdConfig.scale_banner_height > 0);
        assertEquals(AdConfig.scale_banner_height, cover.getLayoutParams().height);

        // A click opens the detail dialog and reports status 2 for adId 01; the window going from
        // visible to gone then reports status 0.
        banner.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DetailDialog);
        assertTrue(reported("{\"adId\":\"01\",\"adUrl\":\"\",\"status\":2"));
        banner.dispatchWindowVisibilityChanged(View.VISIBLE);
        banner.dispatchWindowVisibilityChanged(View.GONE);
        assertTrue(reported("{\"adId\":\"01\",\"adUrl\":\"\",\"status\":0"));
        // The close text hides the banner itself.
        shown(banner, "关闭").performClick();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void bannerOfTemplateFourShowsItsPage() throws Exception {
        // Template 4 shows web view 50 on the appVersion URL and hides view 60.
        write("banner.json", 0, ad("4", "W"));
        ViewGroup row = start().findViewById(R.id.banner);
        WebView web = row.findViewById(50);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("http://ads.example/W", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, row.findViewById(60).getVisibility());
    }

    @Test
    public void timedDialogSwitchesAdsAndControlsWork() throws Exception {
        // Two ads at a 50 interval: the dialog first shows A's title, then switches to B within 3
        // seconds.
        write("timed.json", 50, ad("1", "A"), ad("1", "B"));
        Activity a = start();
        assertTrue(CoreManager.getInstance().showSuspendDialog(a));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ProgressDialog2);
        View root = d.getWindow().getDecorView();
        assertNotNull(shown(root, "A"));
        assertTrue(TestServers.waitFor(() -> shown(root, "B") != null, 3000));
        // Closing dismisses the dialog and reports adId 02.
        shown(root, "关闭").performClick();
        assertFalse(d.isShowing());
        assertTrue(reported("\"adId\":\"02\""));

        // Each later check shows a new suspend dialog: its detail button opens a DetailDialog and,
        // with storage mounted, its download button adds one task.
        assertTrue(CoreManager.getInstance().showSuspendDialog(a));
        latest(texts.getDetailText()).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DetailDialog);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(CoreManager.getInstance().showSuspendDialog(a));
        latest(texts.getDownloadText()).performClick();
        assertEquals(1, ApkDownloader.getInstance().tasks.size());
    }

    @Test
    public void exitDialogConfirmReportsThenCallsTheListener() throws Exception {
        // The confirm button calls the listener, dismisses the dialog and reports adId 04.
        write("exit.json", 0, ad("1", "A"));
        Activity a = start();
        boolean[] exited = {false};
        assertTrue(CoreManager.getInstance().showExitDialog(a, (dialog, which) -> exited[0] = true));
        Dialog d = ShadowDialog.getLatestDialog();
        latest(texts.getConfirmText()).performClick();
        assertTrue(exited[0]);
        assertFalse(d.isShowing());
        assertTrue(reported("\"adId\":\"04\""));

        exited[0] = false;
        // before and after bracket the show call; the cancel's report, the second line, must have
        // status 0, an expireTime inside that span, and a loadTime no longer than the time since
        // before.
        long before = System.currentTimeMillis();
        assertTrue(CoreManager.getInstance().showExitDialog(a, (dialog, which) -> exited[0] = true));
        long after = System.currentTimeMillis();
        latest(texts.getCancelText()).performClick();
        assertFalse(exited[0] || ShadowDialog.getLatestDialog().isShowing());
        assertTrue(reported("}\n{\"adId\":\"04\""));
        String[] lines = new String(Files.readAllBytes(DensityUtil.getCacheFile(a, "report.json").toPath()), "UTF-8").split("\n");
        AdInfo cancel = new Gson().fromJson(lines[1], AdInfo.class);
        assertEquals(0, cancel.getStatus());
        assertTrue(before <= cancel.getExpireTime() && cancel.getExpireTime() <= after);
        assertTrue(0 <= cancel.getLoadTime() && cancel.getLoadTime() <= System.currentTimeMillis() - before);
    }

    @Test
    public void detailDialogShowsTheAdAndItsBarStartsTheDownload() throws Exception {
        // A 4x4 PNG whose file URI goes into osVersion; the detail dialog's icon view 3001 must
        // load it within 3 seconds.
        File icon = File.createTempFile("icon", ".png");
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(icon));
        write("exit.json", 0, ad("1", "A").replace("{", "{\"osVersion\":\"" + icon.toURI() + "\","));
        Activity a = start();
        assertTrue(CoreManager.getInstance().showExitDialog(a, null));
        latest(texts.getDialogDetailText()).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail instanceof DetailDialog);
        // The detail dialog shows the operator, networkType and language texts and the brand in
        // view 4001, and loads the mac URL in the web view that is the second child of 4001's
        // grandparent.
        for (String text : new String[]{"about A", "tag A", "free"}) assertNotNull(text, latest(text));
        assertEquals("A", ((TextView) detail.findViewById(4001)).getText().toString());
        WebView page = (WebView) ((ViewGroup) detail.findViewById(4001).getParent().getParent()).getChildAt(1);
        assertEquals("http://ads.example/page/A", shadowOf(page).getLastLoadedUrl());
        ImageView iconView = detail.findViewById(3001);
        assertTrue(TestServers.waitFor(() -> iconView.getDrawable() != null, 3000));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // View 1002 starts the download of the ad's package, making one DownloadManager request.
        detail.findViewById(1002).performClick();
        assertEquals("pkg.A", ApkDownloader.getInstance().tasks.get(0).getAppId());
        assertEquals(1, shadowOf((DownloadManager) a.getSystemService(Activity.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void detailDialogShowsACustomViewWithItsPadding() {
        TextView custom = new TextView(start());
        // The four padding arguments run left, top, right, bottom, so the top padding is 2.
        new DetailDialog.DialogBuilder(custom.getContext()).setViewWithPadding(custom, 1, 2, 3, 4).show();
        assertTrue(custom.isShown());
        assertEquals(2, custom.getPaddingTop());
    }

    @Test
    public void noAdGivesFalseAndReloadsAndOneAdIsNotSwitched() throws Exception {
        // Starting before the lists exist leaves the SDK with none: the first calls return false
        // and reload from the files just written, so the second calls succeed. With only one ad,
        // suspendAd's timer stays null and nothing switches.
        Activity a = start();
        write("timed.json", 20, ad("1", "A"));
        write("exit.json", 0, ad("1", "A"));
        assertFalse(CoreManager.getInstance().showSuspendDialog(a));
        assertFalse(CoreManager.getInstance().showExitDialog(a, null));
        assertTrue(CoreManager.getInstance().showExitDialog(a, null));
        assertTrue(CoreManager.getInstance().showSuspendDialog(a));
        assertNull(field(field(CoreManager.getInstance(), "suspendAd"), "timer"));
    }

    /**
     * Reads a private field by reflection; getDeclaredField looks only in the object's own class,
     * not its superclasses.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
