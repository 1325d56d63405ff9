/*
 * Shows a paged list of documents for the category passed in the "code" extra; each page is
 * fetched by POST on a background thread and parsed into Document objects. onCreate builds the
 * list with a "no data" header and a "load more" footer, shows a progress page and starts the
 * first load. Pull-to-refresh, the footer and the retry dialog all go through loadListData. It
 * hands results to initDataHandler, which replaces the list, or to nextPageDataHandler, which
 * appends to it. The footer's hint holds the last page loaded, and the shared params map must be
 * filled before each call.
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

import com.app.adapter.ListAdapter;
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

public class GovermentListActivity extends Activity{
	private String typeId;
	private BaseListView listView;
	/**
	 * list backs the adapter and is replaced on each first-page load; newList holds the worker's
	 * parse result and is reset to null at the start of each request.
	 */
	private List<Document> list,newList;
	private Map<String,String> params;
	private ImageButton btn_back;	
	private Button moreButton;
	private ListAdapter adapter;
	private HttpDocumentBusiness documentBusiness;
	/**
	 * Set while a request is in flight so that overlapping loads are dropped; the UI thread and
	 * the worker both read and write it.
	 */
	private Boolean isLoading = false;
	/**
	 * The handler of the latest request, kept so that a retry from the error dialog delivers to
	 * the same place.
	 */
	private Handler currentHandler;
	private ViewSwitcher viewSwitcher;
	private Boolean isDestroy = false;
	/**
	 * False until the first result arrives; while it is false, a missing connection still posts -1
	 * so that the progress page is left.
	 */
	private Boolean isInit = false;
	private TextView tv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goverment_list);
		typeId = getIntent().getStringExtra("code");
		documentBusiness = new HttpDocumentBusiness();
		params = new HashMap<String, String>();
		// The header row stays visible only when a load returns nothing.
		tv = new TextView(this);
		tv.setText("暂无相关数据");
		viewSwitcher = (ViewSwitcher)this.findViewById(R.id.viewswitcher_goverment_list);
		btn_back = (ImageButton) findViewById(R.id.btn_newscontent_back);
		btn_back.setOnClickListener(goBacklistener);
		listView = new BaseListView(this);
		listView.setBackgroundColor(this.getResources().getColor(R.color.backgroundcolorgray));
		listView.addHeaderView(tv);
		listView.setCacheColorHint(Color.argb(0, 0, 0, 0));  
		listView.setDivider(null);
		listView.setOnItemClickListener(itemClickListener);
		listView.setonRefreshListener(new BaseListView.OnRefreshListener() {
            public void onRefresh() {
            	params.clear();
        		params.put("page", "1");
        		params.put("size", "12");
        		params.put("typeId", typeId);
        		loadListData(initDataHandler);
            }
        });
		moreButton = new Button(this);
		moreButton.setText("查看更多");
		// The hint stores the last page number loaded, not text for the user; "1" matches the
		// first load made below.
		moreButton.setHint("1");
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the hint is "3", this asks for page 4; the hint moves to "4" only once
				// nextPageDataHandler gets a non-empty page, so a failed load retries the same
				// page.
				int startIndex = Integer.parseInt(moreButton.getHint().toString());
				params.clear();
				params.put("page", String.valueOf(startIndex + 1));
				params.put("size", "12");
				params.put("typeId", typeId);
				loadListData(nextPageDataHandler);
				Toast.makeText(GovermentListActivity.this, "数据加载中...", 500).show();
			}
		});
		listView.addFooterView(moreButton);		
		viewSwitcher.addView(listView);
		// Child 0 is the list and child 1 the progress page; showNext displays the progress page
		// until initDataHandler first calls showPrevious.
		viewSwitcher.addView(this.getLayoutInflater().inflate(R.layout.view_progress_page, null));
		viewSwitcher.showNext();
		// These are the same parameters as a pull-to-refresh: the first page of 12 for this
		// category.
		params.put("page", "1");
		params.put("size", "12");
		params.put("typeId", typeId);
		loadListData(initDataHandler);
	}
	
	// Position 1 is the "no data" header; list items start at position 2
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			if (position !=1){
				Intent intent = new Intent(GovermentListActivity.this, DocumentContentActivity.class);
				// The document's id is appended to the detail URL as documentId, and the row
				// position is reused as the request code.
				intent.putExtra("url", "http://portal.example/msg/interface/documenttmp_detail_do4app.jsp?documentId=" + list.get(position-2).getId());
				GovermentListActivity.this.startActivityForResult(intent, position);
			}
		}
	};

	private View.OnClickListener goBacklistener = new View.OnClickListener() {
		public void onClick(View v) {
			// Reports RESULT_OK to the caller before closing.
			GovermentListActivity.this.setResult(Activity.RESULT_OK);
			GovermentListActivity.this.finish();
		}
	};
	
	private Handler nextPageDataHandler  = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 carries a non-empty page; any other value means the page came back empty, so
			// the user is told there is no more.
			if (msg.what == 1){
				int startIndex = Integer.parseInt(moreButton.getHint().toString());
				// The page is appended to the list the adapter already holds, so
				// notifyDataSetChanged is enough.
				list.addAll((List<Document>) msg.obj);
				adapter.notifyDataSetChanged();
				// The hint is read again here rather than passed along, so it advances from
				// whatever page was last recorded.
				moreButton.setHint((startIndex + 1) + "");
				listView.onRefreshComplete();
			} else {
				Toast.makeText(GovermentListActivity.this, "没有更多的数据加载了", 1000).show();
				listView.onRefreshComplete();
			}
		}
	};
	
	private Handler initDataHandler  = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				list = (List<Document>) msg.obj;
				// A first page shorter than the configured page size means there is nothing more
				// to fetch; for example, 5 items against a larger size hide the footer.
				if (list.size() < SystemConfig.LIST_PAGE_SIZE) {
					moreButton.setVisibility(View.GONE);
				} else {
					moreButton.setVisibility(View.VISIBLE);
				}
				tv.setVisibility(View.GONE);
			} else {
				// An empty list keeps the adapter valid while the "no data" header is shown
				// instead.
				list = new ArrayList<Document>();
				tv.setVisibility(View.VISIBLE);
				moreButton.setVisibility(View.GONE);
			}
			// A new adapter is built on every first-page load because list is replaced rather than
			// refilled.
			adapter = new ListAdapter(list, GovermentListActivity.this);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// Resets paging so that the next "load more" asks for page 2.
			moreButton.setHint("1");
			listView.onRefreshComplete();
			// Only the first result leaves the progress page; later refreshes stay on the list.
			if (!isInit) {
				isInit = true;

				viewSwitcher.showPrevious();
			} 
		}
	};
	
	private Handler errorHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// After onDestroy no dialog is shown.
			if (!isDestroy) {
				ApplicationUtil.showNetErrorAlertDialog(GovermentListActivity.this,new ApplicationUtilCallBack(){
					@Override
					public void execute() {
						// Retries with the last handler and whatever params hold now, which
						// loadListData copies again.
						loadListData(currentHandler);
					}
				});
			}
		}
	};
	/**
	 * Only one request runs at a time, and calls made while one is loading are dropped. The worker
	 * reads a copy of the shared params taken at the call, so callers fill them before calling.
	 */
	private synchronized void loadListData(final Handler handler){
		if (!isLoading){
			// With no connection no thread is started and isLoading stays false.
			if (!ConnectionUtil.isNetConnect(this)){
    			ApplicationUtil.showNoNetAlertDialog(this);
    			if (isInit) {
    				listView.onRefreshComplete();
    			} else {
    				// Before the first result, -1 makes initDataHandler show the empty list and
    				// leave the progress page.
    				handler.sendEmptyMessage(-1);
    			}
    		} else {
    			currentHandler = handler;
				isLoading = true;
				// Because of this copy, a later params.clear() on the UI thread cannot change the
				// request.
				final Map<String, String> requestParams = new HashMap<String, String>(params);
			    Thread t = new Thread(){
			    	@Override
					public void run() {
					    newList = null;
						try {
							// This runs off the UI thread; only the handlers touch views.
							String data = documentBusiness.requestByPost("http://portal.example/msg/interface/documenttmp_list_do.jsp", requestParams);
							newList = documentBusiness.parseDocumentList(data);
						} catch (Exception e) {
							// A failure shows the retry dialog and returns without sending
							// anything to currentHandler.
							errorHandler.sendEmptyMessage(1);
							isLoading = false;
							e.printStackTrace();
							return;
						}
						// After onDestroy no result is posted.
						if (!isDestroy) {
							if (currentHandler != null) {
								// A null or empty parse is sent as -1, which both handlers treat
								// as no data.
								if (newList != null && newList.size() > 0) {
									currentHandler.sendMessage(currentHandler.obtainMessage(1, newList));
								} else {
									currentHandler.sendEmptyMessage(-1);
								}
							}
						    isLoading = false;
						}
					}
				};
				t.start();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The worker and errorHandler read this flag so that nothing reaches the UI after this
		// point.
		this.isDestroy =  true;
	}
}
