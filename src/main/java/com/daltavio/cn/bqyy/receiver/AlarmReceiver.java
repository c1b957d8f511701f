/*
 * Turns a note's alarm broadcast into a notification: it reads the snippet of the note at the
 * intent's uri, cuts it to its first line and posts it under the note's id.
 */
package com.daltavio.cn.bqyy.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.daltavio.cn.bqyy.R;
import com.daltavio.cn.bqyy.tool.DataUtils;

/**
 * A note's alarm: shows a notification with the snippet of the note at the intent's uri.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Cursor c = context.getContentResolver().query(intent.getData(), new String[]{"snippet"},
                null, null, null);
        if (c == null) {
            return;
        }
        // An empty cursor or a null snippet returns here without notifying.
        String snippet = c.moveToFirst() ? DataUtils.getFormattedSnippet(c.getString(0)) : null;
        c.close();
        if (snippet == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.drawable.clock)
                .setContentTitle(context.getString(R.string.app_name)).setContentText(snippet)
                .setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL);
        // The note id serves as the notification id, so a second alarm for the same note replaces
        // its notification rather than adding another.
        manager.notify((int) android.content.ContentUris.parseId(intent.getData()), builder.build());
    }
}
