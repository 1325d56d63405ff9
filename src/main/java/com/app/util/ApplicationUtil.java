/*
 * Shows the app's standard alert dialogs and checks whether a service is running. The retry and
 * update dialogs share one private builder that adds a cancel button and runs the callback only
 * when the positive button is pressed, while the no-network dialog has only a dismiss button. Each
 * dialog is built and shown at once, so callers must be on the UI thread.
 */
package com.app.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

/**
 * 应用公共工具类：提示对话框、服务状态判断
 * 
 * @ClassName: ApplicationUtil
 * 
 */
public class ApplicationUtil {

	/**
	 * 
	 * 网络连接失败提示框，点击“重试”执行回调
	 * 
	 * @Title: showNetErrorAlertDialog
	 * @param context
	 * @param callBack
	 *            重试时执行的操作
	 */
	public static void showNetErrorAlertDialog(Context context,
			ApplicationUtilCallBack callBack) {
		// Retry runs callBack after the dialog closes, and cancel runs nothing.
		showConfirmDialog(context, "提示", "网络连接失败", "重试", callBack);
	}

	/**
	 * 
	 * 无网络连接提示框
	 * 
	 * @Title: showNoNetAlertDialog
	 * @param context
	 */
	public static void showNoNetAlertDialog(Context context) {
		new AlertDialog.Builder(context).setTitle("提示")
				.setMessage("无网络连接，请检查网络设置")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 
	 * 版本更新提示框，点击“更新”执行回调
	 * 
	 * @Title: showUpdateAlertDialog
	 * @param context
	 * @param callBack
	 *            更新时执行的操作
	 */
	public static void showUpdateAlertDialog(Context context,
			ApplicationUtilCallBack callBack) {
		showConfirmDialog(context, "软件更新", "发现新版本，是否更新？", "更新", callBack);
	}

	/** 带“取消”按钮的提示框，点击positive按钮执行回调 */
	private static void showConfirmDialog(Context context, String title,
			String message, String positive,
			final ApplicationUtilCallBack callBack) {
		new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message)
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The dialog is dismissed before the callback runs. A null callBack throws
						// a NullPointerException here, when the button is clicked, not when the
						// dialog is built.
						callBack.execute();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 
	 * 判断服务是否正在运行
	 * 
	 * @Title: isServiceRunning
	 * @param context
	 * @param className
	 *            服务的完整类名
	 * @return boolean
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, so no match is cut off by the limit.
		List<ActivityManager.RunningServiceInfo> services = am
				.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				// The full class name must match exactly; a simple name such as "X" never matches
				// "com.app.X".
				if (info.service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}
}
