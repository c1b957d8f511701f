/*
 * Checks note reminders. Notes are inserted through the content resolver, and a boot broadcast
 * makes the app schedule their alarms, which are read back from the shadow AlarmManager. An alarm
 * is fired by sending AlarmReceiver the note's uri directly, and its notification is read from the
 * shadow NotificationManager. Both broadcasts take effect once the main looper is idled.
 */
package com.daltavio.cn.bqyy.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.daltavio.cn.bqyy.data.Notes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NoteAlarmTest {
    private static final long DAY = AlarmManager.INTERVAL_DAY;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Inserts a note row and returns its uri, which the tests match against each alarm intent's
     * data.
     */
    private Uri note(int type, long alertDate, String snippet) {
        ContentValues v = new ContentValues();
        v.put("type", type);
        v.put("alert_date", alertDate);
        v.put("snippet", snippet);
        return app.getContentResolver().insert(Notes.CONTENT_NOTE_URI, v);
    }

    private List<ScheduledAlarm> bootAlarms() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        List<ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        // BQApplication's daily alarm (ControlPad.init) carries no note uri
        alarms.removeIf(a -> shadowOf(a.operation).getSavedIntent().getData() == null);
        return alarms;
    }

    private List<Notification> ring(Uri uri) {
        // An explicit intent to AlarmReceiver carrying the note uri, as the boot alarm sets it.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void bootSetsTheAlarmOfANoteAhead() {
        long when = System.currentTimeMillis() + DAY;
        Uri uri = note(0, when, "call mum");
        List<ScheduledAlarm> alarms = bootAlarms();
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).getType());
        assertEquals(when, alarms.get(0).getTriggerAtMs());
        Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(uri, fired.getData());
    }

    @Test
    public void pastAlertsAndFoldersGetNoAlarm() {
        long now = System.currentTimeMillis();
        // Past alerts, a zero alert_date and a type 1 row, a folder, get no alarm; only the two
        // future type 0 notes do.
        note(0, now - DAY, "past");
        note(0, 0, "no alert");
        note(1, now + DAY, "folder");
        Set<Uri> expected = new HashSet<>();
        expected.add(note(0, now + DAY, "one"));
        expected.add(note(0, now + 2 * DAY, "two"));
        // The uris are compared as sets, so alarm order is not asserted.
        Set<Uri> aimed = new HashSet<>();
        for (ScheduledAlarm a : bootAlarms()) {
            aimed.add(shadowOf(a.operation).getSavedIntent().getData());
        }
        assertEquals(expected, aimed);
    }

    @Test
    public void firedAlarmShowsTheSnippet() {
        // The shown text is the first non-blank line, trimmed: the leading newline and spaces go,
        // and "and bread" after the next newline is dropped.
        Uri uri = note(0, System.currentTimeMillis() + DAY, "\n  buy milk  \nand bread");
        List<Notification> shown = ring(uri);
        assertEquals(1, shown.size());
        assertEquals("buy milk", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
