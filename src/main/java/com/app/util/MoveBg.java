/*
 * Slides a view by a TranslateAnimation over 200 ms and keeps it drawn at the end point.
 */
package com.app.util;

import android.view.View;
import android.view.animation.TranslateAnimation;

/**
 * 底部Tab背景移动动画
 * 
 * @ClassName: MoveBg
 * 
 */
public class MoveBg {

	/**
	 * 
	 * 将背景从起始位置平移到目标位置，并停留在目标位置
	 * 
	 * @Title: moveFrontBg
	 * @param v
	 *            移动的视图
	 * @param startX
	 *            起始X
	 * @param toX
	 *            目标X
	 * @param startY
	 *            起始Y
	 * @param toY
	 *            目标Y
	 */
	public static void moveFrontBg(View v, int startX, int toX, int startY,
			int toY) {
		TranslateAnimation anim = new TranslateAnimation(startX, toX, startY,
				toY);
		anim.setDuration(200);
		// Fill-after holds the last frame, but the view's layout position does not move. A later
		// call therefore lines up only if its start values match where the previous one ended.
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}
}
