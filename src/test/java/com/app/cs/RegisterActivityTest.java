/*
 * Checks RegisterActivity's form rules one at a time, each case breaking a single field. Valid
 * input registers wangwu, and a direct login POST confirms the stored nickname. A second
 * registration with the taken name zhangsan must show the server's message as an alert title and
 * leave the screen open.
 */
package com.app.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.app.ServerTestCase;
import com.app.business.HttpUserInfoBusiness;
import com.app.cs.v2.R;
import com.app.entity.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends ServerTestCase {

	@Test
	public void checksFieldsRegistersNewUserAndShowsServerMessageForTakenName() throws Exception {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// wang5 has five characters against wangwu's six and the other fields are valid, so only
		// the username rule can fail.
		fill(activity, "wang5", "王五", "secret1", "secret1");
		assertEquals("用户名不能为空或者长度不符合规则", submit(activity));
		fill(activity, "wangwu", "", "secret1", "secret1");
		assertEquals("昵称不能为空", submit(activity));
		// short has five characters against secret1's seven; both entries match, so only the
		// length rule applies.
		fill(activity, "wangwu", "王五", "short", "short");
		assertEquals("密码不能为空或者长度不符合规则", submit(activity));
		fill(activity, "wangwu", "王五", "secret1", "secret2");
		assertEquals("两次密码输入不相同", submit(activity));

		fill(activity, "wangwu", "王五", "secret1", "secret1");
		// The toast returned here is ignored because success arrives after the network reply. The
		// wait on isFinishing covers that.
		submit(activity);
		waitFor(activity::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> p = new HashMap<String, String>();
		p.put("userName", "wangwu");
		p.put("password", "secret1");
		HttpUserInfoBusiness users = new HttpUserInfoBusiness();
		// A separate HttpUserInfoBusiness logs in with the new credentials to read the user back
		// as the server stored it.
		UserInfo u = users.parseLoginUserInfo(users.requestByPost("http://portal.example/msg/interface/login_do.jsp", p));
		assertEquals("王五", u.getUserName());

		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fill(again, "zhangsan", "张三", "secret1", "secret1");
		submit(again);
		waitFor(() -> "用户名“zhangsan”已被注册".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		// The taken name produces an alert only; the screen does not finish.
		assertFalse(again.isFinishing());
	}

	/**
	 * All four fields are set on every call, so no value carries over from the previous case.
	 */
	private static void fill(RegisterActivity a, String login, String name, String pwd1, String pwd2) {
		((EditText) a.findViewById(R.id.loginname)).setText(login);
		((EditText) a.findViewById(R.id.username)).setText(name);
		((EditText) a.findViewById(R.id.password1)).setText(pwd1);
		((EditText) a.findViewById(R.id.password2)).setText(pwd2);
	}

	/** taps 提交注册 and returns the latest toast */
	private static String submit(RegisterActivity a) {
		// The submit button is found by its visible text under the decor view.
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, "提交注册", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		// On a valid form this may return an older toast, since the request is still running when
		// it is read.
		return ShadowToast.getTextOfLatestToast();
	}
}
