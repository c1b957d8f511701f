/*
 * Robolectric tests of the ad SDK's core: CoreManager setup and teardown, and ApkDownloader's
 * storage check, file naming, task list, install reporting and download completion. setUp destroys
 * both singletons and mounts storage so each test starts without tasks, receivers or dialogs left
 * by the one before. SettingActivity is launched where a test needs the SDK started, since init
 * waits for an Activity.
 */
package ad.phone580.cn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import ad.phone580.cn.ads.ApkDownloader;
import ad.phone580.cn.model.*;
import ad.phone580.cn.util.*;
import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.*;
import android.provider.Settings;
import android.view.*;
import com.daltavio.cn.bqyy.*;
import com.daltavio.cn.bqyy.ui.SettingActivity;
import com.google.gson.Gson;
import java.io.File;
import java.nio.file.Files;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copied into the download folder, this APK file makes startDownload and the completion
     * broadcast find the file already there.
     */
    private final File apk = new File("target/resources.apk");
    /**
     * Zero interval and one empty ad: enough for the exit and timed dialogs to show.
     */
    private final String list = "{\"interval\":0,\"list\":[{}]}";
    private ApkDownloader dl;
    private String dir;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CoreManager.destory();
        ApkDownloader.destory();
        dl = ApkDownloader.getInstance();
        dir = DensityUtil.getDownloadDir(app);
        new File(dir).mkdirs();
    }

    @After
    public void tearDown() {
        CoreManager.destory();
    }

    private Activity launch() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private File cache(String name) {
        File file = DensityUtil.getCacheFile(app, name);
        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * Polls up to 3 seconds because the file may be written after the triggering call returns;
     * fails the test if it stays empty.
     */
    private String waitRead(String name) throws Exception {
        File file = cache(name);
        assertTrue(TestServers.waitFor(() -> file.length() > 0, 3000));
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /**
     * Counts receivers of the given class registered on the application for the given action.
     */
    private long receivers(Class<?> type, String action) {
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> type.isInstance(w.broadcastReceiver) && w.intentFilter.hasAction(action)).count();
    }

    private Uri file(String name) {
        return Uri.fromFile(new File(dir + name));
    }

    /**
     * Looks up the DownloadManager request behind a task's download id and returns where it will
     * save.
     */
    private Uri destination(int task) {
        DownloadManager dm = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
        return shadowOf(shadowOf(dm).getRequest(dl.tasks.get(task).getDownloadId())).getDestination();
    }

    @Test
    @Config(qualifiers = "w900dp-h1200dp")
    public void initSizesAdsAndRegisters() {
        // The Android id set here must become AdConfig.deviceId, and the empty channel must be
        // replaced by the package name.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d1");
        AdConfig.channel = "";
        CoreManager.getInstance().init(app, "id", "key"); // no Activity: init waits for one
        Activity activity = launch();
        assertArrayEquals(new int[] {800, 480, 728, 90, 111}, new int[] {AdConfig.Dialog_width,
                AdConfig.Dialog_height, AdConfig.banner_width, AdConfig.banner_height, AdConfig.scale_banner_height});
        assertEquals("d1", AdConfig.deviceId);
        assertEquals(app.getPackageName(), AdConfig.channel);
        assertTrue(DensityUtil.getCacheFile(app, "").isDirectory());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.banner)).getChildCount());
        assertEquals(2, receivers(CoreManager.ConnectivityReceiver.class, AdConfig.packageAction));
        assertEquals(1, receivers(ApkDownloader.DownloadReceiver.class, AdConfig.downloadAction));
    }

    @Test
    public void destoryReleasesAll() throws Exception {
        // Both cached lists let the exit and suspend dialogs show, so destory can be checked to
        // dismiss them, unregister every receiver and drop the singleton.
        Files.write(cache("exit.json").toPath(), list.getBytes());
        Files.write(cache("timed.json").toPath(), list.getBytes());
        Activity activity = launch();
        CoreManager manager = CoreManager.getInstance();
        assertTrue(manager.showExitDialog(activity, null));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(manager.showSuspendDialog(activity));
        Dialog suspend = ShadowDialog.getLatestDialog();
        CoreManager.destory();
        assertFalse(exit.isShowing() || suspend.isShowing());
        assertEquals(0, receivers(CoreManager.ConnectivityReceiver.class, AdConfig.packageAction)
                + receivers(ApkDownloader.DownloadReceiver.class, AdConfig.downloadAction));
        assertNotSame(manager, CoreManager.getInstance());
    }

    @Test
    public void downloadOnStorageAndFiles() throws Exception {
        // Unmounted storage gives a toast and adds no task.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        dl.startDownload(app, "http://h/d/G.apk", "x.g", "s", "G");
        assertEquals(new SdkTexts().getStorageUnavailableText(), ShadowToast.getTextOfLatestToast());
        assertTrue(dl.tasks.isEmpty());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With G.apk already in place no request is made (download id -1) and an activity is
        // started on the file.
        Files.copy(apk.toPath(), new File(dir + "G.apk").toPath());
        dl.startDownload(app, "http://h/d/G.apk", "x.g", "s", "G");
        assertEquals(file("G.apk"), shadowOf(app).getNextStartedActivity().getData());
        assertEquals(-1L, (long) dl.tasks.get(0).getDownloadId());

        // Part.apk and Part-1.apk both exist, so the new download is saved as Part-2.apk.
        Files.write(new File(dir + "Part.apk").toPath(), new byte[10]);
        Files.write(new File(dir + "Part-1.apk").toPath(), new byte[10]);
        dl.startDownload(app, "http://h/d/Part.apk", "x.part", "s", "Part");
        assertEquals(file("Part-2.apk"), destination(1));
    }

    @Test
    public void downloadNamesAndTasks() {
        // With no name, the file is the URL's hash plus .apk.
        dl.startDownload(app, "http:g", "x.g", "s", null);
        assertEquals(file(Digest.hash("http:g") + ".apk"), destination(0));

        // The last path segment is URL-decoded: get%3Fid%3D7 gives get?id=7.apk.
        dl.startDownload(app, "http://h/get%3Fid%3D7", "x.seven", "s", "Seven");
        assertEquals("get?id=7.apk", dl.tasks.get(1).getFileName());
        long first = dl.tasks.get(1).getDownloadId();
        // Starting the same URL again keeps two tasks but gives task 1 the next download id.
        dl.startDownload(app, "http://h/get%3Fid%3D7", "x.seven", "s", "Seven");
        assertEquals(2, dl.tasks.size());
        assertEquals(first + 1, (long) dl.tasks.get(1).getDownloadId());
    }

    @Test
    public void packageAddedReportsItsTaskOnly() throws Exception {
        launch();
        dl.startDownload(app, "http://h/d/A.apk", "x.a", "s", "A");
        dl.startDownload(app, "http://h/d/C.apk", "x.c", "s", "C");
        // x.none matches no task and writes nothing; x.c writes one line, C's entry, to
        // install.json.
        app.sendBroadcast(new Intent(AdConfig.packageAction, Uri.parse("package:x.none")));
        app.sendBroadcast(new Intent(AdConfig.packageAction, Uri.parse("package:x.c")));
        String[] lines = waitRead("install.json").split("\n");
        assertEquals(1, lines.length);
        assertEquals("C.apk", new Gson().fromJson(lines[0], DownloadEntry.class).getFileName());
    }

    @Test
    public void downloadCompleteNotifiesAndInstalls() throws Exception {
        launch();
        dl.startDownload(app, "http://h/d/D.apk", "x.d", "s", "D");
        Files.copy(apk.toPath(), new File(dir + "D.apk").toPath());
        // The completion broadcast carries the task's download id; idling the main looper lets
        // queued main-thread work run before the notification and started activity are checked.
        app.sendBroadcast(new Intent(AdConfig.downloadAction)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) dl.tasks.get(0).getDownloadId()));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("成功下载《D》", shadowOf(shown).getContentTitle().toString());
        assertEquals(file("D.apk"), shadowOf(app).getNextStartedActivity().getData());
    }
}
