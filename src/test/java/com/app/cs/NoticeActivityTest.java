/*
 * Follows the notice flow across three screens with a stored current user. The type list shows
 * counts and unread badges, a type opens NoticeListActivity, and a notice opens
 * NoticeContentActivity. Opening that notice makes a fresh type list show one fewer unread. Reply
 * validation and submission are then checked through the detail header. The other tests cover a
 * retry after a failed detail load, no dialog when the user leaves during a failing request, and
 * pull-to-refresh while offline keeping the rows already shown.
 */
package com.app.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.app.ServerTestCase;
import com.app.business.SqliteAppInfoBusiness;
import com.app.cs.v2.R;
import com.app.entity.AppInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NoticeActivityTest extends ServerTestCase {

	@Test
	public void typesWithCountsListAndDetailMarksReadAndReplies() throws Exception {
		storeUser();

		NoticeActivity types = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		ListView typeList = loaded(types);
		// Position 0 is the list header, so type rows start at 1. row() adds the badge text only
		// while the badge is visible.
		assertEquals("所有通知 3 则", row(typeList, 1));
		assertEquals("通知公告 1 则", row(typeList, 2));
		// A null view is enough here; the click listener only needs position 2, the 通知公告 type.
		typeList.performItemClick(null, 2, 0);
		Intent next = shadowOf(types).getNextStartedActivityForResult().intent;

		NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class, next).setup().get();
		assertEquals("通知公告", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
		ListView notices = loaded(list);
		assertEquals(3, notices.getAdapter().getCount()); // header, one notice, footer
		notices.performItemClick(null, 1, 0);
		next = shadowOf(list).getNextStartedActivityForResult().intent;

		NoticeContentActivity detail = Robolectric.buildActivity(NoticeContentActivity.class, next).setup().get();
		ViewSwitcher switcher = (ViewSwitcher) detail.findViewById(R.id.viewSwitcherDocumentDetail);
		waitFor(() -> switcher.getDisplayedChild() == 0);
		ListView body = (ListView) switcher.getChildAt(0);
		// Adapter position 1 holds the title, the reply box and the submit button. Later lookups
		// use this inflated header, so its listeners are the ones exercised.
		View header = body.getAdapter().getView(1, null, body);
		assertEquals("关于做好节前安全检查的通知",
				((TextView) header.findViewById(R.id.tv_notice_detials_title)).getText().toString());
		// A new type list reloads the counts. The total drops from 3 to 2 and the 通知公告 badge is
		// gone, which shows that opening the detail marked the notice read.
		typeList = loaded(Robolectric.buildActivity(NoticeActivity.class).setup().get());
		assertEquals("所有通知 2 则", row(typeList, 1));
		assertEquals("通知公告", row(typeList, 2));

		ArrayList<View> found = new ArrayList<View>();
		// The submit button has no id lookup here, so it is found by its visible text.
		header.findViewsWithText(found, "提交回复", View.FIND_VIEWS_WITH_TEXT);
		View submit = found.get(0);
		submit.performClick();
		// With an empty reply only the toast appears; the text is filled in afterwards for the
		// real submission.
		assertEquals("请输入回复后提交", ShadowToast.getTextOfLatestToast());
		((EditText) header.findViewById(R.id.tv_notice_details_reply)).setText("收到");
		submit.performClick();
		// String.valueOf keeps the wait going while no dialog exists yet, as the title then reads
		// "null".
		waitFor(() -> "回复成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
	}

	@Test
	public void aFailedDetailOffersRetryAndLoadsOnIt() throws Exception {
		storeUser();
		// The server is down before the detail starts, so its first request fails and the retry
		// dialog comes up.
		server.stop();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeContentActivity.class);
		NoticeContentActivity detail = Robolectric.buildActivity(NoticeContentActivity.class,
				intent.putExtra("historyId", "601")).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("网络连接失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The server is back before the positive button is pressed, so the retried request
		// succeeds.
		startServer();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ViewSwitcher switcher = (ViewSwitcher) detail.findViewById(R.id.viewSwitcherDocumentDetail);
		waitFor(() -> switcher.getDisplayedChild() == 0);
		assertEquals("关于做好节前安全检查的通知",
				((TextView) detail.findViewById(R.id.tv_notice_detials_title)).getText().toString());
	}

	@Test
	public void leavingWhileTheLoadFailsShowsNoRetryDialog() throws Exception {
		storeUser();
		for (Class<? extends Activity> screen : List.of(NoticeActivity.class, NoticeListActivity.class)) {
			// A loopback socket with a backlog of 1 accepts the connection but never replies. The
			// request stays open until accept().close() drops it, which happens only after the
			// activity is destroyed.
			try (ServerSocket hold = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
				// Pointing http.proxyPort at the held socket makes the screen's request wait on
				// it.
				System.setProperty("http.proxyPort", String.valueOf(hold.getLocalPort()));
				// the user leaves while the list is asked for, and then the request fails
				Robolectric.buildActivity(screen).setup().pause().stop().destroy();
				hold.accept().close();
			}
			settle();
			// settle() lets the failure callback run. The destroyed screen must then not have
			// opened a dialog, checked for both screens in turn.
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
	}

	@Test
	public void offlinePullToRefreshEndsTheRefresh() throws Exception {
		storeUser();
		ListView types = loaded(Robolectric.buildActivity(NoticeActivity.class).setup().get());
		ListView notices = loaded(Robolectric.buildActivity(NoticeListActivity.class).setup().get());
		offline();
		for (ListView list : List.of(types, notices)) {
			// The header's first child is the pull tip text. The touch samples move from y 10 to
			// 800 and release there, a long pull down.
			TextView tips = (TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
			int rows = list.getAdapter().getCount();
			long t = SystemClock.uptimeMillis();
			float[] ys = { 10, 400, 800, 800 };
			for (int i = 0; i < ys.length; i++) {
				int action = i == 0 ? MotionEvent.ACTION_DOWN
						: i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 100, ys[i], 0));
			}
			settle();
			// the refresh ends, and the rows already shown stay
			assertEquals("下拉刷新", tips.getText().toString());
			// The refresh failed offline, yet the adapter keeps the same number of rows as before
			// the pull.
			assertEquals(rows, list.getAdapter().getCount());
		}
	}

	/**
	 * Stores currentUserId 1001 through the application context, so it works before any activity
	 * exists.
	 */
	private static void storeUser() {
		AppInfo user = new AppInfo();
		user.setId("u");
		user.setCode("currentUserId");
		user.setValue("1001");
		new SqliteAppInfoBusiness(RuntimeEnvironment.getApplication()).insertAppInfo(user);
	}

	/**
	 * Both notice screens use viewswitcher_goverment_list. This waits for child 0 and returns it
	 * as the list.
	 */
	private static ListView loaded(android.app.Activity a) throws InterruptedException {
		ViewSwitcher switcher = (ViewSwitcher) a.findViewById(R.id.viewswitcher_goverment_list);
		waitFor(() -> switcher.getDisplayedChild() == 0);
		return (ListView) switcher.getChildAt(0);
	}

	/** a type row as shown: its name and its unread badge ("" when hidden) */
	private static String row(ListView list, int pos) {
		// A fresh row is built with no convertView, so it shows current data. For example, a type
		// titled 通知公告 with its badge hidden yields just "通知公告".
		View v = list.getAdapter().getView(pos, null, list);
		View badge = v.findViewById(R.id.isnew);
		return ((TextView) v.findViewById(R.id.tv_title)).getText() + (badge.getVisibility() == View.VISIBLE
				? " " + ((TextView) v.findViewById(R.id.tv_unread)).getText() : "");
	}
}
