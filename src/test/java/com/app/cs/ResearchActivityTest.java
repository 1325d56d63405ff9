/*
 * Tests ResearchActivity's survey list and ResearchDetailActivity's web view. The list holds two
 * surveys behind a header, and the second opens the detail for rid 502. The result button switches
 * the web view between the questionnaire and the results, and the toggle label changes once
 * onPageFinished is reported. Offline, the list stays on child 0 with the connection notice
 * visible and no rows.
 */
package com.app.cs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.app.ServerTestCase;
import com.app.cs.v2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class ResearchActivityTest extends ServerTestCase {
	/**
	 * Base of the interface URLs the detail screen loads; the expected URLs are built from it.
	 */
	private static final String IF = "http://survey.example/msg/interface/";

	@Test
	public void surveyOpensQuestionnaireAndToggleSwitchesToResults() throws Exception {
		ResearchActivity a = Robolectric.buildActivity(ResearchActivity.class).setup().get();
		ListView list = (ListView) ((ViewSwitcher) a.findViewById(R.id.viewswitcher_goverment)).getChildAt(0);
		waitFor(() -> list.getAdapter() != null);
		// The headers are unwrapped so the count covers only survey rows.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(2, rows.getCount());
		assertEquals("政务服务评价", ((TextView) rows.getView(1, null, list).findViewById(R.id.tv_title)).getText().toString());
		// With one header, adapter position 2 is wrapped row 1, the survey checked above.
		list.performItemClick(null, 2, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ResearchDetailActivity.class.getName(), open.getComponent().getClassName());

		ResearchDetailActivity detail = Robolectric.buildActivity(ResearchDetailActivity.class, open).setup().get();
		WebView web = (WebView) ((ViewSwitcher) detail.findViewById(R.id.viewSwitcherDocumentDetail)).getChildAt(0);
		ShadowWebView page = shadowOf(web);
		TextView toggle = (TextView) detail.findViewById(R.id.tv_result);
		assertEquals(IF + "research_detail_do_new.jsp?rid=502", page.getLastLoadedUrl());
		// as the web view reports a page loaded
		page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
		assertEquals("我想先看看结果", toggle.getText().toString());
		detail.findViewById(R.id.result).performClick();
		assertEquals(IF + "research_result.jsp?rid=502", page.getLastLoadedUrl());
		page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
		assertEquals("我想看看问卷", toggle.getText().toString());
		// A second click goes back to the questionnaire URL.
		detail.findViewById(R.id.result).performClick();
		assertEquals(IF + "research_detail_do_new.jsp?rid=502", page.getLastLoadedUrl());
		page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());

		// a link inside the questionnaire loads in place and the page stays in front
		page.getWebViewClient().shouldOverrideUrlLoading(web, IF + "research_submit.jsp?rid=502");
		page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
		assertEquals(0, ((ViewSwitcher) detail.findViewById(R.id.viewSwitcherDocumentDetail)).getDisplayedChild());
	}

	@Test
	public void offlineTheListLeavesTheProgressPageEmpty() throws Exception {
		offline();
		ResearchActivity a = Robolectric.buildActivity(ResearchActivity.class).setup().get();
		settle();
		ViewSwitcher switcher = (ViewSwitcher) a.findViewById(R.id.viewswitcher_goverment);
		assertEquals(0, switcher.getDisplayedChild());
		assertEquals(View.VISIBLE, a.findViewById(R.id.doc_connection2).getVisibility());
		assertEquals(0, ((HeaderViewListAdapter) ((ListView) switcher.getChildAt(0)).getAdapter()).getWrappedAdapter().getCount());
	}
}
