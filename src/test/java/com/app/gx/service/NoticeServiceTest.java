/*
 * Tests NoticeService's polling worker against the test server. After user 1001 is stored,
 * creating the service starts a worker whose first round posts two notifications. Notification id
 * 2 carries the unread count. Notification id 1 carries the newest document of a subscribed
 * channel, with a back stack of MainActivity3 under DocumentContentActivity. The second test
 * reaches the private `thread` field and interrupts it so that rounds run without waiting out the
 * sleep. It checks that removing the user clears the notifications, that a failed round after
 * re-login posts nothing new, and that destroy returns quickly and ends the worker.
 */
package com.app.gx.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.app.ServerTestCase;
import com.app.business.SqliteAppInfoBusiness;
import com.app.cs.DocumentContentActivity;
import com.app.cs.MainActivity3;
import com.app.entity.AppInfo;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class NoticeServiceTest extends ServerTestCase {

	/** stores zhangsan (1001) as the current user */
	private static SqliteAppInfoBusiness storeUser(Context app) {
		SqliteAppInfoBusiness saib = new SqliteAppInfoBusiness(app);
		AppInfo user = new AppInfo();
		user.setId("u");
		user.setCode("currentUserId");
		user.setValue("1001");
		saib.insertAppInfo(user);
		return saib;
	}

	@Test
	public void firstRoundNotifiesUnreadCountAndSubscribedDocument() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		storeUser(app);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		NoticeService service = Robolectric.buildService(NoticeService.class).create().get();
		try {
			waitFor(() -> shadowOf(nm).getAllNotifications().size() == 2);
		} finally {
			// ends the poll after its 20 s sleep without making the test wait for it
			service.isRunnable = false;
		}
		Notification count = shadowOf(nm).getNotification(2), sub = shadowOf(nm).getNotification(1);
		assertEquals("您有3条新消息，请查收！", shadowOf(count).getContentText().toString());
		// the newest document of channel 27 (教育局), to which zhangsan is subscribed
		assertEquals("中考报名工作开始", shadowOf(sub).getContentText().toString());
		// The pending intent holds a stack of intents, so leaving the document screen goes back to
		// MainActivity3.
		Intent[] stack = shadowOf(sub.contentIntent).getSavedIntents();
		assertEquals(MainActivity3.class.getName(), stack[0].getComponent().getClassName());
		assertEquals(DocumentContentActivity.class.getName(), stack[1].getComponent().getClassName());
		assertEquals("http://notice.example/msg/interface/documenttmp_detail_do4app.jsp?documentId=361",
				stack[1].getStringExtra("url"));
	}

	@Test
	public void laterRoundsClearOrHoldNotificationsAndDestroyDoesNotWaitForTheSleep() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SqliteAppInfoBusiness saib = storeUser(app);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ServiceController<NoticeService> c = Robolectric.buildService(NoticeService.class).create();
		// Reflection on the private field name; renaming the field in NoticeService breaks this
		// test.
		Field f = NoticeService.class.getDeclaredField("thread");
		f.setAccessible(true);
		Thread worker = (Thread) f.get(c.get());
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 2);

		// the user is gone by the next round (woken from its 20 s sleep)
		saib.removeAppInfoByCode("currentUserId");
		// The interrupt wakes the worker from its sleep, so the next round runs now instead of
		// after the full pause.
		worker.interrupt();
		waitFor(() -> shadowOf(nm).getAllNotifications().isEmpty());

		// back again, but the round's request fails: the document told of before is not told again
		storeUser(app);
		server.stop();
		worker.interrupt();
		// True only once the interrupt has been consumed and the worker is back in a timed sleep.
		// That means the failed round has finished, so the empty check that follows is meaningful.
		waitFor(() -> !worker.isInterrupted() && worker.getState() == Thread.State.TIMED_WAITING
				&& worker.getStackTrace()[0].getMethodName().startsWith("sleep"));
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		long start = System.nanoTime();
		c.destroy();
		// 5_000_000_000 ns is 5 s, far below the 20 s sleep, so destroy must wake the worker
		// rather than wait for it.
		assertTrue(System.nanoTime() - start < 5_000_000_000L);
		worker.join(5000);
		assertFalse(worker.isAlive());
	}
}
