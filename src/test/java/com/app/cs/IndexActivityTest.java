/*
 * Robolectric tests of IndexActivity, the tabbed home screen whose tabs are NewsFragment pages of
 * a ViewPager. Each tab has its own channel list, more button and optional photo header. The
 * helpers reach a tab's fragment by the tag FragmentPagerAdapter gives it, then its ListView, then
 * the adapter without header and footer rows. docs returns -1 until all of these exist, so waitFor
 * conditions such as docs == 3 stay false while a tab is still loading. answering swaps the
 * backend for a local HttpServer whose reply and timing a test controls, used for bad channel
 * answers and for destroying the screen mid-load.
 */
package com.app.cs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.app.ServerTestCase;
import com.app.config.HttpRequestUrlConfig;
import com.app.config.NewsFragment;
import com.app.cs.v2.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class IndexActivityTest extends ServerTestCase {

	@Test
	public void homeChannelsTheirDocumentsMorePagesAndPhotoHeader() throws Exception {
		new Instrumentation().setInTouchMode(true);
		IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// Tab 0 has 3 documents and tab 1 a full page of 12; both tabs exist after setup, so both
		// are waited for.
		waitFor(() -> docs(a, 0) == 3 && docs(a, 1) == 12);
		// The tab strip is child 0 of the tabs view, with one TextView per channel.
		ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0);
		String[] names = { "政务公开", "要闻", "通知公告", "便民信息" };
		assertEquals(names.length, strip.getChildCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) strip.getChildAt(i)).getText().toString());
		}
		assertEquals("关于公开征求意见的公告", title(a, 0, 0));
		// Tab 0 fits on one page, so its more button is hidden.
		assertEquals(View.GONE, more(a, 0).getVisibility());

		// 要闻 has 14 documents: 12 on page 1, the button brings page 2
		View more = more(a, 1);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		waitFor(() -> docs(a, 1) == 14);
		assertEquals("五一假期旅游市场平稳有序", title(a, 1, 13));
		// a refresh brings page 1 back, and the button then asks for page 2 again
		pullToRefresh(list(a, 1));
		waitFor(() -> docs(a, 1) == 12);
		more(a, 1).performClick();
		waitFor(() -> docs(a, 1) == 14);

		// the photo header opens the picture news of the documents with pictures
		fragmentView(a, 1).findViewById(R.id.news_photos).performClick();
		Intent photos = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoNewActivity.class.getName(), photos.getComponent().getClassName());
		PhotoNewActivity p = Robolectric.buildActivity(PhotoNewActivity.class, photos).setup().get();
		settle();
		TextView name = (TextView) p.findViewById(R.id.text_photo_browsing_title);
		TextView page = (TextView) p.findViewById(R.id.text_photo_browsing_page);
		assertEquals("城区三条主干道改造完工", name.getText().toString());
		assertEquals("1/2", page.getText().toString());
		((ViewPager) p.findViewById(R.id.viewer)).setCurrentItem(1);
		settle();
		assertEquals("春季招聘会提供岗位三千个", name.getText().toString());
		assertEquals("2/2", page.getText().toString());

		// a carousel entry opens its document
		((NewsFragment) fragment(a, 1)).eventClick("302");
		// The url extra is DOCUMENT_CONTENT with the given id as the documentId query parameter.
		assertEquals(HttpRequestUrlConfig.DOCUMENT_CONTENT + "?documentId=302",
				shadowOf(a).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void offlineNewsListComesFromCache() throws Exception {
		IndexActivity online = Robolectric.buildActivity(IndexActivity.class).setup().get();
		waitFor(() -> docs(online, 0) == 3 && docs(online, 1) == 12);
		// a second page loaded online does not take the first page's place offline
		more(online, 1).performClick();
		waitFor(() -> docs(online, 1) == 14);
		offline();
		IndexActivity offline = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// Offline, tab 1 shows the 12 rows of page 1, so its cache still holds page 1 and not the
		// 14 rows on screen when the network went away.
		waitFor(() -> docs(offline, 0) == 3 && docs(offline, 1) == 12);
		assertEquals("二〇二四年政府工作报告", title(offline, 0, 1));
	}

	@Test
	public void offlineTabWithNothingCachedShowsNoDataText() throws Exception {
		offline();
		IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// docs is 0, not -1: the adapter exists but holds no rows.
		waitFor(() -> docs(a, 0) == 0);
		// the last row, after the hidden more button
		TextView hint = (TextView) more(a, 0);
		assertEquals("暂时没有数据", hint.getText().toString());
		assertEquals(View.VISIBLE, hint.getVisibility());
	}

	@Test
	public void badOrEmptyChannelAnswersAreFetchedAgain() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// A one-element array lets the test change the answer after the server's handler has
		// captured it.
		String[] answer = { "<html>维护中</html>" };
		// A completed gate means every request is answered at once.
		HttpServer bad = answering(answer, CompletableFuture.completedFuture(null));
		IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// the retry gets no channels: they are asked for again, until the backend has them
		answer[0] = "{\"success\":true,\"result\":[]}";
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// Restoring the real port lets the repeated channel request reach the backend, where tab 0
		// fills with its 3 documents.
		System.setProperty("http.proxyPort", port);
		waitFor(() -> docs(a, 0) == 3);
		bad.stop(0);
	}

	@Test
	public void leavingWhileATabLoadsTouchesNoDeadView() throws Exception {
		new Instrumentation().setInTouchMode(true);
		ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class).setup();
		waitFor(() -> docs(c.get(), 0) == 3 && docs(c.get(), 1) == 12);
		// The held server takes the refresh request but answers only once the gate completes,
		// after the activity is destroyed. The reply then arrives for views that are gone, and the
		// test passes if handling it throws nothing.
		CompletableFuture<Void> gate = new CompletableFuture<Void>();
		HttpServer held = answering(new String[] { "{\"success\":true,\"result\":[]}" }, gate);
		pullToRefresh(list(c.get(), 0));
		c.pause().stop().destroy();
		gate.complete(null);
		settle();
		held.stop(0);
	}

	/** Points the app at a backend that answers every request with answer[0] once gate completes. */
	private static HttpServer answering(String[] answer, CompletableFuture<?> gate) throws Exception {
		// Port 0 asks for any free port on the loopback address; the chosen port is read back
		// through getAddress.
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		s.createContext("/", ex -> {
			// join blocks the server's handler thread until the gate completes.
			gate.join();
			byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
			// The length is the UTF-8 byte count, which differs from the character count for
			// Chinese text.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		s.start();
		System.setProperty("http.proxyPort", String.valueOf(s.getAddress().getPort()));
		return s;
	}



	/**
	 * FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id and the
	 * position, so this finds a tab's fragment without holding the adapter. It returns null if
	 * that fragment has not been created.
	 */
	private static android.support.v4.app.Fragment fragment(IndexActivity a, int tab) {
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
	}

	private static View fragmentView(IndexActivity a, int tab) {
		android.support.v4.app.Fragment f = fragment(a, tab);
		return f == null ? null : f.getView();
	}

	private static ListView list(IndexActivity a, int tab) {
		View v = fragmentView(a, tab);
		return v == null ? null : (ListView) ((ViewSwitcher) v.findViewById(R.id.viewswitcher_index)).getChildAt(0);
	}

	private static ListAdapter docAdapter(IndexActivity a, int tab) {
		ListView l = list(a, tab);
		return l == null || l.getAdapter() == null ? null
				: ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
	}

	private static int docs(IndexActivity a, int tab) {
		ListAdapter d = docAdapter(a, tab);
		return d == null ? -1 : d.getCount();
	}

	private static String title(IndexActivity a, int tab, int row) {
		View v = docAdapter(a, tab).getView(row, null, list(a, tab));
		return ((TextView) v.findViewById(R.id.tv_title_news_top_item)).getText().toString();
	}

	/**
	 * Returns the last row of the full adapter, which is the more button, or the no-data hint on
	 * an empty offline tab.
	 */
	private static View more(IndexActivity a, int tab) {
		ListView l = list(a, tab);
		return l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
	}
}
