package com.app.cs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.app.ServerTestCase;
import com.app.cs.v2.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class IndexActivityTest extends ServerTestCase {

	@Test
	public void homeChannelsTheirDocumentsMorePagesAndPhotoHeader() throws Exception {
		IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
		waitFor(() -> docs(a, 0) == 3 && docs(a, 1) == 12);
		ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0);
		String[] names = { "政务公开", "要闻", "通知公告", "便民信息" };
		assertEquals(names.length, strip.getChildCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) strip.getChildAt(i)).getText().toString());
		}
		assertEquals("关于公开征求意见的公告", title(a, 0, 0));
		assertEquals(View.GONE, more(a, 0).getVisibility());

		// 要闻 has 14 documents: 12 on page 1, the button brings page 2
		View more = more(a, 1);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		waitFor(() -> docs(a, 1) == 14);
		assertEquals("五一假期旅游市场平稳有序", title(a, 1, 13));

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
	}

	@Test
	public void offlineNewsListComesFromCache() throws Exception {
		IndexActivity online = Robolectric.buildActivity(IndexActivity.class).setup().get();
		waitFor(() -> docs(online, 0) == 3);
		ConnectivityManager cm = (ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		IndexActivity offline = Robolectric.buildActivity(IndexActivity.class).setup().get();
		waitFor(() -> docs(offline, 0) == 3);
		assertEquals("二〇二四年政府工作报告", title(offline, 0, 1));
	}

	private static View fragmentView(IndexActivity a, int tab) {
		android.support.v4.app.Fragment f = a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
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

	private static View more(IndexActivity a, int tab) {
		ListView l = list(a, tab);
		return l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
	}
}
