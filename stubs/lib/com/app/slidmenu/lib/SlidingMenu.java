// Stand-in for the SlidingMenu library, written for this app from its callers (MainActivity3):
// only the members the app calls. A left menu lies behind the activity's content; showMenu()
// shifts the content right so that only the behind offset of it stays visible, showContent()
// shifts it back. No animation and no drag; a tap on the visible strip of content closes the menu.
package com.app.slidmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	/** setMode: 菜单在左侧（唯一支持的模式） */
	public static final int LEFT = 0;
	/** attachToActivity: 把 activity 的内容放进菜单的内容区 */
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout menuFrame;
	private final FrameLayout contentFrame;
	private View menu;
	private int mode = LEFT;
	private int touchModeAbove;
	private int behindOffset;
	private boolean menuShowing;

	public SlidingMenu(Activity activity) {
		this((Context) activity);
	}

	public SlidingMenu(Context context) {
		super(context);
		menuFrame = new FrameLayout(context);
		contentFrame = new FrameLayout(context);
		addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		menuFrame.setVisibility(View.INVISIBLE);
	}

	public void setMode(int mode) {
		// Stored but never read, so the menu always lies on the left, whereas the SlidingMenu
		// library also places it on the right or on both sides.
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		// Stored but never read: no drag opens the menu here, while in the library this touch mode
		// decides where a swipe may open it.
		this.touchModeAbove = touchModeAbove;
	}

	public void setMenu(int layoutRes) {
		menuFrame.removeAllViews();
		menu = LayoutInflater.from(getContext()).inflate(layoutRes, menuFrame, false);
		menuFrame.addView(menu);
	}

	public View getMenu() {
		return menu;
	}

	/** 菜单打开时内容区仍露出的宽度 */
	public void setBehindOffsetRes(int dimenRes) {
		behindOffset = getResources().getDimensionPixelSize(dimenRes);
		LayoutParams lp = (LayoutParams) menuFrame.getLayoutParams();
		lp.rightMargin = behindOffset;
		menuFrame.setLayoutParams(lp);
		applyState();
	}

	/** 取出 decor view 的子视图放进内容区，再把自己加到 decor view */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View decorChild = decor.getChildAt(0);
		decor.removeView(decorChild);
		contentFrame.addView(decorChild, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		menuShowing = true;
		applyState();
	}

	public void showContent() {
		menuShowing = false;
		applyState();
	}

	private void applyState() {
		if (menuShowing) {
			int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
			menuFrame.setVisibility(View.VISIBLE);
			contentFrame.setTranslationX(Math.max(0, width - behindOffset));
		} else {
			contentFrame.setTranslationX(0);
			menuFrame.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			applyState();
		}
	}

	/** 菜单打开时，点在露出的内容上就关闭菜单 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return menuShowing && ev.getX() >= contentFrame.getTranslationX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!menuShowing) {
			return super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP && ev.getX() >= contentFrame.getTranslationX()) {
			showContent();
		}
		return true;
	}
}
