/*
 * Robolectric test that GovermentListActivity, the document list of a department code, still
 * leaves its progress page when opened offline and shows its empty-hint row.
 */
package com.app.cs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.*;

import com.app.ServerTestCase;
import com.app.cs.v2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GovermentListActivityTest extends ServerTestCase {

	@Test
	public void offlineOpenLeavesTheProgressPageForTheEmptyHint() throws Exception {
		offline();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GovermentListActivity.class).putExtra("code", "2");
		GovermentListActivity docs = Robolectric.buildActivity(GovermentListActivity.class, intent).setup().get();
		settle();
		assertEquals(0, ((ViewSwitcher) docs.findViewById(R.id.viewswitcher_goverment_list)).getDisplayedChild());
		// Position 1 of the full adapter is the empty-hint row, after the refresh row at position
		// 0.
		assertEquals("暂无相关数据", ((TextView) list(docs).getAdapter().getView(1, null, list(docs))).getText().toString());
	}

	/**
	 * Child 0 of the switcher is the document ListView.
	 */
	private static ListView list(GovermentListActivity a) {
		return (ListView) ((ViewSwitcher) a.findViewById(R.id.viewswitcher_goverment_list)).getChildAt(0);
	}
}
