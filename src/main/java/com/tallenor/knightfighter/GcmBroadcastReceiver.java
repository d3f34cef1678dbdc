/*
 * Sends every broadcast it receives on to GCMNotificationIntentService in this package, keeping
 * the broadcast's action and extras.
 */
package com.tallenor.knightfighter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives each GCM message and hands it on to GCMNotificationIntentService, holding a wake lock
 * until the service calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
     @Override
     public void onReceive(Context context, Intent intent) {
          // The received intent itself is given an explicit component, so the service reads the
          // same extras the message carried.
          ComponentName comp = new ComponentName(context.getPackageName(),
                    GCMNotificationIntentService.class.getName());
          startWakefulService(context, intent.setComponent(comp));
     }
}
