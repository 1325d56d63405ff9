/*
 * Robolectric tests for SubscribeActivity, opened for user 1001 and run against the server and the
 * waitFor polling that ServerTestCase supplies. Each test first waits for the first-level channel
 * list to fill. It then clicks a channel so that its children load into the second list, and taps
 * a child's image button to toggle the subscription. Each step is checked three ways: by the
 * drawable the button's background was made from, by the latest toast, and by asking the server
 * for its stored subscription list directly.
 */
package com.app.cs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.ServerTestCase;
import com.app.cs.v2.R;
import com.app.http.HttpRequestService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SubscribeActivityTest extends ServerTestCase {

	/**
	 * Reads, through Robolectric's shadow of the background drawable, the resource id it was
	 * created from. This shows which icon a toggle displays without rendering anything.
	 */
	private static int emblem(View button) {
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	/**
	 * Posts straight to the server, bypassing the activity, so the assertions check what the
	 * server stored for user 1001 under parent 26. The array comes back as JSON text, so order
	 * matters: "27" before "28".
	 */
	private String subList() throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("userId", "1001");
		p.put("parentId", "26");
		return new JSONObject(new HttpRequestService().requestByPost(
				"http://msg.example/msg/interface/channel_2nd_list_do.jsp", p)).getJSONArray("subList").toString();
	}

	/** zhangsan's subscription screen with its first-level channels loaded */
	private static SubscribeActivity opened() throws InterruptedException {
		// The lists load asynchronously after setup, so this polls until the first list has rows
		// before any test reads them.
		SubscribeActivity a = Robolectric.buildActivity(SubscribeActivity.class,
				new Intent().putExtra("userId", "1001")).setup().get();
		ListView top = (ListView) a.findViewById(R.id.channel_1st);
		waitFor(() -> top.getAdapter().getCount() > 0);
		return a;
	}

	/**
	 * Health's toggle adds "28" to the server list and then removes it, so the same button
	 * subscribes on the first tap and unsubscribes on the second.
	 */
	@Test
	public void aChannelListsItsChildrenMarkedAndTheToggleSubscribesAndUnsubscribes() throws Exception {
		SubscribeActivity a = opened();
		ListView top = (ListView) a.findViewById(R.id.channel_1st);
		ListView children = (ListView) a.findViewById(R.id.channel_2nd);
		assertEquals(6, top.getAdapter().getCount());
		View row = top.getAdapter().getView(5, null, top);
		assertEquals("部门动态", ((TextView) row.findViewById(R.id.tv_item)).getText().toString());

		// Position 5 and id 5 reach the activity's item-click listener, which loads that channel's
		// children into the second list.
		top.performItemClick(row, 5, 5);
		waitFor(() -> children.getAdapter().getCount() > 0);
		assertEquals(2, children.getAdapter().getCount());
		View edu = children.getAdapter().getView(0, null, children);
		View health = children.getAdapter().getView(1, null, children);
		assertEquals("卫生健康", ((TextView) health.findViewById(R.id.channel_name)).getText().toString());
		assertEquals(R.drawable.emblem_certified, emblem(edu.findViewById(R.id.imageButton1)));
		View toggle = health.findViewById(R.id.imageButton1);
		assertEquals(R.drawable.emblem_favorite, emblem(toggle));

		// The icon flips only after the server has answered, so each click waits for its toast
		// before reading the drawable.
		toggle.performClick();
		waitFor(() -> "订阅成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.emblem_certified, emblem(toggle));
		assertEquals("[\"27\",\"28\"]", subList());

		toggle.performClick();
		waitFor(() -> "取消订阅!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.emblem_favorite, emblem(toggle));
		assertEquals("[\"27\"]", subList());
	}

	/**
	 * A child row taken before another channel's load finishes still acts on its own channel. It
	 * subscribes 28 even though the list is being replaced by row 0's children.
	 */
	@Test
	public void aToggleTappedWhileTheNextChannelLoadsSubscribesTheRowShown() throws Exception {
		SubscribeActivity a = opened();
		ListView top = (ListView) a.findViewById(R.id.channel_1st);
		ListView children = (ListView) a.findViewById(R.id.channel_2nd);
		// A null row view is enough, because the listener is driven by position and id here.
		top.performItemClick(null, 5, 5);
		waitFor(() -> children.getAdapter().getCount() > 0);
		View health = children.getAdapter().getView(1, null, children);

		// 政务公开 has no children; its load is under way while 卫生健康 is still shown
		top.performItemClick(null, 0, 0);
		Thread.sleep(500);
		health.findViewById(R.id.imageButton1).performClick();
		waitFor(() -> "订阅成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[\"27\",\"28\"]", subList());
		// Row 0 has no children, so after its load the second list holds no rows.
		assertEquals(0, children.getAdapter().getCount());
	}

	@Test
	public void aFailedChannelLoadSaysSo() throws Exception {
		// With the server stopped before the activity is built, the first channel request fails
		// and the activity reports it with a toast.
		server.stop();
		Robolectric.buildActivity(SubscribeActivity.class, new Intent().putExtra("userId", "1001")).setup();
		waitFor(() -> "数据加载失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
