/*
 * Shows the notice categories available to the current user, fetched from the server on a
 * background thread. onCreate builds a pull-to-refresh list inside a ViewSwitcher that shows the
 * progress page first, then calls loadListData. The worker thread posts 1 or -1 to the handler
 * stored in currentHandler, and initDataHandler rebuilds the adapter on the main thread and
 * switches back to the list after the first result. Request failures go through errorHandler,
 * whose retry dialog runs loadListData again with the same handler. Tapping a category opens
 * NoticeListActivity with that category's id and name.
 */
package com.app.cs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ViewSwitcher;

import com.app.adapter.NoticeTypeAdapter;
import com.app.business.HttpNoticeBusiness;
import com.app.business.SqliteAppInfoBusiness;
import com.app.cs.v2.R;
import com.app.entity.AppInfo;
import com.app.entity.NoticeType;
import com.app.util.ApplicationUtil;
import com.app.util.ApplicationUtilCallBack;
import com.app.util.ConnectionUtil;
import com.app.view.BaseListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知分类列表页面
 */
public class NoticeActivity extends Activity {
	
	private BaseListView listView;
	private NoticeTypeAdapter adapter;
	private HttpNoticeBusiness noticeBusiness;
	private Map<String,String> params;
	/**
	 * True while a request thread runs; loadListData ignores every call while it is set, so a
	 * refresh started during a load is dropped.
	 */
	private Boolean isLoading = false;
	/**
	 * Handler of the latest request, kept so the error dialog's retry reports to the same place.
	 */
	private Handler currentHandler;
	private AppInfo appInfo;
	private SqliteAppInfoBusiness appInfoBusiness;
	/**
	 * Stays false until initDataHandler handles its first message; it decides how a no-network
	 * failure is reported.
	 */
	private Boolean isInit = false;
	/**
	 * Set in onDestroy so errorHandler shows no dialog for a finished activity.
	 */
	private Boolean isDestroy = false;
	/**
	 * Written by the worker thread and read by initDataHandler only when message 1 says it is
	 * non-empty.
	 */
	private List<NoticeType> typeList;
	/**
	 * The list behind the adapter, also used to map a tapped row back to its category.
	 */
	private List<NoticeType> currentList;
	
	/**
	 * 返回按钮
	 */
	private ImageButton btn_back;
	private ViewSwitcher viewSwitcher;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		
		noticeBusiness = new HttpNoticeBusiness();
		appInfoBusiness = new SqliteAppInfoBusiness(this);
		// The stored value of this record is sent as userId on every request.
		appInfo = appInfoBusiness.getAppInfoByCode("currentUserId");
		
		btn_back = (ImageButton) findViewById(R.id.btn_newscontent_back);
		btn_back.setOnClickListener(goBacklistener);
		
		viewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher_goverment_list);
		
		listView = new BaseListView(this);
		listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
		listView.setOnItemClickListener(itemClickListener);
		listView.setDivider(null);
		
		params = new HashMap<String,String>();
		params.put("userId", appInfo.getValue());
		listView.setonRefreshListener(new BaseListView.OnRefreshListener() {
			public void onRefresh() {
				// Rebuilds params with only userId before reloading.
				params.clear();
				params.put("userId", appInfo.getValue());
				loadListData(initDataHandler);
			}
		});
		
		viewSwitcher.addView(listView);
		// Child 0 is the list and child 1 the progress page; showNext shows the progress page
		// until initDataHandler calls showPrevious.
		viewSwitcher.addView(getLayoutInflater().inflate(R.layout.view_progress_page, null));
		viewSwitcher.showNext();
		
		loadListData(initDataHandler);
		
	}
	
	private View.OnClickListener goBacklistener = new View.OnClickListener() {
		public void onClick(View v) {
			NoticeActivity.this.setResult(RESULT_OK);
			NoticeActivity.this.finish();
		}
	};
	
	// 网络错误处理
	private Handler errorHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (isDestroy) {
				return;
			}
			ApplicationUtil.showNetErrorAlertDialog(NoticeActivity.this, new ApplicationUtilCallBack() {
				public void execute() {
					loadListData(currentHandler);
				}
			});
		}
	};
	
	/**
	 * 初始化列表数据
	 */
	private synchronized void loadListData(Handler handler) {
		
		// Runs on the main thread, and the worker thread changes isLoading.
		if(!isLoading){
			
			if (!ConnectionUtil.isNetConnect(this)) {
				ApplicationUtil.showNoNetAlertDialog(this);
				// Before the first result, posting -1 lets initDataHandler show an empty list and
				// leave the progress page; afterwards only the refresh animation is stopped.
				if (isInit) {
					listView.onRefreshComplete();
				} else {
					handler.sendEmptyMessage(-1);
				}
			} else {
				
				currentHandler = handler;
				isLoading = true;
				// The worker sends a copy, so later clearing of params on the main thread cannot
				// change a request in flight.
				final Map<String,String> requestParams = new HashMap<String,String>(params);
				Thread t = new Thread() {
					public void run() {
						typeList = null;
						try {
							String data = noticeBusiness.requestByPost("http://notice.example/msg/interface/notice_type_list_do.jsp", requestParams);
							typeList = noticeBusiness.parseNoticeType(data);
						} catch (Exception e) {
							// On failure nothing goes to currentHandler; isLoading is reset before
							// returning so the retry dialog can start a new load.
							errorHandler.sendEmptyMessage(1);
							isLoading = false;
							e.printStackTrace();
							return;
						}
						if (currentHandler != null) {
							// A null or empty result posts -1, which initDataHandler turns into an
							// empty list.
							if (typeList != null && typeList.size() > 0) {
								currentHandler.sendEmptyMessage(1);
							} else {
								currentHandler.sendEmptyMessage(-1);
							}
						}
						isLoading = false;
					}
				};
				t.start();
			}
		}
	}
	
	private Handler initDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				currentList = typeList;
			} else {
				currentList = new ArrayList<NoticeType>();
			}
			adapter = new NoticeTypeAdapter(currentList, NoticeActivity.this);
			listView.setAdapter(adapter);
			listView.onRefreshComplete();
			// Only the first result flips the switcher; later refreshes keep the list on screen.
			if (!isInit) {
				isInit = true;
				viewSwitcher.showPrevious();
			}
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position 0 is the list's refresh header
			Intent intent = new Intent(NoticeActivity.this,NoticeListActivity.class);
			// Row positions are one ahead of list indexes: tapping the first category gives
			// position 1, which is index 0.
			intent.putExtra("typeId", currentList.get(position-1).getId()+"");
			intent.putExtra("typeName", currentList.get(position-1).getTypeName()+"");
			NoticeActivity.this.startActivityForResult(intent, position);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Checked by errorHandler.
		isDestroy = true;
	}

}
