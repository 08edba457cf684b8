/*
 * Waits in the background for a finished download and then opens the system installer on the APK
 * whose path arrived in the start intent. onStartCommand stores that path and a state flag in
 * fields and registers the receiver, and the receiver reads those fields when the
 * download-complete broadcast comes in. A positive state also wipes the Sxb folder on external
 * storage and stops the service.
 */
package com.seldelix.answer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.seldelix.answer.utils.FileUtils;
import com.seldelix.answer.utils.ApplicationUtil;

import java.io.File;

/**
 * 后台更新软件
 */
public class InstalService extends Service{

	Intent mIntent = null;

	String addressName;

	int state;

	// 监听下载完毕广播
	public final BroadcastReceiver receivers = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"android.intent.action.DOWNLOAD_COMPLETE")) {

				ApplicationUtil aut = new ApplicationUtil();
				aut.InstallActivity(context, addressName);
				// Only a positive state clears the folder and stops the service; with the default
				// 0 the service keeps running and the receiver stays registered.
				if (state > 0) {

					File file = new File(FileUtils.getSDPATH()+ "Sxb");
					if (file.exists()) {
						try {
							FileUtils.deletefiles(FileUtils.getSDPATH()+ "Sxb");
							file.delete();
							InstalService.this.stopSelf();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mIntent = intent;
		addressName = intent.getStringExtra("appadd");
		Log.v("address", addressName);
		state = intent.getIntExtra("state", 0);
		// 注册广播
		registerReceiver(receivers, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));

		// 进程被杀后重启时重新传入intent（不会传入null）
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receivers);
		super.onDestroy();
	}

	/**
	 * Unregisters first so that the restarted service's onStartCommand registers a fresh receiver;
	 * with no stored intent it only unregisters.
	 */
	public void Logout() {
		// 注销广播接收者并重新启动服务
		unregisterReceiver(receivers);
		if (mIntent != null) {
			startService(mIntent);
		}
	}

}
