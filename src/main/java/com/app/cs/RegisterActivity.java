/*
 * Registration form. submit validates the fields in order, fills params, shows a progress dialog
 * and calls register. register posts the params on a background thread and parses the reply into a
 * message and a success flag. The result reaches handler on the main thread, which dismisses the
 * dialog, then closes the screen on success or shows the server message on rejection. The phone
 * field is prefilled from the SIM card.
 */
package com.app.cs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.app.business.HttpRegisterBusiness;
import com.app.cs.v2.R;
import com.app.util.SIMCardInfo;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends Activity {
	private ImageButton btn_back;

	private EditText loginname, username, password1, password2, cellphone;

	private ProgressDialog pd;

	private Map<String, String> params;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		params = new HashMap<String, String>();
		btn_back = (ImageButton) findViewById(R.id.btn_newscontent_back);
		btn_back.setOnClickListener(listener);

		loginname = (EditText) findViewById(R.id.loginname);
		username = (EditText) findViewById(R.id.username);
		password1 = (EditText) findViewById(R.id.password1);
		password2 = (EditText) findViewById(R.id.password2);
		cellphone = (EditText) findViewById(R.id.cellphone);
		SIMCardInfo siminfo=new SIMCardInfo(RegisterActivity.this);
		cellphone.setText(siminfo.getNativePhoneNumber());
	}

	/**
	 * The checks run in a fixed order and stop at the first failure: login name of at least 6
	 * chars, non-empty nickname, password of at least 6 chars, matching confirmation. For example,
	 * login "abc" fails first whatever the other fields hold.
	 */
	public void submit(View v) {

		if (loginname.getText() != null && loginname.getText().length() >= 6) {
			if (username.getText() != null && username.getText().length() >= 1) {
				if (password1.getText() != null && password1.getText().length() >= 6) {
					if (password2.getText().toString().equals(password1.getText().toString())) {
						
						// params is reused across attempts; all four keys are overwritten each
						// time, so no old values survive.
						params.put("loginName", loginname.getText().toString());
						params.put("userName", username.getText().toString());
						params.put("password", password1.getText().toString());
						params.put("cellPhone", cellphone.getText().toString());
						
						// pd is assigned before register starts, because every handler branch
						// dismisses it.
						pd = ProgressDialog.show(this, "注册信息传输中", "请稍后...");
						pd.show();

						register();	
					} else {
						Toast.makeText(this, "两次密码输入不相同", 500).show();
					}
				} else {
					Toast.makeText(this, "密码不能为空或者长度不符合规则", 500).show();
				}
			} else {
				Toast.makeText(this, "昵称不能为空", 500).show();
			}

		} else {
			Toast.makeText(this, "用户名不能为空或者长度不符合规则", 500).show();
		}

	}

	private void register() {
		Thread t = new Thread() {
			@Override
			public void run() {
				HttpRegisterBusiness hrb = new HttpRegisterBusiness();
				String data;
				try {
					data = hrb.requestByPost("http://portal.example/msg/interface/register.jsp", params);
					Map<String, Object> m = hrb.getMessage(data);

					String message = (String) m.get("message");
					// If "success" is missing, unboxing null throws, and the catch turns that into
					// the -1 failure path.
					boolean success = (Boolean) m.get("success");
					
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("message", message);
					msg.setData(b);
					
					// what 1 means accepted, 2 means rejected by the server with a reason, and -1
					// means the request or parsing failed.
					if (success) {
						msg.what = 1;
					} else {
						msg.what = 2;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		};
		t.start();
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setResult(RESULT_CANCELED);
			RegisterActivity.this.finish();
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(RegisterActivity.this, msg.getData().getString("message"), Toast.LENGTH_LONG).show();
				pd.dismiss();
				// Success returns RESULT_CANCELED, the same code as the back button.
				setResult(RESULT_CANCELED);
				RegisterActivity.this.finish();
			} else if (msg.what == 2) {
				pd.dismiss();
				AlertDialog a=new AlertDialog.Builder(RegisterActivity.this).create();
				// The server's reason is shown as the dialog title; the screen stays open so the
				// user can edit and resubmit.
				a.setTitle(msg.getData().getString("message"));
				a.show();
			}else {
				pd.dismiss();
				Toast.makeText(RegisterActivity.this, "系统繁忙,注册失败！", 1000).show();
			}

		}
	};

}
