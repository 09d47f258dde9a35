/*
 * Broadcast receiver tied to one EdzService: every broadcast it gets, whatever its action or
 * extras, makes that service call connect().
 */
package com.minelor.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 网络变化时重新连接推送服务器
 */
class ConnectivityReceiver extends BroadcastReceiver {
	final EdzService service;

	ConnectivityReceiver(EdzService edzService) {
		service = edzService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		service.connect();
	}
}
