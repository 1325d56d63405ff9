/*
 * Robolectric tests of Goverment2ndListActivity, the sub-channel level reached from a channel row,
 * run against the backend that ServerTestCase serves. The first test follows one click path
 * through three screens. Each click's started Intent is taken from the shadow and used to build
 * the next activity, so intents are consumed in click order. Lists fill asynchronously, so each
 * check first waits with waitFor until the adapter is set. The second test checks that opening
 * offline still switches away from the progress page.
 */
package com.app.cs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.*;

import com.app.ServerTestCase;
import com.app.cs.v2.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class Goverment2ndListActivityTest extends ServerTestCase {

	@Test
	public void subChannelsOpenNextLevelOrDocumentListWhoseDocumentOpensItsPage() throws Exception {
		// extras as a type-"5" channel row gives them
		Intent start = new Intent(RuntimeEnvironment.getApplication(), Goverment2ndListActivity.class)
				.putExtra("code", "20").putExtra("id", "26").putExtra("name", "部门动态");
		Goverment2ndListActivity level = Robolectric.buildActivity(Goverment2ndListActivity.class, start).setup().get();
		ListView list = list(level, R.id.viewswitcher_goverment2);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("部门动态-子栏目", ((TextView) level.findViewById(R.id.tv_head)).getText().toString());
		// Data index 0 of the wrapped adapter is 教育局 and index 1 is 卫生健康. Clicks count the one
		// leading list row, which is why 卫生健康 is clicked at position 2 and 教育局 at position 1.
		assertEquals(List.of("教育局", "卫生健康"), texts(list, R.id.tv_title_item));

		// 卫生健康 is of type "5": the next level lists its own children
		list.performItemClick(null, 2, 0);
		// getNextStartedActivity removes the Intent it returns, so the later click on position 1
		// is read by the next call and not this one.
		Intent next = shadowOf(level).getNextStartedActivity();
		assertEquals(Goverment2ndListActivity.class.getName(), next.getComponent().getClassName());
		Goverment2ndListActivity lower = Robolectric.buildActivity(Goverment2ndListActivity.class, next).setup().get();
		ListView lowerList = list(lower, R.id.viewswitcher_goverment2);
		waitFor(() -> lowerList.getAdapter() != null);
		assertEquals(List.of("医院动态"), texts(lowerList, R.id.tv_title_item));

		// 教育局 opens the list of its documents
		list.performItemClick(null, 1, 0);
		Intent docsIntent = shadowOf(level).getNextStartedActivity();
		assertEquals(GovermentListActivity.class.getName(), docsIntent.getComponent().getClassName());
		GovermentListActivity docs = Robolectric.buildActivity(GovermentListActivity.class, docsIntent).setup().get();
		ListView docList = list(docs, R.id.viewswitcher_goverment_list);
		waitFor(() -> docList.getAdapter() != null);
		assertEquals(List.of("中考报名工作开始", "义务教育招生政策发布"), texts(docList, R.id.tv_title_serviceBJCX));
		// refresh row and empty-hint row come first
		docList.performItemClick(null, 3, 0);
		// Position 3 is data index 1 after the two leading rows, so the second document must open
		// with documentId 362 in its url extra.
		Intent page = shadowOf(docs).getNextStartedActivity();
		assertEquals(DocumentContentActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://portal.example/msg/interface/documenttmp_detail_do4app.jsp?documentId=362",
				page.getStringExtra("url"));
	}

	@Test
	public void offlineOpenLeavesTheProgressPage() throws Exception {
		// Only the id extra is given; the code and name extras of the first test are left out.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), Goverment2ndListActivity.class).putExtra("id", "26");
		offline();
		Goverment2ndListActivity level = Robolectric.buildActivity(Goverment2ndListActivity.class, start).setup().get();
		settle();
		// Displayed child 0 is the list, so the screen has left the progress child even though
		// nothing could load.
		assertEquals(0, ((ViewSwitcher) level.findViewById(R.id.viewswitcher_goverment2)).getDisplayedChild());
	}

	/**
	 * Child 0 of the given ViewSwitcher is the ListView; the other child is the progress page the
	 * tests expect to be left.
	 */
	private static ListView list(Activity a, int switcher) {
		return (ListView) ((ViewSwitcher) a.findViewById(switcher)).getChildAt(0);
	}

	/**
	 * Reads one TextView per data row. Unwrapping HeaderViewListAdapter drops header and footer
	 * rows, and each row is inflated anew with a null convertView, so nothing depends on what is
	 * on screen.
	 */
	private static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			out.add(((TextView) a.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return out;
	}
}
