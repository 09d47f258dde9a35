/* Stand-in for the Baidu location SDK's LocationClient: hands on to Android's LocationManager. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements LocationListener {
	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		String provider = option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		// The span goes to Android as a minimum interval, so 0 means repeated updates; Baidu's
		// client locates only once below 1000 ms.
		manager.requestLocationUpdates(provider, option.scanSpan, 0, this, Looper.getMainLooper());
	}

	public void stop() {
		manager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(new BDLocation(location.getLatitude(), location.getLongitude()));
		}
	}
}
