/*
 * Exercises the app's device-server code against the stubs/ server: crash records, registration
 * and repeated handshakes, the once-a-day message and the posting of earlier days' record files.
 * Each test begins with the app-start handshake stopped and FileRemember's sender idle. Each test
 * ends with handshake and message threads finished, StubServer.interval restored and the server
 * down. Every wait keeps the main looper running, where answers arrive.
 */
package com.daltavio.cn.bqyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.content.Intent;
import android.content.SharedPreferences;

import com.daltavio.cn.bqyy.data.clickRemember;
import com.daltavio.cn.bqyy.tool.ToolUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Crash record, registration and handshake, daily message, usage records. */
@RunWith(RobolectricTestRunner.class)
public class DeviceServerTest {
    private static final String SHAKE = "startShareHandControl", MESSAGE = "SentMessageThread";
    private static final File UPDATES = new File("stubs/server/updates");
    private final ControlPad pad = ControlPad.GetInstance();
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("devices_info_46", 0);

    @Before
    public void quiet() throws Exception {
        TestServers.stopShaking(); // the handshake onCreate started; its sender stops without a device id
        // Waits up to 3 seconds for any record post from app start to finish before a test begins.
        assertTrue(TestServers.waitFor(() -> !sending(), 3000));
    }

    @After
    public void tearDown() throws Exception {
        TestServers.stopShaking();
        join(MESSAGE);
        // interval is static, so a shortened value is put back before the next test.
        StubServer.interval = 60000;
        TestServers.stop();
    }

