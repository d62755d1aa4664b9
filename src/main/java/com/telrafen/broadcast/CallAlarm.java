/*
 * Runs when a reminder alarm fires. It reschedules the matching stored row, then launches
 * AlermReceiver with the incoming extras, an empty "STR_CALLER" and the id under "idss".
 */
package com.telrafen.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telrafen.alarm.SignTaskDao;
import com.telrafen.alarm.TimeSetActivity;

import java.util.HashMap;

public class CallAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        String id=intent.getStringExtra("ids");
        System.out.println("====================="+id);
        // 每周重复：按保存的提醒再设下一个选中日子的闹钟；已删除的提醒没有这一行，不再设
        SignTaskDao taskDao = new SignTaskDao(context);
        for (HashMap<String, Object> row : taskDao.findLTask("START_SIGN")) {
            // Ids are compared as text, so a stored Integer 3 matches the extra "3". There is no
            // break, so every matching row is rescheduled, and a null extra matches no row.
            if (String.valueOf(row.get("id")).equals(id)) {
                int ids = (Integer) row.get("id");
                // Each row must hold id as an Integer and hour and minute as numeric Strings, or
                // the casts and parses throw.
                TimeSetActivity.setAlarm(context, ids, Integer.parseInt((String) row.get("hour")),
                        Integer.parseInt((String) row.get("minute")),
                        TimeSetActivity.parseWeeks(taskDao.findWTask("START_SIGN", ids)));
            }
        }
        Intent i = new Intent(context, AlermReceiver.class);
        Bundle bundleRet = intent.getExtras();
        bundleRet.putString("STR_CALLER", "");
        i.putExtras(bundleRet);
        i.putExtra("idss",id);
        // Required because the context is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

    }
}
