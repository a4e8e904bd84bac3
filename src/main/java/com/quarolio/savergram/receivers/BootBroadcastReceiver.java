/*
 * After boot completes, restores clipboard watching when the auto-detect setting is on and
 * ReceiveClipboardService is not already running in this process. On API 24 and above it opens
 * MainActivity in a new task rather than starting the service itself; below that it starts
 * ReceiveClipboardService directly.
 */
package com.quarolio.savergram.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quarolio.savergram.common.MainActivity;
import com.quarolio.savergram.services.ReceiveClipboardService;
import com.quarolio.savergram.utils.LogUtils;
import com.quarolio.savergram.utils.Utils;

public class BootBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "BootBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast delivered to this receiver is ignored, so only a completed boot
        // triggers anything.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            if (Utils.isAutoDetectURL(context)) {
                if (!Utils.isReceiveClipboardServiceRunning()){
                    LogUtils.d(TAG, "start AutoDetectURL from Boot");
                    Intent boot_intent = new Intent(context, ReceiveClipboardService.class);
                    if(Build.VERSION.SDK_INT >= 24){
                        Intent dialogIntent = new Intent(context, MainActivity.class);
                        // A receiver's Context is not an Activity, so startActivity throws without
                        // FLAG_ACTIVITY_NEW_TASK.
                        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(dialogIntent);

                        LogUtils.d(TAG, "startForegroundService for Android O or above");
                    }else {
                        context.startService(boot_intent);
                        LogUtils.d(TAG, "startForegroundService for Android N or below");
                    }
                }
            }
        }
    }
}
