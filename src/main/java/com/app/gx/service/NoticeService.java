/*
 * Runs a background polling loop for as long as the service lives. Every 20 seconds it reads the
 * stored current user id. If one exists and the network is up, it posts the id to the notice
 * endpoint, reads an unread count and a subscription entry from the response, and posts up to two
 * system notifications. The worker thread writes subscribeMap, and makeIntentStack2 reads its
 * docId when building the tap target. When no user id is stored, notifications shown earlier are
 * cancelled. Binding is not supported, since onBind returns null.
 */
package com.app.gx.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.app.business.HttpNoticeBusiness;
import com.app.business.SqliteAppInfoBusiness;
import com.app.cs.DocumentContentActivity;
import com.app.cs.MainActivity3;
import com.app.cs.NoticeActivity;
import com.app.cs.v2.R;
import com.app.entity.AppInfo;
import com.app.util.ConnectionUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeService extends Service {
	
	private SqliteAppInfoBusiness appInfoBusiness;
	private HttpNoticeBusiness noticeBusiness;
	/**
	 * Stays null until the first notification is shown, so the cancelAll calls in the loop and in
	 * onDestroy do nothing before then.
	 */
	private NotificationManager notificationManager;
	private Thread thread;
	
	/**
	 * Volatile so the worker thread sees the write made by onDestroy on the main thread at its
	 * next check.
	 */
	protected volatile Boolean isRunnable = false;
	
	//订阅内容map
	private Map<String, String> subscribeMap = new HashMap<String, String>(); 
	
	@Override
	public void onCreate() {
		// Both helpers are created before the thread starts because its first round uses them at
		// once.
		noticeBusiness = new HttpNoticeBusiness();
		appInfoBusiness = new SqliteAppInfoBusiness(this);
		
		isRunnable = true;
		thread = new MyThread();
		thread.start();
		super.onCreate();
	}
	
	class MyThread extends Thread{
		@Override
		public void run(){
			// Reused across rounds; its only key, userId, is overwritten each time, so the map
			// never grows.
			Map<String,String> params = new HashMap<String, String>();
			// The loop's flag is set by onCreate before the thread starts and cleared by onDestroy,
			// which also interrupts the sleep. A request under way still runs to its end.
			while(isRunnable){
				// Looked up again on every round, so a change to the stored user id takes effect
				// on the next round.
				AppInfo appInfo = appInfoBusiness.getAppInfoByCode("currentUserId");
				// The flag is checked again so that a stop arriving during the lookup skips the
				// request.
				if (isRunnable && appInfo != null && ConnectionUtil.isNetConnect(NoticeService.this)){
					params.put("userId", appInfo.getValue());
					// Stays 0, and subscribeMap is cleared, if the request or the parse throws, so
					// that round shows no notification.
					int len = 0; 
					try {
						String response = noticeBusiness.requestByPost("http://notice.example/msg/interface/notice_receive_do.jsp", params);
						len = noticeBusiness.parseNoticeCount(response);
						// parseSubscribe returns null when success is false or the subscribe
						// object is empty, and the size check below treats that the same as a
						// failure.
						subscribeMap = parseSubscribe(response);
					} catch (Exception e) {
						subscribeMap = null;
						e.printStackTrace();
					}
					// The subscription notification uses id 1 and the count uses id 2, so each
					// replaces its own earlier notification rather than stacking.
					if (subscribeMap != null && subscribeMap.size() > 0){
						showSubscribe(subscribeMap.get("docName"), "消息订阅", subscribeMap.get("docName"));
					}
					if (len > 0){
						showNotification("您有" + len + "条新消息，请查收！", "通知提示", "您有" + len + "条新消息，请查收！");
					}
				}
				// Cancels only when no user is stored; a lost network leaves existing
				// notifications in place.
				if (appInfo == null && notificationManager != null){
					notificationManager.cancelAll();
				}
				try {
					// On interrupt from onDestroy the sleep ends early, and the loop exits because
					// the flag is already false.
					Thread.sleep(20000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	 
	 /**
	  * Throws JSONException when the body is not JSON or has no success key, or when success is
	  * true but subscribe or any of its three strings is missing. Otherwise it returns null or a
	  * map with docName, docId and userId.
	  */
	 public Map<String, String> parseSubscribe(String response) throws JSONException{
	    	JSONObject jsonObject = new JSONObject(response);
	    	Map<String, String> map = null;
	    	boolean success = jsonObject.getBoolean("success");
			if (!success){
				return map;
			}else{
				JSONObject data = jsonObject.getJSONObject("subscribe");
				if(data != null && data.length()>0){
					map = new HashMap<String, String>();
					map.put("docName", data.getString("docName"));
					map.put("docId", data.getString("docId"));
					map.put("userId", data.getString("userId"));
				}
			}
	 		return map;
	 }

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
		// Cleared before the interrupt so the loop ends once its current sleep or request ends;
		// the main thread does not wait for it.
		isRunnable = false;
		try {
			thread.interrupt();
		} catch (Exception e) {}
		super.onDestroy();
	}
	
	@SuppressLint("NewApi")
	private void showNotification(String tickerText, String contentTitle, String contentText){
	    // Stored on every call, which is what later lets cancelAll run.
	    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// This object is replaced by the builder's result below, so only its when value carries
		// over; auto-cancel is set again on the builder.
		Notification notification = new Notification(R.drawable.icon, tickerText, System.currentTimeMillis());

		notification.flags |= Notification.FLAG_AUTO_CANCEL;     //点击消息后，自动从通知栏清除
		// 设置事件信息
		PendingIntent contentIntent = PendingIntent.getActivities(this, 0, makeIntentStack(this), PendingIntent.FLAG_CANCEL_CURRENT);
		// 使用新事件信息更新通知
		notification = new Notification.Builder(this).setSmallIcon(R.drawable.icon).setTicker(tickerText).setWhen(notification.when).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).setAutoCancel(true).build();
		// 设置提示音  
		notification.defaults = Notification.DEFAULT_SOUND;
		
		notificationManager.notify(2, notification);
	}
	
	@SuppressLint("NewApi")
	private void showSubscribe(String tickerText, String contentTitle, String contentText){
	    // Same steps as showNotification, but the tap opens the document view and the id is 1.
	    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon, tickerText, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;     //点击消息后，自动从通知栏清除
		// 设置事件信息
		PendingIntent contentIntent = PendingIntent.getActivities(this, 0, makeIntentStack2(this), PendingIntent.FLAG_CANCEL_CURRENT);
		// 使用新事件信息更新通知
		notification = new Notification.Builder(this).setSmallIcon(R.drawable.icon).setTicker(tickerText).setWhen(notification.when).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).setAutoCancel(true).build();
		// 设置提示音  
		notification.defaults = Notification.DEFAULT_SOUND;
		notificationManager.notify(1, notification);
	}
	
	Intent[] makeIntentStack(Context context) {
		Intent[] intents = new Intent[2];
		intents[0] = new Intent(this, MainActivity3.class);
		intents[1] = new Intent(this, NoticeActivity.class);
		return intents;
	}
	
	Intent[] makeIntentStack2(Context context) {
		Intent[] intents = new Intent[2];
		intents[0] = new Intent(this, MainActivity3.class);
		intents[1] = new Intent(this, DocumentContentActivity.class);
		// Reads the docId that was stored earlier in the same round, just before showSubscribe was
		// called.
		intents[1].putExtra("url", "http://notice.example/msg/interface/documenttmp_detail_do4app.jsp?documentId=" + subscribeMap.get("docId"));
		return intents;
	}
	
}
