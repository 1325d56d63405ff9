/*
 * Searches documents by name and shows the results in a paged list with a "more" footer. The
 * search button resets paging to page 1 and loads through initDataHandler, which replaces the list
 * and adapter. The footer button asks for the page after the one stored in its hint and loads
 * through nextPageDataHandler, which appends. loadData runs the request on a worker thread and
 * sends what 1 with the parsed list, or -1, to the handler it saved in currentHandler. An
 * exception goes to errorHandler instead, whose retry dialog reruns loadData with that same
 * handler. Tapping a row opens that document's detail page by its id.
 */
package com.app.cs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.app.adapter.ImageListAdapter;
import com.app.business.HttpDocumentBusiness;
import com.app.config.SystemConfig;
import com.app.cs.v2.R;
import com.app.entity.Document;
import com.app.util.ApplicationUtil;
import com.app.util.ApplicationUtilCallBack;
import com.app.util.ConnectionUtil;
import com.app.view.BaseListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 检索，查看档案馆档
 **/
public class SearchActivity extends Activity {

	private HttpDocumentBusiness documentBusiness;
	private List<Document> list;
	/**
	 * Written by the worker thread in loadData and sent as the message object; the handlers read
	 * the list from msg.obj, not from this field.
	 */
	private List<Document> newList;
	private ImageListAdapter adapter;
	private BaseListView listView;
	private Button moreButton;
	private Button searchButton;
	private EditText searchSearchTextView;
	private ViewSwitcher viewSwitcher;
	private ViewSwitcher viewSwitcherSearchContent;
	/**
	 * Shared request parameters: each button clears and refills them before calling loadData,
	 * which copies them, so a retry resends the last page and search text.
	 */
	private Map<String, String> params;
	/**
	 * Read and written by both the UI thread and the worker; true from the start of a request
	 * until the worker has posted its result or error.
	 */
	private volatile Boolean isLoading = false;
	/**
	 * Never reassigned in this class, so every request sends an empty typeId.
	 */
	private String typeId = "";
	private TextView tv;
	/**
	 * Handler of the most recent request; the retry reuses it, so a failed first page is retried
	 * as a first page and a failed next page as a next page.
	 */
	private Handler currentHandler;

