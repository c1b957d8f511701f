package com.daltavio.cn.bqyy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltavio.cn.bqyy.ControlPad;
import com.daltavio.cn.bqyy.FileRemember;

/**
 * The daily alarm that ControlPad.init schedules (android.alarm.ryc.action): the day's message
 * and the records of earlier days are sent.
 */
public class DailyAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ControlPad.GetInstance().SentMessageThread();
        FileRemember.Sumbit();
    }
}
