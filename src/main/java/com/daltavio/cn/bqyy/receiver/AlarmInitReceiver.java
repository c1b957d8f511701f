/*
 * Re-arms reminder alarms for notes whose alert time is still ahead. On each broadcast it asks the
 * note provider for the id and alert date of rows with an alert date later than now and type 0.
 * For each row it schedules a wake-up alarm at that date, aimed at AlarmReceiver. The data URI of
 * each alarm ends in the note id, so each note gets its own PendingIntent instead of replacing the
 * previous one.
 */
package com.daltavio.cn.bqyy.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.daltavio.cn.bqyy.data.Notes;

/**
 * @Description 为提醒时间未到的便签重新设置闹钟
 */
public class AlarmInitReceiver extends BroadcastReceiver {

    /**
     * Column order fixes COLUMN_ID (0) and COLUMN_ALERTED_DATE (1); change both together.
     */
    private static final String[] PROJECTION = new String[]{
            "_id", "alert_date"
    };

    private static final int COLUMN_ID = 0;

    private static final int COLUMN_ALERTED_DATE = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Alerts at or before this instant are not selected, so reminders already due are not
        // scheduled again.
        long currentDate = System.currentTimeMillis();
        Cursor c = context.getContentResolver().query(Notes.CONTENT_NOTE_URI,
                PROJECTION, "alert_date>? AND type=0",
                new String[]{
                        String.valueOf(currentDate)
                }, null);

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    long alertDate = c.getLong(COLUMN_ALERTED_DATE);
                    Intent sender = new Intent(context, AlarmReceiver.class);
                    // The note URI becomes the intent data, which tells AlarmReceiver which note
                    // fired and keeps the PendingIntents distinct.
                    sender.setData(ContentUris.withAppendedId(
                            Notes.CONTENT_NOTE_URI, c.getLong(COLUMN_ID)));
                    PendingIntent pendingIntent = PendingIntent
                            .getBroadcast(context, 0, sender, 0);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // RTC_WAKEUP reads alertDate as wall-clock milliseconds and wakes the device
                    // when it fires.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, alertDate, pendingIntent);
                } while (c.moveToNext());
            }
            // The cursor is closed whether or not any row matched.
            c.close();
        }
    }

}
