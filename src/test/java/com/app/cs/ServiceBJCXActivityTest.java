/*
 * Tests ServiceBJCXActivity. The totals panel must show the values the bjsj endpoint returns, and
 * an empty query toasts without starting anything. A filled ID code opens
 * ServiceBJCXResultActivity, which lists two projects with labelled fields.
 */
package com.app.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.*;

import com.app.ServerTestCase;
import com.app.cs.v2.R;
import com.app.http.HttpRequestService;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ServiceBJCXActivityTest extends ServerTestCase {

	@Test
	public void totalsShownEmptyQueryToastsAndCodeListsItsProjects() throws Exception {
		ServiceBJCXActivity a = Robolectric.buildActivity(ServiceBJCXActivity.class).setup().get();
		TextView total = (TextView) a.findViewById(R.id.service_bjcx_ljsl);
		// The panel is read only once the total is visible, so the summary values are already in
		// place.
		waitFor(() -> total != null && total.isShown());
		// The same summary is fetched directly, so the expected figures come from the server
		// rather than being written into the test.
		JSONObject sums = new JSONObject(new HttpRequestService()
				.requestByPost("http://bjcx.example/xzxn/bjsj_data.jsp", Map.of("md", "bjsj")));
		assertEquals("5", total.getText().toString());
		String[] keys = { "totalFinishNum", "lastMonthAcceptNum", "lastMonthFinishNum", "yesterdayAcceptNum", "yesterdayFinishNum" };
		int[] ids = { R.id.service_bjcx_ljbj, R.id.service_bjcx_sysl, R.id.service_bjcx_sybj, R.id.service_bjcx_zrsl, R.id.service_bjcx_zrbj };
		for (int i = 0; i < ids.length; i++) {
			// The key is passed as the assertion message, so a failure names the field that
			// differs.
			assertEquals(keys[i], sums.getString(keys[i]), text(a.findViewById(android.R.id.content), ids[i]));
		}

		a.findViewById(R.id.service_searchButton).performClick();
		assertEquals("请输入查询条件!", ShadowToast.getTextOfLatestToast());
		// After the empty-query toast no screen was started.
		assertNull(shadowOf(a).getNextStartedActivity());

		((EditText) a.findViewById(R.id.service_bjcx_idcode)).setText("320101198001011234");
		a.findViewById(R.id.service_searchButton).performClick();
		Intent query = shadowOf(a).getNextStartedActivity();
		assertEquals(ServiceBJCXResultActivity.class.getName(), query.getComponent().getClassName());
		ServiceBJCXResultActivity result = Robolectric.buildActivity(ServiceBJCXResultActivity.class, query).setup().get();
		ListView list = (ListView) ((ViewSwitcher) result.findViewById(R.id.viewswitcher_service_bjcx_list)).getChildAt(0);
		waitFor(() -> list.getAdapter() != null);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(2, rows.getCount());
		// The expected texts include the label prefix the row adds before each value.
		assertEquals("受理编号：XK2024001", text(rows.getView(0, null, list), R.id.tv_date_serviceBJCX));
		assertEquals("受理机构：住房和城乡建设局", text(rows.getView(1, null, list), R.id.tv_description_serviceBJCX));
	}

	/**
	 * Returns the text of the TextView with the given id inside row, whether that is a list row or
	 * the content root.
	 */
	private static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
