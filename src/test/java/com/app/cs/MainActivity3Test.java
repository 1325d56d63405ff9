/*
 * Drives MainActivity3 through one long scenario. Each bottom radio button must select a tab whose
 * content intent names the matching screen. The sliding menu's buttons must start the login, about
 * and search screens, and connectivity broadcasts must show and hide the connection bar. A current
 * user is then stored in the SQLite app info table, and a fresh MainActivity3 must start
 * NoticeService. Last, the first controller is destroyed and must stop reacting to broadcasts. The
 * order matters: the user is inserted only after the first activity has shown that no service was
 * started.
 */
package com.app.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.app.ServerTestCase;
import com.app.business.SqliteAppInfoBusiness;
import com.app.cs.v2.R;
import com.app.entity.AppInfo;
import com.app.gx.service.NoticeService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

public class MainActivity3Test extends ServerTestCase {

	@Test
	public void tabsMenuSearchNetworkBarAndNoticeService() throws Exception {
		// setup() runs create, start and resume, so the tab host, menu and receivers are live
		// before any click.
		ActivityController<MainActivity3> controller = Robolectric.buildActivity(MainActivity3.class).setup();
		MainActivity3 a = controller.get();
		// no stored user: no push service
		assertNull(shadowOf(a.getApplication()).getNextStartedService());

		TabHost tabHost = a.getTabHost();
		int[] buttons = { R.id.radio_goverment, R.id.radio_service, R.id.radio_interaction, R.id.radio_photo,
				R.id.radio_more, R.id.radio_index };
		Class<?>[] screens = { GovermentActivity.class, ServiceActivity.class, InteractionActivity.class,
				PhotoActivity.class, MoreActivity.class, IndexActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			a.findViewById(buttons[i]).performClick();
			// The spec for the current tag keeps the intent the tab was built with, so comparing
			// class names checks the wiring without launching the child screen.
			Intent content = shadowOf(shadowOf(tabHost).getSpecByTag(tabHost.getCurrentTabTag())).getContentAsIntent();
			assertEquals(screens[i].getName(), content.getComponent().getClassName());
		}
		// The loop ended on radio_index, so this click checks the tag string itself, not only the
		// content intent.
		a.findViewById(R.id.radio_interaction).performClick();
		assertEquals("interaction", tabHost.getCurrentTabTag());

		// sliding menu: closed at first, opened by the top-left button
		assertFalse(a.findViewById(R.id.me).isShown());
		a.findViewById(R.id.img_netease_top).performClick();
		assertTrue(a.findViewById(R.id.me).isShown());
		a.findViewById(R.id.me).performClick();
		// No user is stored yet, so tapping me must lead to the login screen.
		assertStarted(a, LoginActivity.class);
		a.findViewById(R.id.btn_about).performClick();
		assertStarted(a, AboutActivity.class);
		a.findViewById(R.id.bt_serch).performClick();
		assertStarted(a, SearchActivity.class);

		TextView bar = (TextView) a.findViewById(R.id.connection_tx);
		// The broadcast is sent from the activity to reach its registered connectivity receiver.
		// settle() lets the queued delivery run before the bar is read.
		a.sendBroadcast(connectivity(NetworkInfo.State.DISCONNECTED));
		settle();
		assertTrue(bar.isShown());
		assertEquals("无网络连接", bar.getText().toString());
		a.sendBroadcast(connectivity(NetworkInfo.State.CONNECTED));
		settle();
		assertFalse(bar.isShown());

		// a stored user (as LoginActivity stores it) starts the push service with the next main screen
		AppInfo id = new AppInfo();
		id.setId("u1");
		id.setName("用户ID");
		id.setValue("1001");
		id.setCode("currentUserId");
		new SqliteAppInfoBusiness(a).insertAppInfo(id);
		// A second instance is built for the stored user. Both instances share the application's
		// started-service queue read on the next line.
		Robolectric.buildActivity(MainActivity3.class).setup();
		Intent service = shadowOf(a.getApplication()).getNextStartedService();
		assertEquals(new ComponentName(a, NoticeService.class), service.getComponent());

		// once the screen is gone, network broadcasts no longer reach it
		controller.pause().stop().destroy();
		// After destroy the broadcast goes through the application. The bar of the destroyed
		// screen must keep the GONE it got from the earlier CONNECTED broadcast.
		a.getApplication().sendBroadcast(connectivity(NetworkInfo.State.DISCONNECTED));
		settle();
		assertEquals(View.GONE, bar.getVisibility());
	}

	/**
	 * Builds the CONNECTIVITY_ACTION intent the receiver reads, carrying a Wi-Fi NetworkInfo whose
	 * detailed state follows the coarse one: DISCONNECTED gives DetailedState.DISCONNECTED,
	 * CONNECTED gives CONNECTED, with subtype 0 and available true.
	 */
	private static Intent connectivity(NetworkInfo.State state) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, state);
		return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
	}

	/**
	 * Consumes the next started activity, so consecutive calls check launches one by one in order.
	 * If nothing was started, the chained call fails with a NullPointerException.
	 */
	private static void assertStarted(MainActivity3 a, Class<?> screen) {
		assertEquals(screen.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