	// 点击事件响应器
	private OnItemClickListener listener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The first document sits at position 2 (index position - 2), and position 1 is not
			// treated as a document; the request code is the position, and onActivityResult only
			// logs.
			if (position != 1) {
				Intent intent = new Intent(SearchActivity.this,
						DocumentContentActivity.class);
				intent.putExtra("url",
						"http://portal.example/msg/interface/documenttmp_detail_do4app.jsp?documentId="
								+ list.get(position - 2).getId());
				startActivityForResult(intent, position);
			}
		}
	};

	// 重试Handler.如果加载数据时异常执行此
	private Handler errorHandler = new Handler() {
		public void handleMessage(Message msg) {
			ApplicationUtil.showNetErrorAlertDialog(SearchActivity.this,
					new ApplicationUtilCallBack() {
						@Override
						public void execute() {
							// Retries with the failed request's handler and the params it left
							// behind.
							loadData(currentHandler);
						}
					});
		};
	};

	// 显示下一页数据Hanlder
	private Handler nextPageDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The hint holds the last loaded page: with hint "1" the footer asked for page 2, and
			// on success the hint becomes "2"; on -1 the hint stays, so the next tap asks for the
			// same page again.
			if (msg.what == 1) {
				int startIndex = Integer.parseInt(moreButton
						.getHint().toString());
				list.addAll((List<Document>) msg.obj);
				adapter.notifyDataSetChanged();
				moreButton.setHint(startIndex + 1 + "");
				listView.onRefreshComplete();
			} else {
				Toast.makeText(SearchActivity.this, "没有更多的数据加载了", 1000)
						.show();
			}
		};
	};

	// 初始化显示数据Hanlder
	private Handler initDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				list = (List<Document>) msg.obj;
				// A full page leaves the footer visible for more; a shorter result means no
				// further pages, so the footer is hidden.
				if (list.size() < SystemConfig.LIST_PAGE_SIZE) {
					moreButton.setVisibility(View.GONE);
				} else {
					moreButton.setVisibility(View.VISIBLE);
				}
				tv.setVisibility(View.GONE);
			} else {
				// On -1 (no data or no network) the list is emptied and the "no data" header is
				// shown instead.
				list = new ArrayList<Document>();
				tv.setVisibility(View.VISIBLE);
				moreButton.setVisibility(View.GONE);
			}
			// The adapter is rebuilt around the new list object; the row listener reads this same
			// field, so both stay in step.
			adapter = new ImageListAdapter(list, SearchActivity.this);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();
			// Flips back from the progress page that the search button showed.
			viewSwitcherSearchContent.showPrevious();
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		viewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher_search);
		LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(
				R.layout.activity_search_bar, null);
		searchSearchTextView = (EditText) ll
				.findViewById(R.id.searchSearchTextView);
		searchButton = (Button) ll.findViewById(R.id.searchSearchButton);
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A search tapped while a load runs is dropped, as loadData drops it.
				if (isLoading) {
					return;
				}
				// Shows the progress page; initDataHandler flips back when the request answers
				// with data or -1.
				viewSwitcherSearchContent.showNext();
				// 新的检索从第一页开始
				moreButton.setHint("1");
				params.clear();
				params.put("page", "1");
				params.put("size", "12");
				params.put("typeId", typeId);
				params.put("documentName", searchSearchTextView.getText()
						.toString());
				// getCurrentFocus returns null when no view holds focus, so the keyboard is hidden
				// only when one does.
				if (getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				loadData(initDataHandler);
			}
		});

		// 构建数据显示区域
		viewSwitcherSearchContent = (ViewSwitcher) ll
				.findViewById(R.id.viewSwitcherSearchContent);
		tv = new TextView(this);
		tv.setText("暂无相关数据");
		listView = new BaseListView(this);
		// A transparent cache colour hint lets the background show while the list scrolls.
		listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
		listView.setOnItemClickListener(listener);
		moreButton = new Button(this);
		moreButton.setText("查看更多");
		// 用hint记录已加载的页码
		moreButton.setHint("1");
		moreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requests the page after the hint; the hint only advances once
				// nextPageDataHandler receives data, and a tap during a running load is dropped
				// inside loadData.
				int startIndex = Integer.parseInt(moreButton
						.getHint().toString());
				params.clear();
				params.put("page", startIndex + 1 + "");
				params.put("size", "12");
				params.put("typeId", typeId);
				params.put("documentName", searchSearchTextView.getText()
						.toString());
				loadData(nextPageDataHandler);
				Toast.makeText(SearchActivity.this, "数据加载中...", 1000).show();
			}
		});
		// Header and footer are added here, before initDataHandler first sets an adapter.
		listView.addFooterView(moreButton);
		listView.addHeaderView(tv);
		listView.setDivider(null); // 去掉分隔线
		// Child 0 is the list and child 1 the progress page, and showNext/showPrevious toggle
		// between them.
		viewSwitcherSearchContent.addView(listView);
		viewSwitcherSearchContent.addView(getLayoutInflater().inflate(
				R.layout.view_progress_page, null));
		viewSwitcher.addView(ll);
		viewSwitcher.addView(getLayoutInflater().inflate(
				R.layout.view_progress_page, null));
		// showNext followed by showPrevious leaves the outer switcher on the search bar, child 0.
		viewSwitcher.showNext();
		viewSwitcher.showPrevious();
		documentBusiness = new HttpDocumentBusiness();
		// No load starts here, so the list stays empty until the first search.
		params = new HashMap<String, String>();
		params.put("page", "1");
		params.put("size", "12");
		params.put("typeId", typeId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("返回");
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * synchronized together with isLoading lets only one request run at a time. Calls made during
	 * a load are dropped; without a network connection the handler gets -1 (no data).
	 */
	private synchronized void loadData(Handler handler) {
		if (isLoading) {
			return;
		}
		if (!ConnectionUtil.isNetConnect(this)) {
			ApplicationUtil.showNoNetAlertDialog(this);
			handler.sendEmptyMessage(-1);
			return;
		}
		currentHandler = handler;
		isLoading = true;
		// The copy is taken on the UI thread, so buttons that refill params later cannot change
		// the running request.
		final Map<String, String> requestParams = new HashMap<String, String>(params);
		Thread t = new Thread() {
			public void run() {
				newList = null;
				try {
					String data = documentBusiness.requestByPost(
							"http://portal.example/msg/interface/documenttmp_list_do.jsp",
							requestParams);
					newList = documentBusiness.parseDocumentList(data);
				} catch (Exception e) {
					// isLoading is cleared on this path too; otherwise the guard would drop the
					// retry.
					errorHandler.sendEmptyMessage(1);
					isLoading = false;
					e.printStackTrace();
					return;
				}
				if (currentHandler != null) {
					// An empty or null result is reported as -1, the same as no data.
					if (newList != null && newList.size() > 0) {
						currentHandler.sendMessage(currentHandler.obtainMessage(1, newList));
					} else {
						currentHandler.sendEmptyMessage(-1);
					}
				}
				// Cleared only after the message is sent, and the handler may run before or after
				// this line.
				isLoading = false;
			}
		};
		t.start();
	}

	/**
	 * 返回
	 * @param view
	 */
	public void backButton(View view) {
		// Reports RESULT_OK to the caller before closing.
		setResult(RESULT_OK);
		this.finish();
	}
}
