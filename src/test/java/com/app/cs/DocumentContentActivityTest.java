/*
 * Opens DocumentContentActivity with a url extra and checks that links load inside its own
 * WebView. It also checks that both the title-bar back button and the back key step back through
 * the WebView history, and that the screen closes only when no history is left.
 */
package com.app.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.app.ServerTestCase;
import com.app.config.HttpRequestUrlConfig;
import com.app.cs.v2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class DocumentContentActivityTest extends ServerTestCase {

	@Test
	public void loadsItsAddressAndBackWalksHistoryBeforeClosing() throws Exception {
		String first = HttpRequestUrlConfig.DOCUMENT_CONTENT + "?documentId=301";
		String second = HttpRequestUrlConfig.DOCUMENT_CONTENT + "?documentId=302";
		Intent intent = new Intent().putExtra("url", first);
		DocumentContentActivity a = Robolectric.buildActivity(DocumentContentActivity.class, intent).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(first, shadow.getLastLoadedUrl());

		// a link in the page opens in the same view
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, second));
		assertEquals(second, shadow.getLastLoadedUrl());
		// Three history entries leave the current page at the third one, two steps from the start.
		shadow.pushEntryToHistory(first);
		shadow.pushEntryToHistory(second);
		shadow.pushEntryToHistory(first + "#comments");

		// the title-bar button and the back key both step back while there is history
		a.findViewById(R.id.btn_webview_back).performClick();
		// The back key is consumed while a step back is still possible, so the activity stays
		// open.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(2, shadow.getGoBackInvocations());
		assertFalse(a.isFinishing());
		// After two steps back the shadow is at its first entry with no history left, so this
		// click finishes the activity.
		a.findViewById(R.id.btn_webview_back).performClick();
		assertTrue(a.isFinishing());
	}
}
