package com.obderio.service;

/**
 * 服务运行期间每秒检查一次应用是否在前台；应用转到后台时停止检查并结束服务
 */
public class StatusCheckThread extends Thread {
	private AppStatusService service;

	public StatusCheckThread(AppStatusService service) {
		this.service = service;
	}

	@Override
	public void run() {
		while (!service.destroyed && service.running) {
			if (!service.isAppForeground()) {
				service.running = false;
				service.stopSelf();
				break;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				break;
			}
		}
	}
}
