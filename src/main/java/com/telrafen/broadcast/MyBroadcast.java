/*
 * Shows a short toast for two specific action strings and does nothing for any other action.
 */
package com.telrafen.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class MyBroadcast extends BroadcastReceiver {
    private String action;

    @Override
    public void onReceive(Context context, Intent intent) {
        action = intent.getAction();
        // equals is exact and case-sensitive, so the action must match each literal character for
        // character.
        if (action.equals("SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR ")) {
            Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
        } else if (action.equals("SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR ")) {
            Toast.makeText(context, "百度地图初始化错误，请联系管理员", Toast.LENGTH_SHORT).show();
        }
    }
}
