/*
 * Adds pull-to-refresh to a ListView through a hidden header row whose top padding follows the
 * finger. onTouchEvent tracks a drag that starts with the first row showing and moves the list
 * between states through setState. setState also sets the header padding and the tip text. The
 * listener is called once, on release past the threshold. Pull handling is off while no listener
 * is set or a refresh is running. Every event still goes on to normal list scrolling.
 */
package com.app.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新列表。构造时加入自己的刷新头（列表第0行），所以各页面的数据行从1开始。
 * 在列表顶部向下拖过头部高度后松开，调用 OnRefreshListener.onRefresh()；
 * 数据加载完后由页面调用 onRefreshComplete() 收起头部。
 */
public class BaseListView extends ListView {

	private static final int RATIO = 2;// 手指移动距离与头部下移距离之比
	private static final int DONE = 0;// 头部收起
	private static final int PULL = 1;// 下拉中，未到松开刷新的距离
	private static final int RELEASE = 2;// 松开即刷新
	private static final int REFRESHING = 3;// 正在刷新

	private LinearLayout headView;// 刷新头
	private TextView tipsTextView;// 提示文字
	private int headHeight;// 刷新头高度
	private int state = DONE;
	private float startY = -1;// 从列表顶部开始拖动时的按下位置，-1 表示未记录
	private OnRefreshListener refreshListener;

	public BaseListView(Context context) {
		super(context);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		headView = new LinearLayout(context);
		headView.setGravity(Gravity.CENTER);
		tipsTextView = new TextView(context);
		tipsTextView.setTextColor(Color.GRAY);
		tipsTextView.setPadding(0, pad, 0, pad);
		tipsTextView.setText("下拉刷新");
		headView.addView(tipsTextView);
		// measure(0, 0) passes UNSPECIFIED specs, so the header reports its natural height: the
		// text plus 12 dp above and below. A top padding of minus that height hides it.
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		// 刷新头不可点击，不触发 OnItemClickListener
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void onRefreshComplete() {
		setState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshListener != null && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only a press made while the first row is visible can start a pull; -1 marks that
				// none has started.
				startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that scrolls the list back to its top starts the pull from that point, in
				// the middle of the gesture.
				if (startY < 0 && getFirstVisiblePosition() == 0) {
					startY = ev.getY();
				}
				if (startY >= 0) {
					// Example with a 40 px header: a finger moved 100 px gives offset 50, top
					// padding 10 and RELEASE. A finger moved 60 px gives offset 30, top padding
					// -10 and PULL.
					int offset = (int) ((ev.getY() - startY) / RATIO);
					if (offset > 0) {
						headView.setPadding(0, offset - headHeight, 0, 0);
						setState(offset >= headHeight ? RELEASE : PULL);
					} else if (state != DONE) {
						setState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (state == RELEASE) {
					// REFRESHING shows the whole header and blocks further pulls until
					// onRefreshComplete.
					setState(REFRESHING);
					refreshListener.onRefresh();
				} else if (state == PULL) {
					setState(DONE);
				}
				startY = -1;
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture never triggers a refresh.
				if (state != DONE) {
					setState(DONE);
				}
				startY = -1;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		state = newState;
		switch (newState) {
		case DONE:
			headView.setPadding(0, -headHeight, 0, 0);
			tipsTextView.setText("下拉刷新");
			break;
		case PULL:
			tipsTextView.setText("下拉刷新");
			break;
		case RELEASE:
			tipsTextView.setText("松开刷新");
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			tipsTextView.setText("正在刷新...");
			break;
		}
	}

	/**
	 * 下拉刷新回调
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}
}
