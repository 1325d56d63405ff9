/*
 * Checks how the business parsers treat answers that report failure, carry an empty result list,
 * or carry an empty result string. Most list parsers answer null for both failed and empty
 * replies, while the comment parsers give an empty list or a count of "0". The second test checks
 * how SqliteAppInfoBusiness decides isInner from the stored currentState row.
 */
package com.app.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.app.entity.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
	/**
	 * FAIL reports success false. EMPTY succeeds with an empty result array. BLANK succeeds with
	 * result set to an empty string and no count at all.
	 */
	private static final String FAIL = "{\"success\":false,\"allCount\":\"0\",\"message\":\"x\"}";
	private static final String EMPTY = "{\"success\":true,\"allCount\":\"0\",\"result\":[]}";
	private static final String BLANK = "{\"success\":true,\"result\":\"\"}";

	@Test
	public void failedAndEmptyAnswersGiveNullOrZero() throws Exception {
		HttpCommentBusiness comments = new HttpCommentBusiness();
		HttpEmailBusiness email = new HttpEmailBusiness();
		HttpNoticeBusiness notices = new HttpNoticeBusiness();
		for (String d : new String[] { FAIL, EMPTY }) {
			assertNull(new HttpChannelBusiness().parseChannelList(d));
			assertNull(new HttpDocumentBusiness().parseDocumentList(d));
			assertNull(email.parseEmailTypeList(d));
			assertNull(email.parseEmailList(d));
			assertNull(notices.parseNoticeType(d));
			assertNull(notices.parseNoticeList(d));
			assertNull(new HttpResearchBusiness().parseResearchList(d));
		}
		assertNull(comments.parseCommentList(FAIL));
		// Unlike the other list parsers, an empty successful comment list gives an empty list
		// rather than null.
		assertTrue(comments.parseCommentList(EMPTY).isEmpty());
		assertNull(comments.parseNumber(FAIL));
		assertEquals("0", comments.parseNumber(BLANK));
		assertNull(comments.parseAdd(FAIL));
		assertEquals("0", comments.parseAdd(BLANK));
		assertNull(new HttpDocumentBusiness().parseDocument(FAIL));
		assertNull(email.parseEmailMessage(FAIL));
		assertNull(email.parseEmailImagePath(FAIL));
		// A path entry with no matching smallPath entry yields no image at all.
		assertTrue(email.parseEmailImagePath("{\"success\":true,\"path\":[\"a\"],\"smallPath\":[]}").isEmpty());
		assertNull(notices.parseNotice(FAIL));
		// A failed answer counts as 0 notices even though result holds a number.
		assertEquals(0, notices.parseNoticeCount("{\"success\":false,\"result\":5}"));
		// A bare empty array, without the usual envelope, gives null.
		assertNull(new HttpServiceBusiness().parseServiceBJCXList("[]"));
		assertNull(new HttpUserInfoBusiness().parseLoginUserInfo(FAIL));
	}

	@Test
	public void onlyStateInnerIsInner() {
		SqliteAppInfoBusiness saib = new SqliteAppInfoBusiness(RuntimeEnvironment.getApplication());
		assertFalse(saib.isInner());
		store(saib, "outer");
		assertFalse(saib.isInner());
		// The row is removed before the next store, so only one currentState row exists when
		// isInner is checked.
		saib.removeAppInfoByCode("currentState");
		store(saib, "inner");
		assertTrue(saib.isInner());
	}

	/**
	 * Each call inserts a new AppInfo row and uses the state text as its id, so "outer" and
	 * "inner" get different ids.
	 */
	private static void store(SqliteAppInfoBusiness saib, String state) {
		AppInfo a = new AppInfo();
		a.setId(state);
		a.setCode("currentState");
		a.setValue(state);
		saib.insertAppInfo(a);
	}
}
