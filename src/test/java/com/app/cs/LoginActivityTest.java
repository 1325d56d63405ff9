/*
 * Robolectric test of LoginActivity through one account's life. The form rejects a missing
 * password, and a wrong password fails with a toast and keeps the screen open. The right password
 * finishes with RESULT_OK after storing the user through SqliteAppInfoBusiness. A second screen
 * opened while logged in offers logout, which removes those same records.
 */
package com.app.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.app.ServerTestCase;
import com.app.business.SqliteAppInfoBusiness;
import com.app.cs.v2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ServerTestCase {

	@Test
	public void loginChecksFieldsAndPasswordStoresUserAndLogoutRemovesIt() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText account = (EditText) activity.findViewById(R.id.et_account);
		EditText password = (EditText) activity.findViewById(R.id.et_password);
		account.setText("zhangsan");
		activity.findViewById(R.id.loginSubmit).performClick();
		// This is checked with no wait, because the empty field is caught at once.
		assertEquals("账户或密码不能为空！", ShadowToast.getTextOfLatestToast());

		password.setText("wrong");
		activity.findViewById(R.id.loginSubmit).performClick();
		// A failed login shows a toast beginning 登陆失败 and leaves the screen open.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("登陆失败"));
		assertFalse(activity.isFinishing());

		password.setText("123456");
		activity.findViewById(R.id.loginSubmit).performClick();
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The stored user is read back through a fresh SqliteAppInfoBusiness: the id, the display
		// name and a state of "inner".
		SqliteAppInfoBusiness saib = new SqliteAppInfoBusiness(activity);
		assertEquals("1001", saib.getAppInfoByCode("currentUserId").getValue());
		assertEquals("张三", saib.getAppInfoByCode("currentUserName").getValue());
		assertEquals("inner", saib.getAppInfoByCode("currentState").getValue());

		// opened again while logged in, the screen offers only logout
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// While logged in, the account field shows the stored name in place of the account.
		assertEquals("已登陆(张三)", ((EditText) again.findViewById(R.id.et_account)).getText().toString());
		again.findViewById(R.id.loginOut).performClick();
		assertTrue(again.isFinishing());
		// Logout deletes all three records, so each lookup returns null.
		assertNull(saib.getAppInfoByCode("currentUserId"));
		assertNull(saib.getAppInfoByCode("currentUserName"));
		assertNull(saib.getAppInfoByCode("currentState"));
	}
}
