/*
 * Drives CommentListActivity against the replacement server for document 301. It covers loading
 * the first page, appending more through the footer item, and sending a new comment. It also
 * checks how each of these reacts once the server is stopped. The user's identity comes from
 * currentUserId and currentUserName rows in the app's SQLite store, written here directly instead
 * of through a login.
 */
package com.app.cs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.*;

import com.app.ServerTestCase;
import com.app.business.SqliteAppInfoBusiness;
import com.app.cs.v2.R;
import com.app.entity.AppInfo;
import com.app.http.HttpRequestService;
import com.app.util.UUIDUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CommentListActivityTest extends ServerTestCase {
	private static final String IF = "http://portal.example/msg/interface/";

	@Test
	public void commentsListMoreAppendsAndACommentIsStoredForTheLoggedInUser() throws Exception {
		HttpRequestService http = new HttpRequestService();
		// Twelve comments are posted before the screen opens, so the first page fills with 12
		// rows.
		for (int i = 1; i <= 12; i++) {
			http.requestByPost(IF + "document_comment_add.jsp",
					Map.of("docId", "301", "userId", "1002", "userName", "李四", "comment", "评论" + i));
		}
		Intent start = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class).putExtra("docId", "301");
		CommentListActivity a = Robolectric.buildActivity(CommentListActivity.class, start).setup().get();
		ViewSwitcher switcher = (ViewSwitcher) a.findViewById(R.id.viewswitcher_comment_list);
		// The view switcher moves to the list only after the first load completes in the
		// background.
		waitFor(() -> switcher.getCurrentView() instanceof ListView);
		ListView list = (ListView) switcher.getCurrentView();
		assertEquals(12, rows(list));
		// Position 12 is just past the data rows. With no header views, that position is the first
		// footer, the load-more item.
		list.getAdapter().getView(12, null, list).performClick();
		// The next page appends two more rows. The last of them is an older comment, not one of
		// the twelve posted above.
		waitFor(() -> rows(list) == 14);
		TextView last = (TextView) list.getAdapter().getView(13, null, list).findViewById(R.id.comment_comment);
		assertEquals("道路宽了，出行方便多了。", last.getText().toString());

		// without a user the comment goes to the login
		EditText et = (EditText) a.findViewById(R.id.et_write_comments);
		et.setText("人行道也要改");
		a.findViewById(R.id.submitButton).performClick();
		// With no user stored, the submit button opens LoginActivity instead of sending the
		// comment.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// logged in as LoginActivity stores it
		SqliteAppInfoBusiness saib = new SqliteAppInfoBusiness(a);
		store(saib, "currentUserId", "1001");
		store(saib, "currentUserName", "张三");
		et.setText("  ");
		// Text made only of spaces counts as empty, so it gets a toast instead of a request.
		a.findViewById(R.id.submitButton).performClick();
		assertEquals("请填写内容后提交.", ShadowToast.getTextOfLatestToast());
		et.setText("人行道也要改");
		a.findViewById(R.id.submitButton).performClick();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("评论已提交"));
		// A successful send clears the input field.
		assertEquals("", et.getText().toString());
		// Page 1 with size 1 returns the comment just sent. It carries the user name from the
		// store and the new text.
		JSONArray stored = new JSONObject(http.requestByPost(IF + "document_comment_list.jsp",
				Map.of("docId", "301", "page", "1", "size", "1"))).getJSONArray("result");
		assertEquals("张三", stored.getJSONObject(0).getString("userName"));
		assertEquals("人行道也要改", stored.getJSONObject(0).getString("content"));
	}

	@Test
	public void withTheServerGoneMoreCommentingAndTheFirstLoadEachSaySo() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class).putExtra("docId", "301");
		CommentListActivity a = Robolectric.buildActivity(CommentListActivity.class, start).setup().get();
		ViewSwitcher switcher = (ViewSwitcher) a.findViewById(R.id.viewswitcher_comment_list);
		waitFor(() -> switcher.getCurrentView() instanceof ListView);
		ListView list = (ListView) switcher.getCurrentView();
		// Stopping the server after the first load makes every later request fail.
		server.stop();
		// A failed load-more shows the same toast as having no more replies.
		list.getAdapter().getView(rows(list), null, list).performClick();
		waitFor(() -> "没有更多的回复了".equals(ShadowToast.getTextOfLatestToast()));

		SqliteAppInfoBusiness saib = new SqliteAppInfoBusiness(a);
		store(saib, "currentUserId", "1001");
		store(saib, "currentUserName", "张三");
		((EditText) a.findViewById(R.id.et_write_comments)).setText("人行道也要改");
		a.findViewById(R.id.submitButton).performClick();
		// A failed send shows an alert with this message rather than a toast.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "网络连接失败".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

		// A second screen opened while the server is gone shows a single button row in place of
		// comments.
		CommentListActivity again = Robolectric.buildActivity(CommentListActivity.class, start).setup().get();
		ViewSwitcher empty = (ViewSwitcher) again.findViewById(R.id.viewswitcher_comment_list);
		waitFor(() -> empty.getCurrentView() instanceof ListView);
		assertEquals("暂无回复,点此可返回", ((Button) ((ListView) empty.getCurrentView()).getAdapter().getView(0, null, null)).getText().toString());
	}

	/**
	 * Unwraps the HeaderViewListAdapter so that only data rows are counted, leaving out header and
	 * footer views.
	 */
	private static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static void store(SqliteAppInfoBusiness saib, String code, String value) {
		AppInfo info = new AppInfo();
		// A random id for every row keeps each insert distinct.
		info.setId(UUIDUtil.getUUID());
		info.setCode(code);
		info.setValue(value);
		saib.insertAppInfo(info);
	}
}
