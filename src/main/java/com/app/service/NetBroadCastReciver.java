/*
 * Reports connectivity changes to one listener. On a CONNECTIVITY_ACTION broadcast it reads the
 * NetworkInfo extra and calls setText(true) when the state is CONNECTED, and setText(false)
 * otherwise. Wi-Fi on/off broadcasts are matched, but their cases take no action.
 * setNBInteractionListener must be called before a connectivity broadcast arrives, because
 * onReceive calls the listener without a null check.
 */
package com.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class NetBroadCastReciver extends BroadcastReceiver {
	private NBInteraction nbInteraction;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			// 这个监听wifi的打开与关闭，与wifi的连接无关
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			switch (wifiState) {
			case WifiManager.WIFI_STATE_DISABLED:

				break;
			case WifiManager.WIFI_STATE_DISABLING:

				break;
			}
		}
		// 这个监听网络连接的设置，包括wifi和移动数据的打开和关闭.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 获取联网状态的NetworkInfo对象
			NetworkInfo networkInfo = intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			// 判断网络是否已经连接
			if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
				Log.e("pzf", "有网络连接");
				nbInteraction.setText(true);
			} else {
				Log.e("pzf", "无网络连接");
				nbInteraction.setText(false);
			}
		}
	}

	public void setNBInteractionListener(NBInteraction interaction) {
		nbInteraction = interaction;
	}

	// 自定义接口
	public interface NBInteraction {
		public void setText(Boolean isNet);
	}
}
