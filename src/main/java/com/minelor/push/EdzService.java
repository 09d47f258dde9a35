/*
 * Keeps a push connection open in the background: onStartCommand stores the app info from the
 * intent and calls connect(), which starts a ConnectThread unless the client is already connected
 * or connecting. PushClient reports back through PushListener: onConnected sends the stored app
 * info as the first message, incoming text is rebroadcast to the app, and a close or error leads
 * to reconnect(). The connecting flag on pushClient is shared with ConnectThread and is what stops
 * two connect attempts from overlapping.
 */
package com.minelor.push;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.minelor.util.NetworkUtil;

/**
 * Push Notification Service Process
 *
 */
public class EdzService extends Service implements PushListener {

	private static final String TAG = EdzService.class.getSimpleName();
	PushClient pushClient;
	private Context context;
	private PushAppInfo appInfo;
	private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "EdzService onCreate()");
		pushClient = new PushClient(this);
		context = this;
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(connectivityReceiver, filter);
	}


	public void onDestroy() {
		Log.d(TAG, "onDestroy()");
		Intent intent = new Intent(this, EdzService.class);
		startService(intent);
		super.onDestroy();
		if (pushClient != null) {
			pushClient.disconnect();
		}
		unregisterReceiver(connectivityReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand()");
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		// appInfo is kept across start commands that lack the extra, so a plain start intent still
		// connects with the last info received.
		if (intent.hasExtra("PushAppInfo")) {
			appInfo = (PushAppInfo) intent.getSerializableExtra("PushAppInfo");
		}
		if (appInfo != null) {
			connect();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onConnected() {
		// With the flag cleared, later connect() calls take the already-connected branch and only
		// resend the app info.
		pushClient.setConnecting(false);
		if (appInfo != null) {
			pushClient.send(appInfo.toJson());
		}
	}

	@Override
	public void onClose() {
		Log.d(TAG, "onClose()");
		pushClient.setConnecting(false);
		if (!pushClient.isConnecting()) {
			reconnect();
		}
	}

	@Override
	public void onMessage(String msg) {
		Log.d(TAG, "服务器消息:" + msg);
		// Receivers of this action get the raw server text in the extra; the service does not
		// parse it.
		Intent broadcast = new Intent("action.push.dispatcher");
		broadcast.putExtra("extra.push.dispatcher", msg);
		sendBroadcast(broadcast);
	}

	@Override
	public void onError(Exception ex) {
		reconnect();
	}

	public void reconnect() {
		pushClient.disconnect();
		connect();
	}

	/**
	 * Does nothing without a network. When already connected it only resends the app info;
	 * otherwise it marks the client as connecting before starting the thread, so a second call in
	 * the meantime only logs.
	 */
	final void connect() {
		if (NetworkUtil.isNetworkAvailable(context)) {
			Log.d(TAG, "mPushClient.isConnected() = " + pushClient.isConnected());
			if (!pushClient.isConnected()) {
				if (pushClient.isConnecting()) {
					Log.d(TAG, "Push client is Connecting");
				} else {
					pushClient.setConnecting(true);
					new ConnectThread(this).start();
				}
			} else {
				Log.d(TAG, "mPushClient.isConnected() = " + pushClient.isConnected());
				if (appInfo != null) {
					pushClient.send(appInfo.toJson());
				}
			}
		}
	}
}
