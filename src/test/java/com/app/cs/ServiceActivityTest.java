/*
 * Checks ServiceActivity's service list: row 1 opens ServiceBJCXActivity, and row 2 opens
 * DocumentContentActivity with the service's address as the url extra.
 */
package com.app.cs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.app.ServerTestCase;
import com.app.cs.v2.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ServiceActivityTest extends ServerTestCase {

	@Test
	public void caseQueryOpensItsScreenAndWebServiceItsAddress() throws Exception {
		ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class).setup().get();
		ViewSwitcher switcher = (ViewSwitcher) activity.findViewById(R.id.viewswitcher_service);
		ListView list = (ListView) switcher.getChildAt(0);
		// row 0 is the list's own refresh header
		list.performItemClick(null, 1, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ServiceBJCXActivity.class.getName(), next.getComponent().getClassName());
		// The first launch was already taken from the queue, so only the second click's intent is
		// read here.
		list.performItemClick(null, 2, 0);
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DocumentContentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://www.insurance.example/", next.getStringExtra("url"));
	}
}
