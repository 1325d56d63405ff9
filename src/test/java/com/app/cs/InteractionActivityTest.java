/*
 * Robolectric tests of InteractionActivity and the screens it leads to. InteractionActivity shows
 * one type list for a user's own letters and one for public letters. follow moves from one screen
 * to the next by taking the started Intent off the shadow, so each click must be followed exactly
 * once and in order. Letter lists sit in a ViewSwitcher and are read only once it shows its list
 * child. Failures are checked through the message of the latest AlertDialog.
 */
package com.app.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.cs.simplecache.ACache;

import com.app.ServerTestCase;
import com.app.cs.v2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class InteractionActivityTest extends ServerTestCase {

	/** Starts the screen the activity just asked for, checking which one it is. */
	private static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// The Intent is removed from the shadow's queue, so a second call for the same click would
		// get the next Intent or null.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	private static String rowText(ListView list, int pos, int id) {
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	private static ListView letters(Activity a) throws Exception {
		ViewSwitcher vs = (ViewSwitcher) a.findViewById(R.id.viewswitcher);
		// Waits until the switcher shows the list rather than its other child.
		waitFor(() -> vs.getDisplayedChild() == 0);
		return (ListView) vs.getChildAt(0);
	}

	@Test
	public void myLettersNeedLoginPublicLettersAreOpenAndALetterShowsReplyAndPictures() throws Exception {
		InteractionActivity home = Robolectric.buildActivity(InteractionActivity.class).setup().get();
		ListView mine = (ListView) home.findViewById(R.id.email_type_list);
		ListView open = (ListView) home.findViewById(R.id.email_publish_list);
		waitFor(() -> mine.getAdapter() != null);
		// rowText reads rows from the full adapter, so positions include any header rows.
		assertEquals(3, mine.getAdapter().getCount());
		assertEquals("投诉", rowText(mine, 1, R.id.tv_title_item));
		assertEquals("咨询公开信息", rowText(open, 0, R.id.tv_title_item));

		// 我的信件: no user yet, so the login screen; log in as zhangsan there
		mine.performItemClick(null, 1, 0);
		// peek keeps a copy of the Intent while leaving it queued for follow, so the same list can
		// be opened again after login.
		Intent toList = shadowOf(home).peekNextStartedActivity();
		EmailListActivity noUser = follow(home, EmailListActivity.class);
		// With no current user, the list screen finishes at once and starts the login screen.
		assertTrue(noUser.isFinishing());
		LoginActivity login = follow(noUser, LoginActivity.class);
		((EditText) login.findViewById(R.id.et_account)).setText("zhangsan");
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.loginSubmit).performClick();
		waitFor(login::isFinishing);

		// Rebuilding from the saved Intent opens the 投诉 list now that a user is stored.
		EmailListActivity myList = Robolectric.buildActivity(EmailListActivity.class, toList).setup().get();
		assertEquals("投诉", ((TextView) myList.findViewById(R.id.tv_title)).getText().toString());
		ListView list = letters(myList);
		// own header, "暂无相关数据" row, letters, the more button
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("路灯损坏", rowText(list, 2, R.id.tv_title_serviceBJCX));

		// 公开信件 of 咨询: only lisi's open letter, not his closed one
		open.performItemClick(null, 0, 0);
		EmailPublishListActivity pub = follow(home, EmailPublishListActivity.class);
		assertEquals("咨询公开信息列表", ((TextView) pub.findViewById(R.id.tv_title)).getText().toString());
		list = letters(pub);
		// The public list has the same layout as the own list, with its one letter at position 2.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("公积金提取咨询", rowText(list, 2, R.id.tv_title_serviceBJCX));
		list.performItemClick(null, 2, 0);
		EmailContentActivity letter = follow(pub, EmailContentActivity.class);
		assertEquals("可以，请携带租房合同到公积金中心办理。",
				((TextView) letter.findViewById(R.id.tv_reply)).getText().toString());
		TableLayout pics = (TableLayout) letter.findViewById(R.id.report_pic);
		// Pictures are added after they load, so the table is waited on before its first cell is
		// read.
		waitFor(() -> pics.getChildCount() > 0);
		View cell = ((TableRow) pics.getChildAt(0)).getChildAt(0);
		assertNotNull(((BitmapDrawable) ((ImageView) cell.findViewById(R.id.imageView)).getDrawable()).getBitmap());
		cell.performClick();
		// Tapping a picture starts a screen for result with the picture's address under "path".
		assertEquals("http://portal.example/synchronizationDataAttach/images/green.png",
				shadowOf(letter).getNextStartedActivityForResult().intent.getStringExtra("path"));

		// a letter not yet answered
		mine.performItemClick(null, 2, 0);
		EmailListActivity suggestions = follow(home, EmailListActivity.class);
		// Position 2 is again the first letter, as in the other lists.
		letters(suggestions).performItemClick(null, 2, 0);
		letter = follow(suggestions, EmailContentActivity.class);
		assertEquals("正在处理中,请耐心等待回复...", ((TextView) letter.findViewById(R.id.tv_reply)).getText().toString());
	}

	@Test
	public void offlineTheLetterTypesComeFromTheCacheOfTheLastLoad() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// offline() hands back the active network info, restored below so the screen can load once
		// online.
		NetworkInfo online = offline();
		// nothing cached yet: the error dialog offers a retry
		InteractionActivity a = Robolectric.buildActivity(InteractionActivity.class).setup().get();
		settle();
		// There is no waitFor: with nothing cached, the dialog is already up after settle.
		assertEquals("网络连接失败", latestDialogMessage());

		shadowOf(cm).setActiveNetworkInfo(online);
		a = Robolectric.buildActivity(InteractionActivity.class).setup().get();
		ListView first = (ListView) a.findViewById(R.id.email_type_list);
		waitFor(() -> first.getAdapter() != null);

		// The online load above has cached the type lists; stopping the server as well leaves the
		// cache as the only source.
		offline();
		server.stop();
		a = Robolectric.buildActivity(InteractionActivity.class).setup().get();
		settle();
		ListView cached = (ListView) a.findViewById(R.id.email_publish_list);
		assertEquals(0, ((ViewSwitcher) a.findViewById(R.id.viewswitcher)).getDisplayedChild());
		// The cached public list has three rows, with 建议公开信息 at position 2.
		assertEquals(3, cached.getAdapter().getCount());
		assertEquals("建议公开信息", rowText(cached, 2, R.id.tv_title_item));
	}

	private static String latestDialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog has been shown, so it can be polled; String.valueOf turns
		// the CharSequence message into a String.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	@Test
	public void failedLoadsSaySoAndOfflinePublicLettersShowNoData() throws Exception {
		// online, but the server does not answer
		server.stop();
		Robolectric.buildActivity(InteractionActivity.class).setup();
		waitFor(() -> "网络连接失败".equals(latestDialogMessage()));
		// a picture of a letter that cannot be fetched
		Intent photo = new Intent().putExtra("path", "http://portal.example/synchronizationDataAttach/images/green.png")
				.putExtra("isSubmitPhoto", false);
		// reset clears the latest dialog, so the wait below sees only one raised by the photo
		// screen.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(ReportPhotoActivity.class, photo).setup();
		waitFor(() -> "网络连接失败".equals(latestDialogMessage()));

		offline();
		// offline, with a cached answer that is not a type list
		ACache.get(RuntimeEnvironment.getApplication()).put("emaillist", "<html>系统维护中</html>");
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(InteractionActivity.class).setup();
		// This is asserted without waiting, since the cached answer is handled during setup.
		assertEquals("网络连接失败", latestDialogMessage());

		Intent types = new Intent().putExtra("typeId", "2").putExtra("typeName", "咨询");
		EmailPublishListActivity pub = Robolectric.buildActivity(EmailPublishListActivity.class, types).setup().get();
		settle();
		// The public list still leaves the progress page, and its doc_connection2 view is shown
		// for the missing data.
		assertEquals(0, ((ViewSwitcher) pub.findViewById(R.id.viewswitcher)).getDisplayedChild());
		assertEquals(View.VISIBLE, pub.findViewById(R.id.doc_connection2).getVisibility());
	}
}
