/*
 * Shows a UnityPlayer as the activity's whole content and passes pause, resume and quit to it from
 * the matching lifecycle callbacks. Each onCreate also starts a new thread that gets a GCM
 * registration ID and hands it to ShareExternalServer. So every time the activity is created
 * again, it registers and posts again.
 */
package com.tallenor.knightfighter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

/**
 * Hosts the Unity player and, at each start, registers the device with GCM and shares the
 * registration ID with the app server.
 */
public class UnityPlayerNativeActivity extends Activity
{
	public static final String TAG = "UnityPlayerNativeActivity";

	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		registerInBackground(getApplicationContext());
	}

	// GCM registration and the post to the app server both block, so they run off the main thread.
	private void registerInBackground(final Context context)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String regId = GoogleCloudMessaging.getInstance(context).register(Config.GOOGLE_PROJECT_ID);
					// The ID reaches the server only after register returns. The string
					// ShareExternalServer returns is only logged, so a failed post is not retried
					// here.
					String result = new ShareExternalServer().shareRegIdWithAppServer(context, regId);
					Log.i(TAG, "Registered with GCM, ID " + regId + "; app server: " + result);
				} catch (IOException e) {
					// An IOException from register ends the thread after this log line. Nothing
					// tries again until the next onCreate.
					Log.e(TAG, "GCM registration failed: " + e);
				}
			}
		}).start();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mUnityPlayer.pause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();
	}

	@Override
	protected void onDestroy()
	{
		mUnityPlayer.quit();
		super.onDestroy();
	}
}
