// Stand-in for AMap location SDK's com.amap.api.location.AMapLocationClient: takes the fix from Android's
// LocationManager (last known GPS/network location, then updates) and hands it to the listener on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private boolean started;
	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location l) {
			deliver(l);
		}
	};

	public AMapLocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		if (started || manager == null)
			return;
		started = true;
		Location last = null;
		for (String p : PROVIDERS) {
			try {
				Location l = manager.getLastKnownLocation(p);
				if (l != null && (last == null || l.getTime() > last.getTime()))
					last = l;
				manager.requestLocationUpdates(p, option.interval, 0, updates, Looper.getMainLooper());
			} catch (SecurityException | IllegalArgumentException e) {
				// no permission or no such provider: that source gives nothing
			}
		}
		// With no last known fix the listener hears nothing until an update comes, and a provider
		// lacking permission gives nothing at all; the SDK's client instead calls the listener
		// with an AMapLocation carrying an error code.
		if (last != null) {
			final Location fix = last;
			handler.post(new Runnable() {
				@Override
				public void run() {
					deliver(fix);
				}
			});
		}
	}

	private void deliver(Location l) {
		if (!started)
			return;
		if (option.onceLocation)
			stopLocation();
		if (listener != null)
			listener.onLocationChanged(new AMapLocation(l));
	}

	public void stopLocation() {
		started = false;
		if (manager != null)
			manager.removeUpdates(updates);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}
}