    @Test
    public void uncaughtExceptionIsRecordedThenHandedOn() throws Exception {
        CrashHandler crash = CrashHandler.getInstance();
        assertSame(crash, Thread.getDefaultUncaughtExceptionHandler());
        // defaultHandler is where the crash handler hands crashes on; its value is saved for the
        // finally below.
        Field previous = CrashHandler.class.getDeclaredField("defaultHandler");
        previous.setAccessible(true);
        Object before = previous.get(crash);
        // A one-element array, since the lambda can only write through an effectively final
        // variable.
        Throwable[] seen = {null};
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen[0] = e);
        // init picks up the recording handler just made default as the one to hand on to, and the
        // check on seen relies on that.
        crash.init(app);
        try {
            Thread t = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            t.start();
            t.join();
        } finally {
            // Puts the saved handler back so crashes in later tests don't reach this test's
            // recorder.
            previous.set(crash, before);
        }
        assertEquals("boom", seen[0].getMessage());
        // The crash was written into today's record file as Breakdown 1.
        assertTrue(read(dayFile(0)).contains("\"DownloadSuccess\":\"0\",\"Breakdown\":\"1\""));
    }

    @Test
    public void registersShakesHandsRegistersAgainOnSuccess0AndStopsThenAMessageToo() throws Exception {
        // Shortened from the 60000 that tearDown restores, since the renewed registration below
        // gets only 5 seconds.
        StubServer.interval = 100;
        File data = register();
        String first = id();
        prefs.edit().putString("devices_id", "unknown").commit(); // an id the server doesn't know
        assertTrue(TestServers.waitFor(() -> !"unknown".equals(id()) && !first.equals(id()), 5000));
        String known = read(new File(data, "devices.txt"));
        assertTrue(known.contains(first + "\n") && known.contains(id() + "\n"));
        // Stops the handshake and waits for its thread, so only the message thread can register
        // next.
        pad.StopControl();
        join(SHAKE);
        prefs.edit().putString("devices_id", "unknown").commit();
        pad.SentMessageThread(); // answered success 0: registers again, then sends with the new id
        join(MESSAGE);
        assertTrue(read(new File(data, "figures.txt")).contains("&id=" + id() + "&cpu="));
    }

    @Test
    public void dailyMessageOncePerDayAndAgainAfterAFailure() throws Exception {
        File figures = new File(register(), "figures.txt");
        pad.SentMessageThread();
        join(MESSAGE);
        long sent = prefs.getLong("sendMessageDate", 0);
        assertTrue(sent > 0 && read(figures).contains("&id=" + id() + "&cpu="));
        pad.SentMessageThread();
        join(MESSAGE);
        // A second send on the same day posts nothing, so there is still one line.
        assertEquals(1, read(figures).split("\n").length);
        // Exactly one day earlier, 86400000 ms before sent, which needSendToday sees as an earlier
        // calendar day.
        long yesterday = sent - 86400000L;
        prefs.edit().putLong("sendMessageDate", yesterday).commit();
        TestServers.stop();
        pad.SentMessageThread();
        join(MESSAGE);
        // With the server down the send fails and the stored date stays yesterday, so the next
        // call tries again.
        assertEquals(yesterday, prefs.getLong("sendMessageDate", 0));
        TestServers.restart(UPDATES);
        pad.SentMessageThread();
        join(MESSAGE);
        assertTrue(prefs.getLong("sendMessageDate", 0) >= sent);
    }

    @Test
    public void needSendTodayComparesCalendarDays() throws Exception {
        Method need = ControlPad.class.getDeclaredMethod("needSendToday", long.class);
        need.setAccessible(true);
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
        long today = c.getTimeInMillis();
        c.set(Calendar.DATE, 1);
        long month = c.getTimeInMillis();
        c.set(Calendar.MONTH, 0);
        long year = c.getTimeInMillis();
        // Due: 0, the default when nothing was ever sent, and one second before today, this month
        // and this year. year - 1000 is 31 December, whose day and month numbers are never below
        // today's, so only a whole-date comparison calls it due.
        for (long due : new long[]{0, today - 1000, month - 1000, year - 1000}) {
            assertEquals(true, need.invoke(pad, due));
        }
        // Not due: today's midnight, now, and 40 days after the 1st. For example, 1 March + 40
        // days = 10 April, a later month whose day number may be below today's.
        for (long notDue : new long[]{today, System.currentTimeMillis(), month + 40 * 86400000L}) {
            assertEquals(false, need.invoke(pad, notDue));
        }
    }

    @Test
    public void dailyAlarmSendsTheDailyMessage() throws Exception {
        File figures = new File(register(), "figures.txt");
        app.sendBroadcast(new Intent("android.alarm.ryc.action"));
        // Idling the main looper delivers the broadcast to its receiver; the post itself finishes
        // later, hence the wait.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestServers.waitFor(() -> read(figures).contains("&id=" + id() + "&cpu="), 5000));
    }

    @Test
    public void earlierDaysArePostedAndRenamedTodayStaysAFailedPostLeavesTheFile() throws Exception {
        // Set directly because no server runs yet, and the record post sends this id.
        prefs.edit().putString("devices_id", "dev-1").commit();
        FileRemember.Remember(app, new clickRemember(2, "Main", "add"));
        File today = dayFile(0), earlier = dayFile(-1);
        Files.copy(today.toPath(), earlier.toPath());
        FileRemember.Sumbit(); // no server: the post fails
        Thread.sleep(1200);
        assertTrue(earlier.exists());
        File records = new File(TestServers.restart(UPDATES), "records.txt");
        // Relies on the sender still being at work when the server returns; once it stops, the
        // earlier file has been posted.
        assertTrue(TestServers.waitFor(() -> !sending(), 5000));
        // Today's file stays; the earlier one is renamed with .Send appended.
        assertTrue(today.exists() && new File(earlier + ".Send").exists() && !earlier.exists());
        assertTrue(read(records).startsWith("dev-1\t[{") && read(records).contains("\"PageName\":\"Main\""));
    }

    private String id() {
        return prefs.getString("devices_id", null);
    }

    /** Starts the server and the handshake; returns the server's data folder once registered. */
    private File register() throws Exception {
        File data = TestServers.restart(UPDATES);
        pad.startShareHandControl();
        assertTrue(TestServers.waitFor(() -> id() != null, 10000));
        return data;
    }

    /**
     * Gives today's record file name shifted by days; for example, -1 gives the previous date's
     * yyyy-MM-dd.Rem.
     */
    private File dayFile(int days) {
        Date d = new Date(System.currentTimeMillis() + days * 86400000L);
        return new File(ToolUtil.getDefaultBQPath(app) + "/files", new SimpleDateFormat("yyyy-MM-dd").format(d) + ".Rem");
    }

    /** FileRemember's sender is running. */
    private static boolean sending() {
        try {
            Field running = FileRemember.class.getDeclaredField("running");
            running.setAccessible(true);
            return running.getBoolean(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static String read(File f) {
        try {
            // A missing file reads as empty, so polls made before it is written simply don't match
            // yet.
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the threads of that name to end, running the main looper (AQuery answers there). */
    private static void join(String name) throws InterruptedException {
        assertTrue(TestServers.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals(name)), 5000));
    }
}
