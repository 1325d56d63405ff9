/*
 * Pages through the notices of one category, whose id and name arrive as intent extras from
 * NoticeActivity. Each request carries typeId, userId, page and a size of 12. The first page and
 * pull-to-refresh go to initDataHandler, which replaces the list. The "查看更多" footer requests the
 * next page through nextPageDataHandler, which appends it, and the number of the last loaded page
 * is kept as the footer button's hint text. Tapping a notice sets its flag to "2" and opens
 * NoticeContentActivity, and onResume refreshes the adapter so the change shows on return.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.app.adapter.NoticeListAdapter;
import com.app.business.HttpNoticeBusiness;
import com.app.business.SqliteAppInfoBusiness;
import com.app.cs.v2.R;
import com.app.entity.AppInfo;
import com.app.entity.Notice;
import com.app.util.ApplicationUtil;
import com.app.util.ApplicationUtilCallBack;
import com.app.util.ConnectionUtil;
import com.app.view.BaseListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeListActivity extends Activity {

	private BaseListView listView;
	private NoticeListAdapter adapter;
	private HttpNoticeBusiness noticeBusiness;
	private Map<String, String> params;
	/**
	 * True while a request thread runs; loadListData drops calls while it is set.
	 */
	private Boolean isLoading = false;
	private Handler currentHandler;
	private TextView title;
	private AppInfo appInfo;
	private SqliteAppInfoBusiness appInfoBusiness;
	private Boolean isInit = false;
	private Boolean isDestroy = false;
	/**
	 * One page written by the worker thread and read by whichever handler receives message 1.
	 */
	private List<Notice> loadList;
	/**
	 * Every page loaded so far; the adapter holds this list, and nextPageDataHandler appends to
	 * it.
	 */
	private List<Notice> currentList;
	private String typeId;
	private String typeName;

	/**
	 * 返回按钮
	 */
	private ImageButton btn_back;
	private ViewSwitcher viewSwitcher;
	/**
	 * Footer button whose hint holds the number of the last loaded page.
	 */
	private Button button;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);

		typeId = getIntent().getStringExtra("typeId");
		typeName = getIntent().getStringExtra("typeName");
		// Without a name, the title keeps the layout's text.
		if (typeName != null && typeName.length() > 0) {
			title = (TextView) findViewById(R.id.tv_title);
			title.setText(typeName);
		}

		noticeBusiness = new HttpNoticeBusiness();
		appInfoBusiness = new SqliteAppInfoBusiness(this);
		appInfo = appInfoBusiness .getAppInfoByCode("currentUserId");

		btn_back = (ImageButton) findViewById(R.id.btn_newscontent_back);
		btn_back.setOnClickListener(goBacklistener);

		viewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher_goverment_list);

		listView = new BaseListView(this);
		listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
		listView.setonRefreshListener(new BaseListView.OnRefreshListener() {
			public void onRefresh() {
				params.clear();
				params.put("typeId", typeId);
				params.put("userId", appInfo.getValue());
				params.put("page", "1");
				params.put("size", "12");
				loadListData(initDataHandler);
				// The page counter resets to 1 as soon as the refresh starts, before any response.
				button.setHint("1");
			}
		});

		
		button = new Button(this);
		button.setText("查看更多");
		button.setHint("1");
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//当前加载的页数是第几页
				int startIndex = Integer.parseInt(button.getHint().toString());
				params.clear();
				params.put("typeId", typeId);
				params.put("page", (startIndex + 1) + "");
				params.put("size", "12");
				params.put("userId", appInfo.getValue());
				loadListData(nextPageDataHandler);
				Toast.makeText(NoticeListActivity.this, "数据加载中...", 1000).show();
			}
		});
		// The footer is added before initDataHandler sets an adapter.
		listView.addFooterView(button);
		listView.setOnItemClickListener(itemClickListener);
		listView.setDivider(null);

		viewSwitcher.addView(listView);
		viewSwitcher.addView(getLayoutInflater().inflate(
				R.layout.view_progress_page, null));
		viewSwitcher.showNext();

		// The listeners above use params only on user action, so assigning it after them is
		// enough.
		params = new HashMap<String, String>();
		params.put("typeId", typeId);
		params.put("userId", appInfo.getValue());
		params.put("page", "1");
		params.put("size", "12");

		loadListData(initDataHandler);
	}

	private View.OnClickListener goBacklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NoticeListActivity.this.setResult(RESULT_OK);
			NoticeListActivity.this.finish();
		}
	};

	// 网络错误处理
	private Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isDestroy) {
				return;
			}
			ApplicationUtil.showNetErrorAlertDialog(NoticeListActivity.this,
					new ApplicationUtilCallBack() {
						@Override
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

		if (!isLoading) {

			if (!ConnectionUtil.isNetConnect(this)) {
				ApplicationUtil.showNoNetAlertDialog(this);
				// Before the first result, posting -1 lets initDataHandler show an empty list and
				// leave the progress page.
				if (isInit) {
					listView.onRefreshComplete();
				} else {
					handler.sendEmptyMessage(-1);
				}
			} else {

				currentHandler = handler;
				isLoading = true;
				// The worker sends a copy, so later clearing of params cannot change a request in
				// flight.
				final Map<String, String> requestParams = new HashMap<String, String>(params);
				Thread t = new Thread() {
					@Override
					public void run() {
						loadList = null;
						try {
							String data = noticeBusiness.requestByPost("http://notice.example/msg/interface/notice_list_do.jsp", requestParams);
							loadList = noticeBusiness.parseNoticeList(data);
						} catch (Exception e) {
							// On failure nothing goes to currentHandler; isLoading is reset so the
							// retry dialog can start a new load.
							errorHandler.sendEmptyMessage(1);
							isLoading = false;
							e.printStackTrace();
							return;
						}
						if (currentHandler != null) {
							// An empty page posts -1: initDataHandler shows an empty list, and
							// nextPageDataHandler says there is no more data.
							if (loadList != null && loadList.size() > 0) {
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
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				currentList = loadList;
			} else {
				currentList = new ArrayList<Notice>();
			}
			adapter = new NoticeListAdapter(currentList, NoticeListActivity.this);
			listView.setAdapter(adapter);
			listView.onRefreshComplete();
			// Only the first result switches from the progress page to the list.
			if (!isInit) {
				isInit = true;
				viewSwitcher.showPrevious();
			}
		}
	};

	private Handler nextPageDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// After pages 1 and 2 have loaded, the hint goes from "1" to "2".
				int startIndex = Integer.parseInt(button.getHint().toString());
				// Appends in place to the list the adapter holds, then tells the adapter to
				// redraw.
				currentList.addAll(loadList);
				adapter.notifyDataSetChanged();
				button.setHint((startIndex + 1) + "");
				listView.onRefreshComplete();
			}//没有更多数据
			else {
				Toast.makeText(NoticeListActivity.this, "没有更多的数据加载了", 1000).show();
			}

		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position 0 is the list's refresh header
			Intent intent = new Intent(NoticeListActivity.this,NoticeContentActivity.class);
			// Positions are one ahead of list indexes, so position 1 is the first notice.
			intent.putExtra("historyId", currentList.get(position - 1)
					.getId()
					+ "");
			// The flag is changed only in the local list, before the detail page opens.
			currentList.get(position - 1).setFlag("2");
			NoticeListActivity.this.startActivityForResult(intent, position);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// adapter is null until initDataHandler has run once.
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	}
	

}
