/*
 * On the boot-completed broadcast, asks NotificationService to show its notification and ignores
 * every other action. register attaches this instance at run time to the given filter.
 */
package com.lantetec.gamebooster.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class StartupReceiver extends BroadcastReceiver {
    public void register(Context context, IntentFilter filter) {
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            context.startService(new Intent(context, NotificationService.class).putExtra("COMMAND", "COMMAND_OPEN"));
        }
    }
}
