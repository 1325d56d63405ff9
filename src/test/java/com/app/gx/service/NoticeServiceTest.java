package com.app.gx.service;

import static org.junit.Assert.assertEquals;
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NoticeServiceTest extends ServerTestCase {

	@Test
	public void firstRoundNotifiesUnreadCountAndSubscribedDocument() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AppInfo user = new AppInfo();
		user.setId("u");
		user.setCode("currentUserId");
		user.setValue("1001");
		new SqliteAppInfoBusiness(app).inertAppInfo(user);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		NoticeService service = Robolectric.buildService(NoticeService.class).create().get();
		try {
			waitFor(() -> shadowOf(nm).getAllNotifications().size() == 2);
		} finally {
			// ends the poll after its 20 s sleep without making the test wait for it (onDestroy
			// would join the thread)
			service.isRunnable = false;
		}
		Notification count = shadowOf(nm).getNotification(2), sub = shadowOf(nm).getNotification(1);
		assertEquals("您有3条新消息，请查收！", shadowOf(count).getContentText().toString());
		// the newest document of channel 27 (教育局), to which zhangsan is subscribed
		assertEquals("中考报名工作开始", shadowOf(sub).getContentText().toString());
		Intent[] stack = shadowOf(sub.contentIntent).getSavedIntents();
		assertEquals(MainActivity3.class.getName(), stack[0].getComponent().getClassName());
		assertEquals(DocumentContentActivity.class.getName(), stack[1].getComponent().getClassName());
		assertEquals("http://notice.example/msg/interface/documenttmp_detail_do4app.jsp?documentId=361",
				stack[1].getStringExtra("url"));
	}
}
