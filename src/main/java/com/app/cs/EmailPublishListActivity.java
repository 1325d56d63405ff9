/*
 * Shows the public messages of one type without needing a logged-in user, loading them in pages
 * from the server the same way as EmailListActivity but sending isOpen instead of a user id.
 * onCreate titles the screen, hides the new-message button, builds the list with an empty-state
 * header and a "more" footer, shows a progress page and starts the first load. loadListData posts
 * a copy of params on a background thread and reports to initDataHandler to replace the list,
 * nextPageDataHandler to append a page, or errorHandler to offer a retry. The more button's hint
 * keeps the last loaded page number.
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

import com.app.adapter.EmailListAdapter;
import com.app.business.HttpEmailBusiness;
import com.app.config.SystemConfig;
import com.app.cs.v2.R;
import com.app.entity.EmailMessage;
import com.app.util.ApplicationUtil;
import com.app.util.ApplicationUtilCallBack;
import com.app.util.ConnectionUtil;
import com.app.view.BaseListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmailPublishListActivity extends Activity {
	private ViewSwitcher viewSwitcher;
	private BaseListView listView;
	private EmailListAdapter adapter;
	private Button moreButton;
	private List<EmailMessage> list;
	private List<EmailMessage> newList;
	private Handler currentHandler;
	/**
	 * Set while a request thread runs; loadListData drops any call made while it is true.
	 */
	private volatile Boolean isLoading = false;
	private Boolean isDestroy = false;
	private Boolean isInit = false;
	private Map<String, String> params;
	private HttpEmailBusiness emailBusiness = new HttpEmailBusiness();
	private String typeId;
	private String typeName;
	/**
	 * Sent as the isOpen request value; nothing here ever changes it.
	 */
	private String isOpen = "1";
	private TextView tv;
	/**
	 * Connection notice from the layout, made visible when loadListData finds no network; nothing
	 * here hides it again.
	 */
	TextView text_connection;
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 位置1为“暂无相关数据”的表头
			if (position != 1) {
				Intent intent = new Intent(EmailPublishListActivity.this,
						EmailContentActivity.class);
				// Data rows start at position 2, so position 2 is list index 0.
				intent.putExtra("id", list.get(position - 2).getId() + "");
				intent.putExtra("title",
						list.get(position - 2).getMessageName() + "");
				intent.putExtra("content", list.get(position - 2).getContent()
						+ "");
				intent.putExtra("createTime",
						list.get(position - 2).getCreateTime() + "");
				intent.putExtra("displayContent",
						list.get(position - 2).getDisplayContent() + "");
				EmailPublishListActivity.this
						.startActivityForResult(intent, position);
			}
		}
	};
	/**
	 * Built on the main thread during construction, so its callbacks run on the UI thread.
	 */
	private Handler initDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				list = (List<EmailMessage>) msg.obj;
				tv.setVisibility(View.GONE);
				// A short page means there are no further pages, so the more button is hidden.
				if (list.size() < SystemConfig.LIST_PAGE_SIZE) {
					moreButton.setVisibility(View.GONE);
				} else {
					moreButton.setVisibility(View.VISIBLE);
				}
			} else {// 未获取到数据 添加 显示 为 暂无数据
				list = new ArrayList<EmailMessage>();
				tv.setVisibility(View.VISIBLE);
				moreButton.setVisibility(View.GONE);
			}
			adapter = new EmailListAdapter(list, EmailPublishListActivity.this);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// Back to page 1 after a first load or refresh, so the next "more" asks for page 2.
			moreButton.setHint("1");
			listView.onRefreshComplete();
			// The first result replaces the progress page with the list.
			if (!isInit) {
				isInit = true;
				viewSwitcher.showPrevious();
			}
		};
	};
	private Handler nextPageDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// After page N arrives the hint becomes N, matching the N that onClick computed as
				// hint plus one.
				int startIndex = Integer
						.parseInt(moreButton.getHint().toString());
				list.addAll((List<EmailMessage>) msg.obj);
				adapter.notifyDataSetChanged();
				moreButton.setHint((startIndex + 1) + "");
				listView.onRefreshComplete();
			} else {
				Toast.makeText(EmailPublishListActivity.this, "没有更多的数据加载了",
						Toast.LENGTH_SHORT).show();
			}
		};
	};
	private Handler errorHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Skips the dialog once destroyed; the retry repeats the last handler with the params
			// as they stand.
			if (!isDestroy) {
				ApplicationUtil.showNetErrorAlertDialog(
						EmailPublishListActivity.this,
						new ApplicationUtilCallBack() {
							@Override
							public void execute() {
								loadListData(currentHandler);
							}
						});
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_email_list);
		params = new HashMap<String, String>();
		typeId = this.getIntent().getStringExtra("typeId");
		typeName = this.getIntent().getStringExtra("typeName");

		TextView tv_head = (TextView) findViewById(R.id.tv_title);
		tv_head.setText(typeName + "公开信息列表");

		viewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher);
		tv = new TextView(this);
		text_connection = (TextView) findViewById(R.id.doc_connection2);
		tv.setText("暂无相关数据");
		// The shared layout's new-message button is hidden on this screen.
		ImageButton ib = (ImageButton) findViewById(R.id.newButton);
		ib.setVisibility(View.GONE);
		listView = new BaseListView(this);
		listView.addHeaderView(tv);
		listView.setDivider(null);
		listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
		listView.setOnItemClickListener(itemClickListener);
		listView.setonRefreshListener(new BaseListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				params.clear();
				params.put("page", "1");
				params.put("size", "12");
				params.put("typeId", typeId);
				params.put("isOpen", isOpen);
				loadListData(initDataHandler);
			}
		});
		moreButton = new Button(this);
		moreButton.setText("查看更多");
		moreButton.setHint("1");
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requests hint plus one; the hint moves on only when that page is delivered.
				int startIndex = Integer.parseInt(moreButton.getHint()
						.toString());
				params.clear();
				params.put("page", (startIndex + 1) + "");
				params.put("size", "12");
				params.put("typeId", typeId);
				params.put("isOpen", isOpen);
				loadListData(nextPageDataHandler);
				Toast.makeText(EmailPublishListActivity.this, "数据加载中...", Toast.LENGTH_SHORT)
						.show();
			}
		});
		listView.addFooterView(moreButton);

		// Progress page is child 1; showNext shows it until initDataHandler calls showPrevious.
		viewSwitcher.addView(listView);
		viewSwitcher.addView(getLayoutInflater().inflate(
				R.layout.view_progress_page, null));
		viewSwitcher.showNext();
		params.put("page", "1");
		params.put("size", "12");
		params.put("typeId", typeId);
		params.put("isOpen", isOpen);
		loadListData(initDataHandler);
	}

	/**
	 * Synchronized and guarded by isLoading, so one request runs at a time and extra calls are
	 * ignored.
	 */
	private synchronized void loadListData(Handler handler) {
		if (!isLoading) {
			// Offline: before the first load, the -1 message shows the empty state; afterwards
			// only the refresh indicator stops.
			if (!ConnectionUtil.isNetConnect(EmailPublishListActivity.this)) {
				text_connection.setVisibility(View.VISIBLE);
				if (isInit) {
					listView.onRefreshComplete();
				} else {
					handler.sendEmptyMessage(-1);
				}
			} else {
				currentHandler = handler;
				isLoading = true;
				// The copy lets params be changed on the UI thread during the request.
				final Map<String, String> requestParams = new HashMap<String, String>(params);
				Thread t = new Thread() {
					@Override
					public void run() {
						newList = null;
						try {
							String resultData = emailBusiness.requestByPost(
									"http://mail-portal.example/msg/interface/email_list.jsp", requestParams);
							newList = emailBusiness.parseEmailList(resultData);
						} catch (Exception ex) {
							// Errors reach errorHandler, not the given handler, so the list is
							// left untouched.
							errorHandler.sendEmptyMessage(1);
							isLoading = false;
							ex.printStackTrace();
							return;
						}
						// Nothing is posted to the handlers once the activity has been destroyed.
						if (!isDestroy) {
							if (currentHandler != null) {
								if (newList != null && newList.size() > 0) {
									currentHandler.sendMessage(currentHandler.obtainMessage(1, newList));
								} else {
									currentHandler.sendEmptyMessage(-1);
								}
							}
							isLoading = false;
						}
					};
				};
				t.start();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	}

	public void backbutton(View v) {
		this.finish();
	}
}
