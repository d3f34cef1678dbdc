/*
 * Handles incoming GCM pushes on the IntentService worker thread and turns each data message into
 * a notification that opens either a web link or a Play Store listing. onHandleIntent filters by
 * message type, waits, then passes four payload fields to sendNotification. sendNotification
 * checks isPackageInstalled, downloads the large-icon image, posts the notification and vibrates.
 * Every intent, whatever its type, is finally passed to the receiver's completeWakefulIntent.
 */
package com.tallenor.knightfighter;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GCMNotificationIntentService extends IntentService {  
     public static final int NOTIFICATION_ID = 1;  
     private NotificationManager mNotificationManager;  
     NotificationCompat.Builder builder;  
   
     public static final String TAG = "GCMNotificationIntentService";  
   
     public GCMNotificationIntentService() {  
          super("GcmIntentService");  
     }  
   
     @Override  
     protected void onHandleIntent(Intent intent) {  
          Bundle extras = intent.getExtras();  
          GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);  
          String messageType = gcm.getMessageType(intent);  
    
          // Empty extras and non-message types such as send errors or deleted-message notices skip
          // straight to completeWakefulIntent.
          if (!extras.isEmpty()) { 
               if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {  
            	   // Blocks the worker for about 15 seconds (3 iterations × 5000 ms) before
            	   // notifying; an interrupted sleep is ignored and the loop continues.
            	   for (int i = 0; i < 3; i++) {  
            		   Log.i(TAG,  
                          "Working... " + (i + 1) + "/5 @ "  
                          + SystemClock.elapsedRealtime());  
            		   try {  
            			  Thread.sleep(5000);  
            		   } catch (InterruptedException e) {  
            		   }  
            	   }  
            	   Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());  
    			   
            	   // All four keys must be present in the payload, because toString is called on
            	   // each value without a null check.
            	   sendNotification(extras.get(Config.MESSAGE_KEY).toString(),extras.get(Config.MESSAGE_TITLE).toString(),
            			   		    extras.get(Config.MESSAGE_URL).toString(),extras.get(Config.MESSAGE_LINK).toString());  
            	   Log.i(TAG, "Received: " + extras.toString()); 
    			   
               }  
          }  
          // Runs for every intent, including ignored ones, so the wakeful start made by the
          // receiver is always completed.
          GcmBroadcastReceiver.completeWakefulIntent(intent);  
     }  
     private boolean isPackageInstalled(String packagename, Context context) {
  	   PackageManager pm = context.getPackageManager();
  	   try {
  	     // getPackageInfo throws NameNotFoundException when no package has that name, which is the
  	     // only path that yields false.
  	     pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
  	     return true;
  	   } catch (PackageManager.NameNotFoundException e) {
  	   
  	     return false;
  	   }
  	 }
     private void sendNotification(String msg,String title, String imgurl, String adlink) { 
    	 Log.d(TAG, "Preparing to send notification...: " + msg);  
    	 mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
         String marketuri = "";
         if(adlink.startsWith("http"))
   	      marketuri = adlink;
         else{
   	      // Skip the notification when the advertised app is already installed
   	      if(isPackageInstalled(adlink,this))
   	    	  return;
   	      else
   	    	  marketuri= "market://details?id="+adlink;
         }
         // Request code 0 and flags 0 are the same for every call.
         PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(Intent.ACTION_VIEW,
                                                   Uri.parse(marketuri)), 0);
         
         Bitmap remote_picture = null; 
         try {
        	 // The image is downloaded synchronously on this worker thread.
        	 InputStream in = (InputStream)new URL(imgurl).getContent();
        	 remote_picture = BitmapFactory.decodeStream(in);
        	 in.close();
         } catch (IOException e) {
        	 e.printStackTrace();
         }
         
         NotificationCompat.Builder mBuilder =
                 new NotificationCompat.Builder(this)
                 .setSmallIcon(R.drawable.ic_launcher)
                 .setLargeIcon(remote_picture)
                 .setContentTitle(title)
                 .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                 .setContentText(msg); 
         mBuilder.setContentIntent(contentIntent);
         // The fixed NOTIFICATION_ID means each new push replaces the previous notification
         // instead of stacking.
         mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
         Vibrator v = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
         v.vibrate(200);
         Log.d(TAG, "Notification sent successfully.");
     } 
}
