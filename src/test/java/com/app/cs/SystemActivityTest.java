/*
 * Robolectric tests for SystemActivity's account rows. The first test stands in for the login
 * screen: it writes currentUserId, currentUserName and currentState through SqliteAppInfoBusiness,
 * then delivers RESULT_OK to the pending login request. It checks the row label, the text colours
 * and that NoticeService is started once, but not again while ActivityManager reports it running.
 * It then checks that logout empties the stored state. The second test opens the screen with no
 * network and checks the dialog and the switcher page.
 */
package com.app.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.app.ServerTestCase;
import com.app.business.SqliteAppInfoBusiness;
import com.app.cs.v2.R;
import com.app.entity.AppInfo;
import com.app.gx.service.NoticeService;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SystemActivityTest extends ServerTestCase {
	/**
	 * The colour of rows that cannot be used in the current state, such as logout before login and
	 * the notice row after logout.
	 */
	private static final int GRAY = Color.argb(255, 192, 192, 192);

	@Test
	public void rowsFollowLoginStateAndLogoutClearsIt() throws Exception {
		SystemActivity activity = Robolectric.buildActivity(SystemActivity.class).setup().get();
		ViewSwitcher switcher = (ViewSwitcher) activity.findViewById(R.id.viewswitcher_system);
		waitFor(() -> switcher.getDisplayedChild() == 0);
		TextView login = (TextView) activity.findViewById(R.id.userAccountLoginText);
		assertEquals("登陆", login.getText().toString());
		TextView logout = (TextView) activity.findViewById(R.id.userAccountLoginOutText);
		assertEquals(GRAY, logout.getCurrentTextColor());
		activity.findViewById(R.id.userAccountLogin).performClick();
		// The same intent is reused to deliver both results, at the first and second receiveResult
		// calls.
		Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		// the login screen stores the user and answers OK
		SqliteAppInfoBusiness saib = new SqliteAppInfoBusiness(activity);
		store(saib, "currentUserId", "1001");
		store(saib, "currentUserName", "张三");
		store(saib, "currentState", "inner");
		// receiveResult drives the activity's onActivityResult, which reads back the values stored
		// just above.
		shadowOf(activity).receiveResult(next, Activity.RESULT_OK, null);
		assertEquals("已登陆(张三)", login.getText().toString());
		assertEquals(Color.BLACK, logout.getCurrentTextColor());
		// getNextStartedService pops the recorded start, so the null check after the second result
		// means no new start happened since this one.
		assertEquals(NoticeService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		// back from the notice screen with the service running: it is not started again
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(activity, NoticeService.class);
		// Makes ActivityManager list NoticeService as running, so the second OK result finds it
		// and does not start it again.
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
		shadowOf(activity).receiveResult(next, Activity.RESULT_OK, null);
		assertNull(shadowOf(activity).getNextStartedService());

		activity.findViewById(R.id.userAccountLoginOut).performClick();
		assertEquals("注销完成！", ShadowToast.getTextOfLatestToast());
		// Logout removes the stored user id and the inner state, not only the label.
		assertNull(saib.getAppInfoByCode("currentUserId"));
		assertFalse(saib.isInner());
		assertEquals("登陆", login.getText().toString());
		assertEquals(GRAY, logout.getCurrentTextColor());
		assertEquals(GRAY, ((TextView) activity.findViewById(R.id.userAccountNoticeText)).getCurrentTextColor());
	}

	@Test
	public void offlineOpenLeavesTheProgressPage() throws Exception {
		offline();
		SystemActivity activity = Robolectric.buildActivity(SystemActivity.class).setup().get();
		ViewSwitcher switcher = (ViewSwitcher) activity.findViewById(R.id.viewswitcher_system);
		settle();
		// the no-net notice stays, and the settings rows are shown behind it
		assertEquals("无网络连接，请检查网络设置",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, switcher.getDisplayedChild());
	}

	/**
	 * Uses the code as the row id as well as the lookup code.
	 */
	private static void store(SqliteAppInfoBusiness saib, String code, String value) {
		AppInfo a = new AppInfo();
		a.setId(code);
		a.setCode(code);
		a.setValue(value);
		saib.insertAppInfo(a);
	}
}
