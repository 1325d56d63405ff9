/*
 * Tests SearchActivity. A name search lists only titles containing it, and a search with no match
 * shows the empty hint. A double tap during a load still ends on one result list. An offline
 * search leaves the list in front and shows a no-network dialog.
 */
package com.app.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.*;

import com.app.ServerTestCase;
import com.app.cs.v2.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SearchActivityTest extends ServerTestCase {

	@Test
	public void nameFindsOnlyMatchingDocumentsAndNoMatchShowsEmptyHint() throws Exception {
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ViewSwitcher content = (ViewSwitcher) a.findViewById(R.id.viewSwitcherSearchContent);
		ListView list = (ListView) content.getChildAt(0);
		EditText name = (EditText) a.findViewById(R.id.searchSearchTextView);
		name.setText("改造");
		a.findViewById(R.id.searchSearchButton).performClick();
		// The wait needs both the list in front and an adapter set before the titles are read.
		waitFor(() -> content.getCurrentView() == list && list.getAdapter() != null);
		assertEquals(List.of("城区三条主干道改造完工", "老旧小区改造启动"), titles(list));

		name.setText("没有这样的标题");
		a.findViewById(R.id.searchSearchButton).performClick();
		// The list is already in front from the first search, so the wait also requires the titles
		// to be empty.
		waitFor(() -> content.getCurrentView() == list && titles(list).isEmpty());
		// the list's first own header is the empty hint
		TextView hint = (TextView) list.getAdapter().getView(1, null, list);
		assertEquals("暂无相关数据", hint.getText().toString());
		assertEquals(View.VISIBLE, hint.getVisibility());
	}

	@Test
	public void searchTappedDuringALoadOrOfflineLeavesTheProgressPage() throws Exception {
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ViewSwitcher content = (ViewSwitcher) a.findViewById(R.id.viewSwitcherSearchContent);
		ListView list = (ListView) content.getChildAt(0);
		((EditText) a.findViewById(R.id.searchSearchTextView)).setText("改造");
		a.findViewById(R.id.searchSearchButton).performClick();
		// The second tap lands while the first search is loading. settle() then lets any further
		// load finish, and the list must stay in front with the same two titles.
		a.findViewById(R.id.searchSearchButton).performClick();
		waitFor(() -> list.getAdapter() != null);
		settle();
		assertSame(list, content.getCurrentView());
		assertEquals(List.of("城区三条主干道改造完工", "老旧小区改造启动"), titles(list));

		offline();
		a.findViewById(R.id.searchSearchButton).performClick();
		settle();
		assertSame(list, content.getCurrentView());
		assertEquals("无网络连接，请检查网络设置", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * Reads titles from the wrapped adapter in adapter order, skipping headers and footers.
	 */
	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			out.add(((TextView) a.getView(i, null, list).findViewById(R.id.tv_title_news_top_item)).getText().toString());
		}
		return out;
	}
}
