/*
 * Tests PhotoActivity's album list. Three albums load with titles and picture counts. An album
 * with pictures opens PhotoBrowsingActivity at page 1 of its count, while an empty album shows a
 * toast and opens nothing. A reused row must reset its image to the no_photo placeholder. Offline,
 * albums come from what an earlier online load cached, and with no cache the switcher stays on
 * child 0.
 */
package com.app.cs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.app.ServerTestCase;
import com.app.cs.v2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PhotoActivityTest extends ServerTestCase {

	@Test
	public void albumsShowPictureCountsAndOpenTheBrowser() throws Exception {
		PhotoActivity a = Robolectric.buildActivity(PhotoActivity.class).setup().get();
		ListView list = albums(a);
		// rows() gives -1 until an adapter exists, so this wait also covers the adapter being set.
		waitFor(() -> rows(list) == 3);
		assertRow(list, 1, "城市夜景", "3");
		assertRow(list, 2, "春日花海", "2");

		// row 0 is the list's own refresh header
		list.performItemClick(null, 1, 0);
		Intent browse = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoBrowsingActivity.class.getName(), browse.getComponent().getClassName());
		PhotoBrowsingActivity b = Robolectric.buildActivity(PhotoBrowsingActivity.class, browse).setup().get();
		settle();
		assertEquals("城市夜景", ((TextView) b.findViewById(R.id.text_photo_browsing_title)).getText().toString());
		// "1/3" is the first of three pictures, matching the count 3 shown on row 1.
		assertEquals("1/3", ((TextView) b.findViewById(R.id.text_photo_browsing_page)).getText().toString());

		// an album without pictures opens nothing
		list.performItemClick(null, 3, 0);
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		assertEquals("没有更多的图片了", ShadowToast.getTextOfLatestToast());

		// a row reused for the album without pictures shows the placeholder
		View row = list.getAdapter().getView(1, null, list);
		// The row built for position 1, which has a picture, is passed as convertView for position
		// 3. A picture left over from the first album would fail the check.
		list.getAdapter().getView(3, row, list);
		assertEquals(R.drawable.no_photo, shadowOf(((ImageView) row.findViewById(R.id.photo_img)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void offlineAlbumsComeFromCache() throws Exception {
		PhotoActivity online = Robolectric.buildActivity(PhotoActivity.class).setup().get();
		waitFor(() -> rows(albums(online)) == 3);
		// page 2 is empty, and the first page stays cached
		ListView onlineList = albums(online);
		// The last adapter position is the more button. Clicking it asks for page 2, which the
		// toast reports as empty.
		onlineList.getAdapter().getView(onlineList.getAdapter().getCount() - 1, null, onlineList).performClick();
		waitFor(() -> "没有更多的数据加载了".equals(ShadowToast.getTextOfLatestToast()));
		// The first page has already loaded online, so the new offline activity can only fill its
		// rows from the cache.
		offline();
		PhotoActivity offline = Robolectric.buildActivity(PhotoActivity.class).setup().get();
		ListView list = albums(offline);
		waitFor(() -> rows(list) == 3);
		assertRow(list, 2, "春日花海", "2");
	}

	@Test
	public void offlineWithoutCacheLeavesTheProgressPage() throws Exception {
		offline();
		PhotoActivity offline = Robolectric.buildActivity(PhotoActivity.class).setup().get();
		settle();
		assertEquals(0, ((ViewSwitcher) offline.findViewById(R.id.viewswitcher_tab_picture)).getDisplayedChild());
	}

	private static ListView albums(PhotoActivity a) {
		return (ListView) ((ViewSwitcher) a.findViewById(R.id.viewswitcher_tab_picture)).getChildAt(0);
	}

	/** album rows, without the refresh header and the more button */
	private static int rows(ListView list) {
		// Subtracts the refresh header and the more button: 5 adapter rows give 3 albums. It
		// returns -1 while there is no adapter, which never equals a positive target.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - 2;
	}

	private static void assertRow(ListView list, int position, String title, String count) {
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(title, ((TextView) row.findViewById(R.id.photo_title)).getText().toString());
		assertEquals(count, ((TextView) row.findViewById(R.id.photo_num)).getText().toString());
	}
}
