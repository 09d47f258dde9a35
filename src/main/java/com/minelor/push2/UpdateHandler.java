/*
 * Acts on JSON push messages. Op 4 shows a notification built from the nested val object. Op 7
 * compares val's lastUpdate with the stored one and, if it is newer, starts a background download
 * of the img URL. ScreenSaveCallback saves the result and writes lastUpdate back, so the
 * comparison and the storage form one cycle.
 */
package com.minelor.push2;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.minelor.image.ImageDownloader;
import com.minelor.util.PreferenceUtil;
import com.minelor.tech.MainActivity;
import com.minelor.tech.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHandler {
	final static String TAG = UpdateHandler.class.getSimpleName();
	Activity activity;

	public UpdateHandler(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 显示通知，内容取自 message 字段
	 */
	@SuppressWarnings("deprecation")
	private void sendNotification(JSONObject jsonObject) {
		Log.d(TAG, "sendNotification");
		String text = jsonObject.optString("message");
		// 获取系统服务
		NotificationManager manager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 设置通知信息，包括图标、文字和时间
		Notification notification = new Notification(
				R.drawable.ic_launcher, text, System.currentTimeMillis());
		// Auto-cancel removes the notification when it is tapped. app_name serves as both the
		// request code and the notification id, so each new message replaces the previous
		// notification.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent(activity, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(activity,
				R.string.app_name, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(activity, activity.getResources()
				.getString(R.string.app_name), text, pendingIntent);
		manager.notify(R.string.app_name, notification);
	}

	public void dispatch(String message) {
		try {
			JSONObject json = new JSONObject(message);
			int op = json.optInt("op");
			// Other op values are ignored, and a message that is not JSON or lacks a val object is
			// only logged.
			switch (op) {
			// 显示通知
			case 4:
				sendNotification(json.getJSONObject("val"));
				break;
			// 更新
			case 7:
				checkUpdate(json.getJSONObject("val"));
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检测更新
	 */
	public void checkUpdate(JSONObject json) {
		int lastUpdate = 0;
		try {
			lastUpdate = json.getInt("lastUpdate");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int oldLastUpdate = PreferenceUtil.getInt("lastUpdate", activity);
		// For example, a server value of 5 against a stored 3 starts a download. If lastUpdate is
		// missing, it stays 0 for this comparison.
		if (lastUpdate > oldLastUpdate) {
			Log.d(TAG, "最新版本：" + lastUpdate + ">上一个版本：" + oldLastUpdate
					+ " ,需要更新");
			String imageUrl = json.optString("img");
			ImageDownloader downloader = new ImageDownloader(activity,
					imageUrl, new ScreenSaveCallback(this, imageUrl,
							json));
			downloader.start(); 
		} else {
			Log.d(TAG, "最新版本：" + lastUpdate + "<=上一个版本：" + oldLastUpdate
					+ " ,无需更新");
		}
	}
}
