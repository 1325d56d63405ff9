/*
 * Converts dip to pixels by scaling with the screen density and rounding.
 */
package com.app.util;

import android.content.Context;

/**
 * 屏幕尺寸换算工具类
 * 
 * @ClassName: DisplayUtil
 * 
 */
public class DisplayUtil {

	/**
	 * 
	 * 将dip值换算为像素值
	 * 
	 * @Title: dip2px
	 * @param context
	 * @param dipValue
	 * @return int 像素值
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5
		// + 0.5 = 5.0, so 5.
		return (int) (dipValue * scale + 0.5f);
	}
}
