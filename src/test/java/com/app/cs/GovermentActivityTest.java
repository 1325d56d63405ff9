/*
 * Robolectric tests of the government home grid and of ChannelDocumentListActivity, the
 * per-channel document list it opens, run against the ServerTestCase backend. The grid's image
 * button starts the channel with its code under the "id" extra and its name under "cannel". The
 * channel list carries a refresh row, an empty-hint row and a picture carousel ahead of its
 * documents, and a more button as its last row whose hint holds the page last loaded. The tests
 * also cover paging failures with retry, the carousel stopping once the screen is destroyed, and
 * offline fallbacks to the ACache entries that the home tabs write.
 */
package com.app.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.*;

import app.cs.simplecache.ACache;

import com.app.ServerTestCase;
import com.app.cs.v2.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GovermentActivityTest extends ServerTestCase {
	@Test
	public void channelGridOpensChannelWhoseCarouselAndDocumentsComeFromIt() throws Exception {
		GovermentActivity gov = Robolectric.buildActivity(GovermentActivity.class).setup().get();
		TableLayout grid = (TableLayout) gov.findViewById(R.id.indexTableLayout);
		ListView hot = (ListView) ((ViewSwitcher) gov.findViewById(R.id.viewswitcher_index)).getChildAt(0);
		// The grid and the hot list load asynchronously, so the wait covers both before anything
		// is checked.
		waitFor(() -> grid.getChildCount() > 0 && hot.getAdapter() != null);
		assertEquals(1, grid.getChildCount());
		TableRow row = (TableRow) grid.getChildAt(0);
		// The grid has one row of four cells; cell 1 is the 要闻 channel whose button is clicked
		// below.
		assertEquals(4, row.getChildCount());
		assertEquals("要闻", ((TextView) row.getChildAt(1).findViewById(R.id.indexHeaderTextView)).getText().toString());
		assertEquals(List.of("关于公开征求意见的公告", "二〇二四年政府工作报告", "财政预算执行情况公开"), titles(hot));

		row.getChildAt(1).findViewById(R.id.indexHeaderImageButton).performClick();
		Intent open = shadowOf(gov).getNextStartedActivity();
		assertEquals(ChannelDocumentListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getStringExtra("id"));
		assertEquals("要闻", open.getStringExtra("cannel"));

		ChannelDocumentListActivity channel = Robolectric.buildActivity(ChannelDocumentListActivity.class, open).setup().get();
		ListView list = channelList(channel);
		waitFor(() -> list.getAdapter() != null);
		// A channel page holds 12 documents; channel "2" has 14, so page 2 adds two.
		assertEquals(12, titles(list).size());
		assertEquals("城区三条主干道改造完工", titles(list).get(0));
		// the carousel: one page and one dot per document of the channel with pictures
		ViewPager pager = (ViewPager) list.findViewById(R.id.publicviewPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) list.findViewById(R.id.public_mainlayout)).getChildCount());
		assertEquals("城区三条主干道改造完工", ((TextView) list.findViewById(R.id.publicTest)).getText().toString());
		// refresh row, empty-hint row and carousel come before the documents
		list.performItemClick(null, 4, 0);
		assertEquals("http://portal.example/msg/interface/documenttmp_detail_do4app.jsp?documentId=302",
				shadowOf(channel).getNextStartedActivity().getStringExtra("url"));
		// the carousel row itself opens no document
		list.performItemClick(null, 2, 0);
		// A click on the carousel row starts nothing, so the shadow has no Intent to return.
		assertNull(shadowOf(channel).getNextStartedActivity());
	}

	@Test
	public void leavingTheChannelStopsItsCarousel() throws Exception {
		ActivityController<ChannelDocumentListActivity> c = openChannel("2");
		ListView list = channelList(c.get());
		waitFor(() -> list.getAdapter() != null);
		// Destroying the activity must stop whatever turns the carousel.
		c.pause().stop().destroy();
		TextView text = (TextView) list.findViewById(R.id.publicTest);
		String shown = text.getText().toString();
		// while the screen is open, the carousel turns every 2 s
		for (int i = 0; i < 5; i++) {
			settle();
			assertEquals(shown, text.getText().toString());
		}
	}

	@Test
	public void failedPageOffersRetryThatRepeatsItAndEmptyPageKeepsCounter() throws Exception {
		new Instrumentation().setInTouchMode(true);
		ListView list = channelList(openChannel("2").get());
		waitFor(() -> list.getAdapter() != null);
		// The more button is the last row of the header-wrapped adapter, which counts header and
		// footer rows.
		Button more = (Button) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// The real proxy port is kept so it can be put back before the retry.
		String port = System.getProperty("http.proxyPort");
		// a closed port: the request fails
		System.setProperty("http.proxyPort", "1");
		more.performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络连接失败", shadowOf(dialog).getMessage().toString());
		// The port is restored before the positive button is pressed, so the retry reaches the
		// backend.
		System.setProperty("http.proxyPort", port);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the retry asks for page 2 again
		waitFor(() -> titles(list).size() == 14);
		assertEquals("五一假期旅游市场平稳有序", titles(list).get(13));
		// After one successful page 2, the button's hint reads "2", the page last loaded.
		assertEquals("2", more.getHint().toString());
		// page 3 is empty: the counter stays
		more.performClick();
		waitFor(() -> "没有更多的数据加载了".equals(ShadowToast.getTextOfLatestToast()));
		// An empty page 3 only shows a toast; the hint stays "2" and the list keeps its 14 rows.
		assertEquals("2", more.getHint().toString());
		assertEquals(14, titles(list).size());
		// a refresh brings page 1 back, and the button then asks for page 2 again
		pullToRefresh(list);
		waitFor(() -> titles(list).size() == 12);
		more.performClick();
		waitFor(() -> titles(list).size() == 14);
	}

	@Test
	public void offlineChannelShowsTheListTheNewsTabCached() throws Exception {
		// the home screen's first tab (channel "1") caches its list online
		Robolectric.buildActivity(IndexActivity.class).setup();
		// IndexActivity stores the first tab's list under the ACache key "News1", which channel
		// "1" reads when offline.
		waitFor(() -> ACache.get(RuntimeEnvironment.getApplication()).getAsString("News1") != null);
		offline();
		// Stopping the server as well ensures the rows below can come only from the cache.
		server.stop();
		ListView list = channelList(openChannel("1").get());
		settle();
		assertEquals(List.of("关于公开征求意见的公告", "二〇二四年政府工作报告", "财政预算执行情况公开"), titles(list));
		// a channel with nothing cached leaves the progress page for its empty list
		ChannelDocumentListActivity none = openChannel("3").get();
		settle();
		// With nothing cached for channel "3", the switcher still shows the list and not the
		// progress page.
		assertSame(channelList(none), ((ViewSwitcher) none.findViewById(R.id.viewswitcher_channel_document_list)).getCurrentView());
	}

	@Test
	public void offlineFirstOpenOffersRetryThatLoadsTheFirstPage() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// offline() returns the network info that was active, which is restored before the retry
		// so it can load.
		NetworkInfo online = offline();
		GovermentActivity gov = Robolectric.buildActivity(GovermentActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络连接失败", shadowOf(dialog).getMessage().toString());
		shadowOf(cm).setActiveNetworkInfo(online);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ViewSwitcher switcher = (ViewSwitcher) gov.findViewById(R.id.viewswitcher_index);
		ListView hot = (ListView) switcher.getChildAt(0);
		waitFor(() -> hot.getAdapter() != null);
		// the retry asks for the same first page of typeId "1" as the first load
		assertEquals(List.of("关于公开征求意见的公告", "二〇二四年政府工作报告", "财政预算执行情况公开"), titles(hot));
		// Child 0 is the list, so the switcher has left the progress page after the retry.
		assertEquals(0, switcher.getDisplayedChild());
	}

	/**
	 * Builds and sets up a channel screen for the given code with a fixed channel name. Callers
	 * keep the controller so they can drive the lifecycle.
	 */
	private static ActivityController<ChannelDocumentListActivity> openChannel(String code) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelDocumentListActivity.class);
		return Robolectric.buildActivity(ChannelDocumentListActivity.class, intent.putExtra("id", code).putExtra("cannel", "栏目"))
				.setup();
	}


	private static ListView channelList(ChannelDocumentListActivity a) {
		return (ListView) ((ViewSwitcher) a.findViewById(R.id.viewswitcher_channel_document_list)).getChildAt(0);
	}

	/**
	 * Returns no titles while the adapter is still unset, so waitFor conditions on its size can be
	 * polled from the start. Otherwise it unwraps the header and footer rows and reads each
	 * document's title.
	 */
	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			out.add(((TextView) a.getView(i, null, list).findViewById(R.id.tv_title_news_top_item)).getText().toString());
		}
		return out;
	}
}
