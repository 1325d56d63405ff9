/*
 * Reads the device's own phone number from the telephony service. It returns an empty string when
 * the service is absent, when no number is known, or when permission is refused.
 */
package com.app.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM卡信息
 * 
 * @ClassName: SIMCardInfo
 * 
 */
public class SIMCardInfo {
	private TelephonyManager telephonyManager;

	public SIMCardInfo(Context context) {
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 
	 * 获取本机手机号码，取不到时返回空字符串
	 * 
	 * @Title: getNativePhoneNumber
	 * @return String
	 */
	public String getNativePhoneNumber() {
		String number = null;
		try {
			if (telephonyManager != null) {
				// Without phone-state permission this call throws SecurityException, which is
				// caught below so callers never see it.
				number = telephonyManager.getLine1Number();
			}
		} catch (SecurityException e) {
			// 没有读取手机状态的权限
			e.printStackTrace();
		}
		return number == null ? "" : number;
	}
}
