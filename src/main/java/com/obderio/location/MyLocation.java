package com.obderio.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.obderio.application.MyApplication;
import com.obderio.util.LocalFileUtil;

/**
 * 获取用户位置，保存到MyApplication.location和本地文件，请求头user_loc携带它（"纬度,经度"）
 */
public class MyLocation implements LocationListener {
	private Context context;
	private LocationManager manager;

	public MyLocation(Context context) {
		this.context = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * 先取最近一次已知位置，再请求一次更新
	 */
	public void getMyLocation() {
		if (manager == null)
			return;
		try {
			for (String provider : manager.getProviders(true)) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null) {
					save(last);
					break;
				}
			}
			for (String provider : manager.getProviders(true)) {
				manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// 没有定位权限时不定位
		}
	}

	private void save(Location location) {
		MyApplication.location = location.getLatitude() + "," + location.getLongitude();
		LocalFileUtil.getInstance().setContext(context).saveUserLocation(MyApplication.location);
	}

	@Override
	public void onLocationChanged(Location location) {
		save(location);
		manager.removeUpdates(this);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
