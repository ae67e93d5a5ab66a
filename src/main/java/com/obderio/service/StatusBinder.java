package com.obderio.service;

import android.os.Binder;

/**
 * 绑定AppStatusService时交出服务本身
 */
public class StatusBinder extends Binder {
	private AppStatusService service;

	public StatusBinder(AppStatusService service) {
		this.service = service;
	}

	public AppStatusService getService() {
		return service;
	}
}
