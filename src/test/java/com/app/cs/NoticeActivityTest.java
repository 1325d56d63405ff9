package com.app.cs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.app.ServerTestCase;
import com.app.business.SqliteAppInfoBusiness;
import com.app.cs.v2.R;
import com.app.entity.AppInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NoticeActivityTest extends ServerTestCase {

	@Test
	public void typesWithCountsListAndDetailMarksReadAndReplies() throws Exception {
		AppInfo user = new AppInfo();
		user.setId("u");
		user.setCode("currentUserId");
		user.setValue("1001");
		new SqliteAppInfoBusiness(RuntimeEnvironment.getApplication()).inertAppInfo(user);

		NoticeActivity types = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		ListView typeList = loaded(types);
		assertEquals("所有通知 3 则", row(typeList, 1));
		assertEquals("通知公告 1 则", row(typeList, 2));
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
		View header = body.getAdapter().getView(1, null, body);
		assertEquals("关于做好节前安全检查的通知",
				((TextView) header.findViewById(R.id.tv_notice_detials_title)).getText().toString());
		typeList = loaded(Robolectric.buildActivity(NoticeActivity.class).setup().get());
		assertEquals("所有通知 2 则", row(typeList, 1));
		assertEquals("通知公告", row(typeList, 2));

		ArrayList<View> found = new ArrayList<View>();
		header.findViewsWithText(found, "提交回复", View.FIND_VIEWS_WITH_TEXT);
		View submit = found.get(0);
		submit.performClick();
		assertEquals("请输入回复后提交", ShadowToast.getTextOfLatestToast());
		((EditText) header.findViewById(R.id.tv_notice_details_reply)).setText("收到");
		submit.performClick();
		waitFor(() -> "回复成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
	}

	private static ListView loaded(android.app.Activity a) throws InterruptedException {
		ViewSwitcher switcher = (ViewSwitcher) a.findViewById(R.id.viewswitcher_goverment_list);
		waitFor(() -> switcher.getDisplayedChild() == 0);
		return (ListView) switcher.getChildAt(0);
	}

	/** a type row as shown: its name and its unread badge ("" when hidden) */
	private static String row(ListView list, int pos) {
		View v = list.getAdapter().getView(pos, null, list);
		View badge = v.findViewById(R.id.isnew);
		return ((TextView) v.findViewById(R.id.tv_title)).getText() + (badge.getVisibility() == View.VISIBLE
				? " " + ((TextView) v.findViewById(R.id.tv_unread)).getText() : "");
	}
}
