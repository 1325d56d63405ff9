/*
 * Shows an about screen whose title and body come from a SystemInfo passed in the launching
 * intent, and falls back to the app name and the configured version string when none is passed.
 * The back button finishes the screen with RESULT_OK.
 */
package com.app.cs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.config.SystemConfig;
import com.app.cs.v2.R;
import com.app.entity.SystemInfo;

/**
 * 关于页面：显示传入的系统信息（extra "systemInfo"），没有时显示应用名称和版本号
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		findViewById(R.id.btn_newscontent_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.this.setResult(RESULT_OK);
				AboutActivity.this.finish();
			}
		});

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_content = (TextView) findViewById(R.id.tv_content);
		// When present, the extra must be a SystemInfo; any other Serializable type fails this
		// cast.
		SystemInfo systemInfo = (SystemInfo) getIntent().getSerializableExtra("systemInfo");
		if (systemInfo != null) {
			tv_title.setText(systemInfo.getTitle());
			tv_content.setText(systemInfo.getContent());
		} else {
			tv_title.setText(R.string.app_name);
			tv_content.setText("当前版本：" + SystemConfig.CURRENT_SYSTEM_VERSION);
		}
	}
}
