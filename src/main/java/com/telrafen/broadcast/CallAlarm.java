package com.telrafen.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CallAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The alarm is expected to carry the task id under "ids"; it is passed on as "idss".
        String id=intent.getStringExtra("ids");
        System.out.println("====================="+id);
        Intent i = new Intent(context, AlermReceiver.class);
        Bundle bundleRet = intent.getExtras();
        // Calling getExtras returns null when the incoming intent has no extras, so this line then
        // throws.
        bundleRet.putString("STR_CALLER", "");
        i.putExtras(bundleRet);
        i.putExtra("idss",id);
        // The flag is required because an Activity is being started from a receiver Context with
        // no task of its own.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

    }
}
