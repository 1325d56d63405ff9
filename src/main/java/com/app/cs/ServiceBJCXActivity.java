/*
 * Loads a summary report from the server and shows it in six text views above a form for querying
 * a single item. onCreate shows the progress page and calls loadData. Its worker thread posts the
 * request with md=bjsj, stores the parsed report in serviceReport and signals initDataHandler with
 * 1 or -1. initDataHandler fills the six views from the report and returns to the form, while
 * exceptions go to errorHandler, whose retry dialog calls loadData again. isDestroy, set in
 * onDestroy, stops dialogs and result messages once the screen is gone.
 */
package com.app.cs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.app.business.HttpServiceBusiness;
import com.app.cs.v2.R;
import com.app.entity.ServiceBJCXReport;
import com.app.util.ApplicationUtil;
import com.app.util.ApplicationUtilCallBack;
import com.app.util.ConnectionUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 办件查询
 **/
public class ServiceBJCXActivity extends Activity {

	/**
	 * Written by the worker thread and read by initDataHandler on the UI thread after message 1.
	 */
	private ServiceBJCXReport serviceReport;
	private HttpServiceBusiness serviceBusiness;
	private TextView ljsl;
	private TextView ljbj;
	private TextView sysl;
	private TextView sybj;
	private TextView zrsl;
	private TextView zrbj;
	private Button searchButton;
	private ImageButton btn_back;
	private EditText ev_idcode ;
	private EditText ev_projectCode ;
	private ViewSwitcher viewSwitcher;
	private Map<String, String> params;
	/**
	 * Guards loadData so only one request runs at a time; the worker clears it when it finishes
	 * while the activity is alive.
	 */
	private Boolean isLoading = false;
	private String typeId;
	/**
	 * Set in onDestroy and checked by the worker and errorHandler so no UI updates or dialogs
	 * follow destruction.
	 */
	private Boolean isDestroy = false;
	private LayoutInflater inflater;

	// 重试Handler.如果加载数据时异常执行此
	private Handler errorHandler = new Handler() {
		public void handleMessage(Message msg) {
			// No retry dialog appears once the activity is destroyed.
			if (!isDestroy) {
				ApplicationUtil.showNetErrorAlertDialog(
						ServiceBJCXActivity.this,
						new ApplicationUtilCallBack() {
							@Override
							public void execute() {
								loadData();
							}
						});
			}
		};
	};

	// 初始化显示数据Hanlder
	private Handler initDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only message 1 fills the views; on -1 they keep whatever they showed, but the
			// switcher still returns to the form.
			if (msg.what == 1) {
				ljsl.setText(serviceReport.getLjsl());
				ljbj.setText(serviceReport.getLjbj());
				sysl.setText(serviceReport.getSysl());
				sybj.setText(serviceReport.getSybj());
				zrsl.setText(serviceReport.getZrsl());
				zrbj.setText(serviceReport.getZrbj());
			}
			viewSwitcher.showPrevious();
		};
	};

	// 查询监听
	private OnClickListener goSearchListener = new OnClickListener() {
		public void onClick(View v) {
			String idcode = ev_idcode.getText().toString();
			String projectCode = ev_projectCode.getText().toString();
			// A query needs at least one of the two codes: idcode "" with projectCode "A1" opens
			// the result screen, while both empty shows a toast.
			if (("".equals(idcode) || idcode == null)
					&& ("".equals(projectCode) || projectCode == null)) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"请输入查询条件!", Toast.LENGTH_SHORT);
				toast.show();

			} else {
				Intent intent = new Intent(ServiceBJCXActivity.this,
						ServiceBJCXResultActivity.class);
				intent.putExtra("idcode", idcode);
				intent.putExtra("projectCode", projectCode);
				// Request code 1; onActivityResult only logs and does not read the result.
				startActivityForResult(intent, 1);
			}
		}
	};
	
	private OnClickListener goBacklistener = new OnClickListener() {
		public void onClick(View v) {
			// RESULT_OK is set before finishing so the caller receives it.
			ServiceBJCXActivity.this.setResult(RESULT_OK);
			ServiceBJCXActivity.this.finish();
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_bjcx);
		params = new HashMap<String, String>();
		serviceBusiness = new HttpServiceBusiness();
		viewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher_service_list);
		btn_back = (ImageButton) findViewById(R.id.btn_newscontent_back);
		btn_back.setOnClickListener(goBacklistener);
		inflater = getLayoutInflater();
		LinearLayout ll = (LinearLayout) inflater.inflate(
				R.layout.activity_service_bjcx_search_bar, null);
		ljsl = (TextView) ll.findViewById(R.id.service_bjcx_ljsl);
		ljbj = (TextView) ll.findViewById(R.id.service_bjcx_ljbj);
		sysl = (TextView) ll.findViewById(R.id.service_bjcx_sysl);
		sybj = (TextView) ll.findViewById(R.id.service_bjcx_sybj);
		zrsl = (TextView) ll.findViewById(R.id.service_bjcx_zrsl);
		zrbj = (TextView) ll.findViewById(R.id.service_bjcx_zrbj);
		
		searchButton = (Button) ll.findViewById(R.id.service_searchButton);
		searchButton.setOnClickListener(goSearchListener);
		ev_idcode = (EditText) ll.findViewById(R.id.service_bjcx_idcode);
		ev_projectCode = (EditText) ll.findViewById(R.id.service_bjcx_projectCode);
		
		viewSwitcher.addView(ll);
		viewSwitcher.addView(getLayoutInflater().inflate(
				R.layout.view_progress_page, null));
		// The progress page stays until initDataHandler flips back.
		viewSwitcher.showNext();
		params.clear();
		// The only parameter of the summary request; the map is handed to the worker as is and not
		// changed afterwards.
		params.put("md", "bjsj");
		loadData();
	}

	private synchronized void loadData() {
		if (isLoading) {
			return;
		}
		// Without a network the dialog is shown and no message is posted, so no handler flips the
		// switcher.
		if (!ConnectionUtil.isNetConnect(this)) {
			ApplicationUtil.showNoNetAlertDialog(this);
			return;
		}
		isLoading = true;
		Thread t = new Thread() {
			public void run() {
				serviceReport = null;
				try {
					String data = serviceBusiness.requestByPost(
							"http://203.0.113.12:8080/xzxn/bjsj_data.jsp",
							params);
					serviceReport = serviceBusiness
							.parseServiceBJCXReport(data);
				} catch (Exception e) {
					e.printStackTrace();
					// isLoading is cleared here as well, so the guard does not drop the retry from
					// errorHandler.
					errorHandler.sendEmptyMessage(1);
					isLoading = false;
					e.printStackTrace();
					return;
				}
				// After onDestroy the result is dropped and isLoading stays true, so this instance
				// starts no further loads.
				if (!isDestroy) {
					if (serviceReport != null) {
						if (initDataHandler != null) {
							initDataHandler.sendEmptyMessage(1);
						}
					} else {
						if (initDataHandler != null) {
							initDataHandler.sendEmptyMessage(-1);
						}
					}
					isLoading = false;
				}
			}
		};
		t.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("返回");
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A worker that is still running checks this flag before posting its result.
		isDestroy = true;
	}

}
