/*
 * Collects an account name and password, posts them from a background thread, and on success
 * stores the returned user's id, name and state as app-info records before finishing with
 * RESULT_OK. onCreate wires the buttons and then calls updateLoginState, which reads those same
 * records to choose between the login form and a logout button. The worker thread reports back
 * through two Handlers: handler gets a parsed or null result, and errorHandler gets exceptions and
 * offers a retry that calls requestData again. isLoading blocks a second request while one is in
 * flight, and isDestroy stops results from reaching a destroyed activity.
 */
package com.app.cs;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.app.business.HttpUserInfoBusiness;
import com.app.business.SqliteAppInfoBusiness;
import com.app.cs.v2.R;
import com.app.entity.AppInfo;
import com.app.entity.UserInfo;
import com.app.util.ApplicationUtil;
import com.app.util.ApplicationUtilCallBack;
import com.app.util.ConnectionUtil;
import com.app.util.UUIDUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity {
	
	/**
	 * Written by the worker thread and read by handler on the main thread after the success
	 * message is posted; each run resets it to null first.
	 */
	private UserInfo userInfo;
	/**
	 * Reused across attempts: each submit overwrites the two keys, so a retry from errorHandler
	 * resends the last entered values.
	 */
	private Map<String,String> params;
	
	private Button loginSubmit; 
	private ImageButton btn_back;
	
	private Boolean isDestroy=false;
	private Boolean isLoading = false;
	private HttpUserInfoBusiness httpUserInfoBusiness;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		params = new HashMap<String,String>();
		httpUserInfoBusiness = new HttpUserInfoBusiness();
		
		btn_back = (ImageButton) findViewById(R.id.btn_newscontent_back);
		btn_back.setOnClickListener(listener);
		
		// Must exist before updateLoginState runs at the end of onCreate, because that method
		// reads the stored login records through it.
		saib = new SqliteAppInfoBusiness(LoginActivity.this);
		
		loginSubmit = (Button)findViewById(R.id.loginSubmit);  
		
		loginSubmit.setOnClickListener(new View.OnClickListener() {  
			
			@Override  
			public void onClick(View v) {
				
				EditText account = (EditText)findViewById(R.id.et_account);  
				EditText password = (EditText)findViewById(R.id.et_password);
				
				String accountStr = account.getText().toString();
				String pwdStr = password.getText().toString();
				// Only empty fields are rejected; nothing is trimmed, so a value made only of
				// spaces still starts a request.
				if(accountStr != null && !"".equals(accountStr) && pwdStr != null && !"".equals(pwdStr)){
					params.put("userName", accountStr);  
					params.put("password", pwdStr);
					
					requestData();
				}else{
					Toast.makeText(LoginActivity.this, "账户或密码不能为空！", 1000).show();
				}
			}              
			
		});
		
		updateLoginState();
	}
	
	private synchronized void requestData() {
		// A submit during a running request returns silently; the flag is set only after the
		// connectivity check passes.
		if(isLoading){
        	return;
        }
		// With no network, only a dialog is shown, no thread starts and isLoading stays false, so
		// the user can submit again.
		if(!ConnectionUtil.isNetConnect(LoginActivity.this)){
			ApplicationUtil.showNoNetAlertDialog(LoginActivity.this);
		}else{
			isLoading = true;
			Thread t = new Thread(){
				@Override
				public void run(){
					userInfo = null;
					try {
						String data = httpUserInfoBusiness.requestByPost("http://portal.example/msg/interface/login_do.jsp",params);
						// A null result means the server rejected the login, and it leads to the
						// failure toast through handler's -1 message.
						userInfo = httpUserInfoBusiness.parseLoginUserInfo(data);
					} catch (Exception e) {
						e.printStackTrace();
						errorHandler.sendEmptyMessage(1);
						// Cleared on the exception path before returning, so the retry offered by
						// errorHandler is not blocked.
						isLoading = false;
						e.printStackTrace();
						return;
					}
					// After onDestroy nothing is posted, so handler never touches the finished
					// activity's views.
					if(!isDestroy){
						if(userInfo != null){
							handler.sendEmptyMessage(1);
						}else{
							handler.sendEmptyMessage(-1);
						}
						isLoading = false;
					}
				}
			};
			t.start();
		}
	}
	
	@Override  
    protected void  onDestroy() {  
        super.onDestroy();  
        isDestroy = true;
    }
	
	private void updateLoginState(){
		// The presence of the currentUserId record alone decides the logged-in state; handler
		// writes the name record together with it.
		AppInfo currentUserID = saib.getAppInfoByCode("currentUserId");
		AppInfo currentUserName = saib.getAppInfoByCode("currentUserName");
		EditText account = (EditText)findViewById(R.id.et_account);  
		EditText password = (EditText)findViewById(R.id.et_password);
		Button loginBtn = (Button)findViewById(R.id.loginSubmit);
		Button outBtn = (Button)findViewById(R.id.loginOut);
		if(currentUserID != null){
			account.setText("已登陆("+currentUserName.getValue()+")");
			account.setTextColor(Color.argb(255, 192, 192, 192));
			password.setText("******");
			password.setTextColor(Color.argb(255, 192, 192, 192));
			loginBtn.setBackgroundColor(Color.argb(255, 192, 192, 192));
			account.setEnabled(false);
			password.setEnabled(false);
			loginBtn.setClickable(false);
			loginBtn.setVisibility(View.GONE);
			outBtn.setClickable(true);
			outBtn.setVisibility(View.VISIBLE);
			outBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// Removes exactly the three codes handler inserts, so the next
					// updateLoginState shows the login form again.
					saib.removeAppInfoByCode("currentUserId");
					saib.removeAppInfoByCode("currentUserName");
					saib.removeAppInfoByCode("currentState");
					
					NotificationManager notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE); 
					notificationManager.cancelAll();
					
					Toast.makeText(LoginActivity.this, "注销完成！", 1000).show();
					// Logout returns the same result code as the back button.
					LoginActivity.this.setResult(RESULT_CANCELED);
					finish();
				}
			});
		}
		else{
			outBtn.setBackgroundColor(Color.argb(255, 192, 192, 192));
			outBtn.setVisibility(View.GONE);
			loginBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Takes a View so it can be named as an XML onClick handler.
	 */
	public void register(View view){
		Intent i = new Intent(this, RegisterActivity.class);
		startActivity(i);
	}
	private Handler handler = new  Handler() {

		@Override
		public void  handleMessage(Message msg) {
			// Only what == 1 counts as success; any other value shows the failure toast.
			if(msg.what == 1){
				//保存登陆信息
				SqliteAppInfoBusiness saib = new SqliteAppInfoBusiness(LoginActivity.this);
				AppInfo tempAppInfo = new AppInfo();
				// Every record gets a fresh UUID as its id; the code is the key that
				// getAppInfoByCode later looks up.
				tempAppInfo.setId(UUIDUtil.getUUID());
				tempAppInfo.setName("用户ID");
				tempAppInfo.setValue(userInfo.getId());
				tempAppInfo.setCode("currentUserId");
				saib.insertAppInfo(tempAppInfo);
				AppInfo tempAppName = new AppInfo();
				tempAppName.setId(UUIDUtil.getUUID());
				tempAppName.setName("用户名称");
				tempAppName.setValue(userInfo.getUserName());
				tempAppName.setCode("currentUserName");
				saib.insertAppInfo(tempAppName);
				AppInfo tempAppState = new AppInfo();
				tempAppState.setId(UUIDUtil.getUUID());
				tempAppState.setName("用户等级");
				tempAppState.setValue(userInfo.getState());
				tempAppState.setCode("currentState");
				saib.insertAppInfo(tempAppState);
				Toast.makeText(LoginActivity.this, "登陆成功！", 1000).show();
				
				//隐藏键盘
				if(LoginActivity.this.getCurrentFocus()!=null){
					InputMethodManager imm2 = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
			        imm2.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
				
				LoginActivity.this.setResult(RESULT_OK);
				finish();
			}else{
				Toast.makeText(LoginActivity.this, "登陆失败，账号或密码错误！", 1000).show();
			}
		}
	};

	private Handler errorHandler = new Handler() {
	   	@Override
	   	public void handleMessage(Message msg) {
	   		// No dialog is shown after onDestroy; accepting the retry reruns requestData with the
	   		// params from the last submit.
	   		if(!isDestroy){
	   			ApplicationUtil.showNetErrorAlertDialog(LoginActivity.this,new ApplicationUtilCallBack(){
					@Override
					public void execute(){
						requestData();
					}
				});
	   		}
	   	};
    };
    
	private SqliteAppInfoBusiness saib; 
	
	/**
	 * Used by the back button: it leaves without saving anything and reports RESULT_CANCELED.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LoginActivity.this.setResult(RESULT_CANCELED);
			finish();
		}

	};
	
}
