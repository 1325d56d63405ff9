/*
 * Shows the result list for a query whose two codes come in through the launching Intent. onCreate
 * builds the request parameters and puts the list and a progress page into the ViewSwitcher,
 * starting on the progress page. It then calls loadData, which posts the request on a worker
 * thread and reports back through two main-thread handlers. initDataHandler installs the parsed
 * list and flips back to the list, while errorHandler offers a retry dialog that calls loadData
 * again. isLoading blocks a second request while one runs, and isDestroy stops results from being
 * delivered once the activity is gone.
 */
package com.app.cs;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ViewSwitcher;

import com.app.adapter.ServiceBJCXListAdapter;
import com.app.business.HttpServiceBusiness;
import com.app.cs.v2.R;
import com.app.entity.ServiceBJCX;
import com.app.util.ApplicationUtil;
import com.app.util.ApplicationUtilCallBack;
import com.app.util.ConnectionUtil;
import com.app.view.BaseListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询结果列表activity
 */
public class ServiceBJCXResultActivity  extends Activity{
	//用于标记activity是否结束
	private Boolean isDestroy=false;
	// 用于标记是否正在加载数据
	private Boolean isLoading = false;
	//服务器访问业务类
	private HttpServiceBusiness serviceBusiness;
	//查询结果列表数据
	private List<ServiceBJCX> list,newList;
	// ListView适配器
	private ServiceBJCXListAdapter adapter;
	// ListView
	private BaseListView listView;
	//返回按钮
	private ImageButton btn_back;
	private ViewSwitcher viewSwitcher;

	private Map<String,String> params;
	
	private String idcode,projectCode;
	/*
	 * 加载列表失败后的异常处理handler
	 */
	private Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is only shown while the activity is alive, because it needs a live
			// window; a retry reuses the params filled in onCreate.
			if (!isDestroy) {
				ApplicationUtil.showNetErrorAlertDialog(ServiceBJCXResultActivity.this,new ApplicationUtilCallBack() {
							@Override
							public void execute() {
								loadData();
							}
						});
			}
		}
	};
	
	/*
	 * 初始化数据时刷新列表的handler
	 */
	private Handler initDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A what of 1 means the parse gave a non-empty list; any other value, such as -1,
			// shows an empty list instead of giving the adapter null.
			if (msg.what == 1) {
				list = newList;
			} else {
				list = new ArrayList<ServiceBJCX>();
			}
			adapter = new ServiceBJCXListAdapter(list,ServiceBJCXResultActivity.this);
			listView.setAdapter(adapter);
			// Child 0 is the list and child 1 is the progress page, so showPrevious leaves the
			// progress view that onCreate showed.
			viewSwitcher.showPrevious();
			listView.onRefreshComplete();
		}
	};
	
	/**
	 * 返回按钮监听事件
	 */
	private View.OnClickListener goBacklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setResult(RESULT_OK);
			finish();
		}
	};
	/**
	 * onDestroy
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	}

	/**
	 * onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_bjcx_search_result);
		//获取上一个界面传递的参数
		idcode=this.getIntent().getStringExtra("idcode");
		projectCode=this.getIntent().getStringExtra("projectCode");
		params=new HashMap<String, String>();
		serviceBusiness=new HttpServiceBusiness();
		//初始化界面
		viewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher_service_bjcx_list);
		btn_back=(ImageButton)findViewById(R.id.btn_newscontent_back);
		btn_back.setOnClickListener(goBacklistener);
		listView = new BaseListView(this);

		listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
		viewSwitcher.addView(listView);
		viewSwitcher.addView(getLayoutInflater().inflate(R.layout.view_progress_page, null));
		// The list is added first and the progress page second, so showNext starts on the progress
		// page until initDataHandler runs.
		viewSwitcher.showNext();
		//加载数据
		params.clear();
		params.put("md","bj");
		params.put("no", idcode);
		params.put("key", projectCode);
		loadData();
	}

	/**
	 * 从服务器端加载信息
	 */
	private synchronized void loadData() {
		//检测网络
		if (!isLoading) {
			if (!ConnectionUtil.isNetConnect(this)) {
				ApplicationUtil.showNoNetAlertDialog(this);
			}
			//连接网络，初始化数据
			else {
				// This is set before the thread starts, so a call made while a request is running
				// does nothing; the flag is cleared after a failure or after a result is
				// delivered.
				isLoading = true;
				Thread thread = new Thread() {
					public void run() {
						// Cleared first, so a result from an earlier call can never be sent as the
						// answer to this one.
						newList = null;
						try {
							String responseStr = serviceBusiness.requestByPost("http://203.0.113.12:8080/xzxn/bjsj_data.jsp", params);
							newList = serviceBusiness.parseServiceBJCXList(responseStr);
							
						} catch (Exception e) {
							e.printStackTrace();
							errorHandler.sendEmptyMessage(1);
							isLoading = false;
							e.printStackTrace();
							return;
						}
						if (!isDestroy) {
							// A non-empty list sends 1, and null or empty sends -1, which
							// initDataHandler turns into an empty list.
							if (newList != null && newList.size() > 0) {
								if (initDataHandler != null)
									initDataHandler.sendEmptyMessage(1);
							} else {
								if (initDataHandler != null)
									initDataHandler.sendEmptyMessage(-1);
							}
							isLoading = false;
						}
					}
				};
				thread.start();
			}
		}
	}
}
