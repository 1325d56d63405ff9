/*
 * Exercises MoreActivity against the test server. About leads into AboutActivity, which must show
 * the server's release title and notes. Accepting the update dialog must write the apk. The notice
 * row appears only after a currentState of inner is stored. A screen opened against a server at
 * version 2.8 must report the app as current, and an offline start must stay on child 0 with a
 * load failure toast.
 */
package com.app.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.app.ServerTestCase;
import com.app.business.SqliteAppInfoBusiness;
import com.app.cs.v2.R;
import com.app.entity.AppInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MoreActivityTest extends ServerTestCase {

	@Test
	public void aboutShowsServerTextUpdateDownloadsAndNoticeRowIsForInnerUsers() throws Exception {
		ActivityController<MoreActivity> c = Robolectric.buildActivity(MoreActivity.class).setup();
		MoreActivity activity = c.get();
		ViewSwitcher switcher = (ViewSwitcher) activity.findViewById(R.id.viewswitcher_more);
		// Clicks are made only after the switcher shows child 0, so the server's version data is
		// in place first.
		waitFor(() -> switcher.getDisplayedChild() == 0);
		// nobody logged in: no notice row
		assertEquals(View.GONE, activity.findViewById(R.id.userAccountNotice).getVisibility());

		activity.findViewById(R.id.systemConfigAbout).performClick();
		// About is started for result. Its intent is replayed into a real AboutActivity to read
		// what that screen displays.
		Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
		assertEquals("发现新版本 2.9", ((TextView) about.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("新增消息订阅，修复已知问题。", ((TextView) about.findViewById(R.id.tv_content)).getText().toString());

		// the server offers 2.9, the app is 2.8: the update is offered and downloaded where the
		// device keeps it (/sdcard exists on a device)
		File apk = new File("/sdcard/msg/msgapp.apk");
		// The path lives on the host file system under Robolectric, so the folder is made and any
		// earlier apk removed. That way the length check sees only this download.
		new File("/sdcard").mkdirs();
		apk.delete();
		activity.findViewById(R.id.systemConfigVersion).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waiting on the exact length of 4096 bytes, not on existence, keeps the content check
		// from reading a partly written file.
		waitFor(() -> apk.length() == 4096);
		assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).startsWith("发现新版本 2.9\n"));

		// an inner user sees the notice row once the screen comes back
		SqliteAppInfoBusiness saib = new SqliteAppInfoBusiness(activity);
		AppInfo state = new AppInfo();
		state.setId("s");
		state.setCode("currentState");
		state.setValue("inner");
		saib.insertAppInfo(state);
		// Pause then resume lets the same screen pick up the stored state without being rebuilt.
		c.pause().resume();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.userAccountNotice).getVisibility());

		// with the server at the app's own version the row says so
		server.setVersion("2.8");
		MoreActivity same = Robolectric.buildActivity(MoreActivity.class).setup().get();
		ViewSwitcher sameSwitcher = (ViewSwitcher) same.findViewById(R.id.viewswitcher_more);
		waitFor(() -> sameSwitcher.getDisplayedChild() == 0);
		same.findViewById(R.id.systemConfigVersion).performClick();
		assertEquals("当前已经是最新版本了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineOpenLeavesTheProgressPage() throws Exception {
		// offline() comes before the build so that the very first load fails.
		offline();
		MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
		settle();
		assertEquals(0, ((ViewSwitcher) activity.findViewById(R.id.viewswitcher_more)).getDisplayedChild());
		assertEquals("数据加载失败", ShadowToast.getTextOfLatestToast());
	}
}
