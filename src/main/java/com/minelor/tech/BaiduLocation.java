/*
 * Keeps the latest device position in memory and in preferences. initLocationClient must run
 * before start: it creates the client once, restores the last saved coordinates and sets a
 * 10-second scan span. Each fix reaches the nested listener, which either stores it or, for a
 * position at (0, 0), stops the client and schedules a restart through mHandler. getLocationInfo
 * reports whatever is held at that moment, which is zeros before any fix or saved value.
 */
package com.minelor.tech;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.minelor.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduLocation {

	static final String TAG = BaiduLocation.class.getSimpleName();

	/**
	 * Built with this instance so that the static listener can write back into latitude, longitude
	 * and mLocClient.
	 */
	public MyLocationListener myListener = new MyLocationListener(this);

	Context mContext;

	LocationClient mLocClient;

	private LocationClientOption option;

	private static final String LATITUDE = "latitude";

	private static final String LONGITUDE = "longitude";

	double latitude;

	double longitude;

	private static final int RESTART_LOCATION = 4;

	private static final int NORMAL_SCAN_INTERVAL = 10000;

	public BaiduLocation(Context context) {
		mContext = context;
	}

	/**
	 * Bound to the looper of the thread that builds this object; the restart message comes from a
	 * worker thread, so initLocationClient and start run back on that looper.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case RESTART_LOCATION:
				initLocationClient();
				mLocClient.start();
				break;
			default:
				break;
			}

		}
	};

	public String getLocationInfo() {
		JSONObject object = new JSONObject();
		try {
			// Coordinates are stored as strings, e.g. a latitude of 39.9 becomes "39.9".
			object.put(LATITUDE, latitude + "");
			object.put(LONGITUDE, longitude + "");
		} catch (JSONException e) {
		}
		Log.d(TAG, "获取地理坐标：" + object.toString());
		return object.toString();
	}

	public void initLocationClient() {

		// Only latitude is checked because the listener always saves both values together.
		if (!PreferenceUtil.getString(LATITUDE, mContext).equals("")) {
			latitude = Double.valueOf(PreferenceUtil.getString(LATITUDE,
					mContext));
			longitude = Double.valueOf(PreferenceUtil.getString(LONGITUDE,
					mContext));
		}

		// The client and its listener registration are made once; later calls only replace the
		// options.
		if (mLocClient == null) {
			mLocClient = new LocationClient(mContext);
			mLocClient.registerLocationListener(myListener);
		}
		option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(NORMAL_SCAN_INTERVAL);
		mLocClient.setLocOption(option);
	}

	public void start() {
		mLocClient.start();
	}

	public static class MyLocationListener implements BDLocationListener {

		final BaiduLocation baiduLocation;

		public MyLocationListener(BaiduLocation location) {
			baiduLocation = location;
		}

		@Override
		public void onReceiveLocation(BDLocation location) {

			if (location == null) {
				return;
			}

			Log.d(BaiduLocation.TAG, "Latitude :" + location.getLatitude()); // 纬度
			Log.d(BaiduLocation.TAG, "Longitude :" + location.getLongitude()); // 经度

			// 坐标无效时停止定位，8秒后重新启动
			if (Math.abs(location.getLatitude()) < 1E-6 && Math.abs(location.getLongitude()) < 1E-06) {
				baiduLocation.mLocClient.stop();
				new Thread() {
					public void run() {
						try {
							sleep(8000);
						} catch (InterruptedException e) {
						}
						baiduLocation.mHandler
								.sendEmptyMessage(BaiduLocation.RESTART_LOCATION);
					}
				}.start();
			} else {
				// Valid fixes update the values read by getLocationInfo and persist them for the
				// next initLocationClient.
				baiduLocation.latitude = location.getLatitude();
				baiduLocation.longitude = location.getLongitude();

				PreferenceUtil.putString(BaiduLocation.LATITUDE, location
						.getLatitude() + "", baiduLocation.mContext);
				PreferenceUtil.putString(BaiduLocation.LONGITUDE, location
						.getLongitude() + "", baiduLocation.mContext);

			}

		}

		public void onReceivePoi(BDLocation location) {
		}

	}

}
