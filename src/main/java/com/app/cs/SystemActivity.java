/*
 * Shows a settings screen whose account rows depend on login records read through
 * SqliteAppInfoBusiness, and whose about and version rows depend on a SystemInfo fetched over HTTP
 * on a background thread. onCreate wires the views, shows the progress page and calls loadData
 * with initDataHandler. The worker thread fills systemInfo and reports through currentHandler, or
 * through errorHandler, which offers a retry with that same handler. Login and notice screens
 * report back through onActivityResult, which redraws the account rows and starts NoticeService if
 * it is not running. The flags isDestroy and isLoading are shared between the UI thread and the
 * worker.
 */
package com.app.cs;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.app.business.HttpSystemInfoBusiness;
import com.app.business.SqliteAppInfoBusiness;
import com.app.config.SystemConfig;
import com.app.cs.v2.R;
import com.app.entity.AppInfo;
import com.app.entity.SystemInfo;
import com.app.gx.service.NoticeService;
import com.app.util.ApplicationUtil;
import com.app.util.ApplicationUtilCallBack;
import com.app.util.ConnectionUtil;

public class SystemActivity extends Activity {
	
	private ViewSwitcher viewSwitcher;
	/**
	 * Null until a load succeeds, and the worker clears it at the start of each load, so the about
	 * and version rows treat null as not loaded.
	 */
	private SystemInfo systemInfo;
	private HttpSystemInfoBusiness systemInfoBusiness;
	private SqliteAppInfoBusiness saib;
	/**
	 * Set in onDestroy and read by the worker and errorHandler, so no result is posted and no
	 * dialog is shown after the activity is gone.
	 */
	private Boolean isDestroy = false;
	/**
	 * Lets only one request run at a time; the worker clears it when it finishes.
	 */
	private Boolean isLoading = false;
	
	/**
	 * The list page inside viewSwitcher; the account rows are looked up in it rather than in the
	 * activity's content view.
	 */
	private ScrollView sv;
	
	private ImageButton btn_back;
	
