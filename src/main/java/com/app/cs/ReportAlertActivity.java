/*
 * Dialog-style chooser that lets the user take a photo or pick an image on behalf of
 * EmailSubmitActivity, which it reaches through that class's static instance. A touch that no view
 * consumes closes it, a tap on the inner layout only shows a hint, and both choices close it after
 * passing the request on.
 */
package com.app.cs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.app.cs.v2.R;

public class ReportAlertActivity extends Activity {
	private LinearLayout layout;
	/**
	 * Points at the latest created chooser; it is set in onCreate and never cleared.
	 */
	public static ReportAlertActivity instance = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_alert_layout);
		layout = (LinearLayout) findViewById(R.id.exit_layout2);
		instance = this;
		// 点击窗口内部只提示关闭方式
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This is called only for touches no view consumed, which in this layout means outside the
		// inner layout.
		this.finish();
		return true;
	}

	// 打开照相机
	public void opencamera(View v) {
		EmailSubmitActivity.instance.openCamera();
		this.finish();
	}

	// 打开相册
	public void openpic(View v) {
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Started from EmailSubmitActivity with request code 2, so the picked image is delivered
		// to that activity's result callback rather than to this one, which finishes immediately.
		EmailSubmitActivity.instance.startActivityForResult(i, 2);
		this.finish();
	}

	public void exit(View v) {
		this.finish();
	}
}