	private OnClickListener listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Returns RESULT_OK to the screen that started this one before closing.
			setResult(RESULT_OK);
			finish();	
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.isDestroy = true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_system);
		
		
		systemInfoBusiness = new HttpSystemInfoBusiness();
		saib = new SqliteAppInfoBusiness(this);
		
		this.btn_back = (ImageButton)findViewById(R.id.btn_newscontent_back);
		this.btn_back.setOnClickListener(this.listener);
		
		viewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher_system);
		// The scroll view is added first and the progress page second, so showNext shows the
		// progress page while loading and showPrevious in initDataHandler returns to the list.
		sv = (ScrollView)this.getLayoutInflater().inflate(R.layout.activity_system_list, null);
		viewSwitcher.addView(sv);
		viewSwitcher.addView(this.getLayoutInflater().inflate(R.layout.view_progress_page, null));
		viewSwitcher.showNext();
		
		
		// Runs before loadData because the account rows depend only on stored records, not on the
		// network response.
		this.updateLoginState();
		
		RelativeLayout about = (RelativeLayout)findViewById(R.id.systemConfigAbout);
		
		 about.setOnClickListener(new OnClickListener(){
				 @Override
		 		public void onClick(View arg0) {
		 			if(systemInfo != null){
		 				Bundle bundle = new Bundle();
		 				bundle.putSerializable("systemInfo", systemInfo);
						Intent intent = new Intent(SystemActivity.this,AboutActivity.class);
						intent.putExtras(bundle);
		 				// Request code 1; onActivityResult ignores the code and acts only on
		 				// RESULT_OK.
		 				startActivityForResult(intent, 1);
		 			}
		 			else{
		 				Toast.makeText(SystemActivity.this, "\u6570\u636e\u52a0\u8f7d\u5931\u8d25", 1000).show();
		 			}
		 		}
			 });
		
		RelativeLayout version = (RelativeLayout)findViewById(R.id.systemConfigVersion);
		
		 version.setOnClickListener(new OnClickListener(){
			@Override
	 		public void onClick(View arg0) {
	 			if(systemInfo != null){
	 				// Any difference from CURRENT_SYSTEM_VERSION counts as an update, not only a
	 				// higher server version.
	 				if(!SystemConfig.CURRENT_SYSTEM_VERSION.equals(systemInfo.getVersion())){
	 					ApplicationUtil.showUpdateAlertDialog(SystemActivity.this, new ApplicationUtilCallBack(){
	 						@Override
	 						public void execute() {
	 							Intent intent = new Intent();
	 							intent.setAction(Intent.ACTION_VIEW);
	 							// Opens the download URL from the loaded SystemInfo in whatever
	 							// app handles ACTION_VIEW for it.
	 							Uri content_uri_browsers = Uri.parse(systemInfo.getAndroidDownloadURL()); 
	 							intent.setData(content_uri_browsers);
	 							SystemActivity.this.startActivity(intent);
	 						}
	 					});
	 				}
	 				else{
	 					Toast.makeText(SystemActivity.this, "\u5f53\u524d\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c\u4e86", 2000).show();
	 				}
	 			}
	 			else{
	 				Toast.makeText(SystemActivity.this, "\u6570\u636e\u52a0\u8f7d\u5931\u8d25", 1000).show();
	 			}
	 		}
		 });
		 
		 this.loadData(this.initDataHandler);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("test", String.valueOf(resultCode));
		// LoginActivity and NoticeActivity both return here with request code 0; only RESULT_OK
		// redraws the rows and makes sure NoticeService is running.
		if(resultCode == RESULT_OK){
			 this.updateLoginState();
			 // The service is matched by its class name as a string, so this text must equal
			 // NoticeService's full name.
			 if(!ApplicationUtil.isServiceRunning(this, "com.app.gx.service.NoticeService"))
				 startService(new Intent(this, NoticeService.class));
		 }
	}
	
	/**
	 * Built on the main thread, so it can show dialogs for worker failures; the retry reuses
	 * currentHandler, which is the handler the failed load was given.
	 */
	private Handler errorHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		if(!isDestroy){
    			ApplicationUtil.showNetErrorAlertDialog(SystemActivity.this, new ApplicationUtilCallBack(){
    				@Override
    				public void execute() {
    					loadData(currentHandler);
    				}
    			});
    		}
    	}
    };
    private Handler currentHandler;
    
    /**
     * synchronized stops two callers from both passing the isLoading check at once; while a load
     * is running, a call does nothing and its handler gets no message.
     */
    private synchronized void loadData(final Handler handler){
    	if(!this.isLoading){
    		if(!ConnectionUtil.isNetConnect(this)){
				ApplicationUtil.showNoNetAlertDialog(this);
				// With no network the handler gets -1 at once, so initDataHandler shows its toast
				// and leaves the progress page.
				handler.sendEmptyMessage(-1);
			}
			else{
				// Stored so that both the worker and a retry from errorHandler report to the same
				// handler.
				this.currentHandler = handler;
				this.isLoading = true;
				Thread t = new Thread(){
					public void run(){
						// Cleared first so that a failed load leaves null rather than the previous
						// result.
						SystemActivity.this.systemInfo = null;
						try{
							String data = systemInfoBusiness.requestByPost("http://app.example/msg/interface/system_inner_info_do.jsp", null);
							systemInfo = systemInfoBusiness.parseSystemInfo(data);
						}
						catch(Exception ex){
							// On an exception only errorHandler is told, so the progress page
							// stays up until a retry reaches initDataHandler.
							errorHandler.sendEmptyMessage(1);
							isLoading = false;
							ex.printStackTrace();
							return;
						}
						if(!isDestroy){
							if(currentHandler != null){
								if(systemInfo != null){
									// 1 means a SystemInfo was parsed; -1 means parseSystemInfo
									// returned null.
									currentHandler.sendEmptyMessage(1);
								}
								else{
									currentHandler.sendEmptyMessage(-1);
								}
							}
							isLoading = false;
						}
					}
				};
				t.start();	
			}
    	}
    }
    
    private Handler initDataHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		// Any code other than 1 shows the failure toast; either way the switcher goes back to
    		// the list page.
    		if(msg.what != 1){
    			Toast.makeText(SystemActivity.this, "\u6570\u636e\u52a0\u8f7d\u5931\u8d25", 1000).show();
    		}
    		viewSwitcher.showPrevious();
    	}
    };
	
	/**
	 * A stored currentUserId means logged in: the login row turns grey and the logout and notice
	 * rows become active, otherwise the reverse. When currentUserId exists, currentUserName must
	 * exist too, because its value is read without a check.
	 */
	private void updateLoginState(){
		final AppInfo ai1 = saib.getAppInfoByCode("currentUserId");
		final AppInfo ai2 = saib.getAppInfoByCode("currentUserName");
		TextView tv1 = (TextView)sv.findViewById(R.id.userAccountLoginText);
		TextView tv2 = (TextView)sv.findViewById(R.id.userAccountLoginOutText);
		TextView tv3 = (TextView)sv.findViewById(R.id.userAccountNoticeText);
		RelativeLayout rl1 = (RelativeLayout)sv.findViewById(R.id.userAccountLogin);
		RelativeLayout rl2 = (RelativeLayout)sv.findViewById(R.id.userAccountLoginOut);
		RelativeLayout rl3 = (RelativeLayout)sv.findViewById(R.id.userAccountNotice);
		if(ai1 != null){
			tv1.setText("\u5df2\u767b\u9646(" + ai2.getValue() + ")");
			// Grey (192) marks inactive rows and black marks active ones.
			tv1.setTextColor(Color.argb(255, 192, 192, 192));
			tv2.setTextColor(Color.argb(255, 0, 0, 0));
			tv3.setTextColor(Color.argb(255, 0, 0, 0));
			rl1.setClickable(false);
			rl2.setClickable(true);
			rl3.setClickable(true);
			rl1.setOnClickListener(null);
			rl2.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// Deletes the three login records, redraws the rows through updateLogOutState,
					// then cancels every notification this app has posted.
					saib.removeAppInfoByCode("currentUserId");
					saib.removeAppInfoByCode("currentUserName");
					saib.removeAppInfoByCode("currentState");
					updateLogOutState();
					NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancelAll();
					Toast.makeText(SystemActivity.this, "\u6ce8\u9500\u5b8c\u6210\uff01", 1000).show();
				}
			});
			rl3.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(SystemActivity.this,NoticeActivity.class);
					startActivityForResult(intent, 0);
				}
			});
		}
		else{
			tv1.setText("\u767b\u9646");
			tv1.setTextColor(Color.argb(255, 0, 0, 0));
			tv2.setTextColor(Color.argb(255, 192, 192, 192));
			tv3.setTextColor(Color.argb(255, 192, 192, 192));
			rl1.setClickable(true);
			rl2.setClickable(false);
			rl3.setClickable(false);
			rl1.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(SystemActivity.this,LoginActivity.class);
					startActivityForResult(intent, 0);
				}
			});
			rl2.setOnClickListener(null);
			rl3.setOnClickListener(null);
		}
	}
	
	/**
	 * Redraws the rows only if currentUserId is gone after logout; if it is still stored, the rows
	 * are left as they were.
	 */
	private void updateLogOutState(){
		final AppInfo ai1 = saib.getAppInfoByCode("currentUserId");
		TextView tv1 = (TextView)sv.findViewById(R.id.userAccountLoginText);
		TextView tv2 = (TextView)sv.findViewById(R.id.userAccountLoginOutText);
		TextView tv3 = (TextView)sv.findViewById(R.id.userAccountNoticeText);
		RelativeLayout rl1 = (RelativeLayout)sv.findViewById(R.id.userAccountLogin);
		RelativeLayout rl2 = (RelativeLayout)sv.findViewById(R.id.userAccountLoginOut);
		RelativeLayout rl3 = (RelativeLayout)sv.findViewById(R.id.userAccountNotice);
		if(ai1 == null){
			tv1.setText("\u767b\u9646");
			tv1.setTextColor(Color.argb(255, 0, 0, 0));
			tv2.setTextColor(Color.argb(255, 192, 192, 192));
			tv3.setTextColor(Color.argb(255, 192, 192, 192));
			rl1.setClickable(true);
			rl2.setClickable(false);
			rl3.setClickable(false);
			rl1.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(SystemActivity.this,LoginActivity.class);
					startActivityForResult(intent, 0);
				}
			});
			rl2.setOnClickListener(null);
			rl3.setOnClickListener(null);
		}
	}
}
