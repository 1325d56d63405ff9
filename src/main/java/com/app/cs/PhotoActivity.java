/*
 * Shows a paged list of photo-album documents inside a ViewSwitcher that displays a progress page
 * until the first result arrives. loadData takes the Handler that should receive the result. When
 * offline it parses the cached first page on the calling thread. When online it posts a copy of
 * params from a background thread and caches any page-1 response. initDataHandler replaces the
 * list and resets the page counter, while nextPageDataHandler appends to it; the counter itself
 * lives in the footer button's hint. isLoading drops overlapping loads, and errorHandler offers a
 * retry that reruns loadData with the last handler.
 */
package com.app.cs;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import app.cs.simplecache.ACache;

import com.app.adapter.PhotoAdapter;
import com.app.business.HttpDocumentBusiness;
import com.app.common.BaseActivity;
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

public class PhotoActivity extends BaseActivity {

	private HttpDocumentBusiness documentBusiness;
	
	private BaseListView listView;
	
	/**
	 * list backs the adapter and is only touched on the main thread; newList holds the most
	 * recently parsed page and is written by the load thread.
	 */
	private List<Document> list, newList;
	
	/**
	 * UI callbacks rebuild this map before each load; loadData copies it before handing it to the
	 * worker thread.
	 */
	private Map<String, String> params;
	
	private ACache mCache;
	
	private PhotoAdapter adapter;
	
	private Button button;
	
	/**
	 * Remembered by loadData so a retry from errorHandler delivers to the same target as the
	 * failed load.
	 */
	private Handler currentHandler;
	
	/**
	 * Set while a load is in flight; every branch of loadData clears it on exit, otherwise all
	 * later loads would be ignored.
	 */
	private volatile Boolean isLoading = false;
	
	private ViewSwitcher viewSwitcher;
	
	/**
	 * Makes sure the progress page is swapped away only once, on the first delivery.
	 */
	private Boolean isInit = false;
	
	private String typeId = SystemConfig.TYPE_PHOTO;//设置相册的typeid
	
	
	//初始化数据失败
	private Handler errorHandler = new Handler(){
		public void handleMessage(Message msg) {
			// The retry reuses params as they were last set, so a failed next-page request retries
			// that same page.
			ApplicationUtil.showNetErrorAlertDialog(PhotoActivity.this, new ApplicationUtilCallBack() {
				
				@Override
				public void execute() {
					loadData(currentHandler);
				}
			});
		};
	};
	
	//初始化数据
	private Handler initDataHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// what 1 carries a non-empty list; -1 means nothing came back, and an empty list is
			// still installed so the footer and refresh keep working.
			if (msg.what == 1) {
				list = (List<Document>) msg.obj;
			}else {
				list = new ArrayList<Document>();
			}
			adapter = new PhotoAdapter(list, PhotoActivity.this);
			listView.setAdapter(adapter);
			// The list now holds only page 1, so the counter restarts.
			button.setHint("1");
			listView.onRefreshComplete();
			if (!isInit) {
				isInit = true;
				// The list view was added at index 0 and the progress page at index 1; initViews
				// moved to the progress page, so showPrevious reveals the list.
				viewSwitcher.showPrevious();
			}
		};
	};
	
	//加载下一页数据
	private Handler nextPageDataHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				// The hint is the last page loaded. For example, with hint "2" the click asks for
				// page 3, and on success the hint here becomes "3".
				int startIndex = Integer.parseInt(button.getHint().toString());
				list.addAll((List<Document>) msg.obj);
				adapter.notifyDataSetChanged();
				button.setHint(startIndex + 1 + "");
				listView.onRefreshComplete();
			}else {
				// The counter is not advanced here, so the next click asks for the same page
				// again.
				Toast.makeText(PhotoActivity.this, "没有更多的数据加载了", 1000).show();
				listView.onRefreshComplete();
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		
		initViews();
	}
	
	
	//初始化控件
	private void initViews() {
		mCache = ACache.get(this);
		
		viewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher_tab_picture);
        
		listView = new BaseListView(this);
		listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
		
		button = new Button(this);
		button.setText("查看更多");
		// The hint doubles as the page counter and starts at page 1.
		button.setHint("1");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int startIndex = Integer.parseInt(button.getHint().toString());
				if (!ConnectionUtil.isNetConnect(PhotoActivity.this)) {
					Toast.makeText(PhotoActivity.this, "无网络连接", 500).show();
				}else {
					// Cleared and rebuilt so no stale keys carry over; pages are 12 items each.
					params.clear();
					params.put("page", (startIndex + 1)+"");
					params.put("size", "12");	
					params.put("typeId", typeId);	
					loadData(nextPageDataHandler);
					Toast.makeText(PhotoActivity.this, "数据加载中...", 1000).show();
				}
			}
		});
		
		listView.setBackgroundColor(getResources().getColor(R.color.backgroundcolorgray));
		// The footer is added before any adapter is set in initDataHandler; older Android versions
		// reject addFooterView after setAdapter.
		listView.addFooterView(button);
		listView.setDividerHeight(0);
		listView.setonRefreshListener(new BaseListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh always reloads page 1 through initDataHandler, discarding pages
				// appended earlier.
				params.clear();
				params.put("page", "1");
				params.put("size", "12");
				params.put("typeId", typeId);	
				loadData(initDataHandler);
			}
		});
		
		viewSwitcher.addView(listView);
		viewSwitcher.addView(getLayoutInflater().inflate(R.layout.view_progress_page, null));
		// Starts on the progress page; the first initDataHandler delivery switches back to the
		// list.
		viewSwitcher.showNext();
		
		listView.setOnItemClickListener(listener);
		
		documentBusiness = new HttpDocumentBusiness();
		
		// Built before the first load; the listeners read params only when they fire, which is
		// after this point.
		params = new HashMap<String, String>();
		params.put("page", "1");
		params.put("size", "12");
		params.put("typeId", typeId);	
		
		loadData(initDataHandler);
	}
	
	private AdapterView.OnItemClickListener listener =new AdapterView.OnItemClickListener() {		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The click position is one ahead of the list index, so position 1 maps to list index
			// 0.
			Document d=list.get(position-1);
			if(d.getDocAttach()!=null&&d.getDocAttach().size()>0){
				Bundle bundle = new Bundle();
				bundle.putSerializable("document", list.get(position - 1));
				Intent intent = new Intent(PhotoActivity.this, PhotoBrowsingActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, position);
			}else{
				Toast.makeText(PhotoActivity.this, "没有更多的图片了", 1000).show();
			}
		}
	};
	
	private synchronized void loadData(Handler handler){
		if ( !isLoading ) {
			// The offline path is reached from initial load, refresh or retry; the footer click
			// checks connectivity itself and never gets here offline.
			if ( !ConnectionUtil.isNetConnect(this)) {
				currentHandler = handler;
				isLoading = true;
				
				if (mCache.getAsString("photolist") != null) {
					try {
						newList = documentBusiness.parseDocumentList(mCache.getAsString("photolist"));
					} catch (Exception e) {
						errorHandler.sendEmptyMessage(1);
						isLoading = false;
						e.printStackTrace();
						return ;	
					}
					if (currentHandler != null) {
						if (newList != null && newList.size() > 0) {
							currentHandler.sendMessage(currentHandler.obtainMessage(1, newList));
						}else {
							currentHandler.sendEmptyMessage(-1);
						}
					}
					isLoading = false;
				}else {
					// With no cache, -1 makes initDataHandler show an empty list instead of the
					// progress page forever.
					currentHandler.sendEmptyMessage(-1);
					isLoading = false;
				}
			}else {
				currentHandler = handler;
				isLoading = true;
				// Snapshot taken so later clear() calls on params from the UI cannot change the
				// request already in progress.
				final Map<String, String> requestParams = new HashMap<String, String>(params);
				
				Thread t = new Thread(){
					public void run() {
						newList = null;
						try {
							String data = documentBusiness.requestByPost("http://portal.example/msg/interface/documenttmp_list_do.jsp", requestParams);
							// Only page 1 is cached, so the offline fallback can only ever show
							// the first page.
							if ("1".equals(requestParams.get("page"))) {
								mCache.put("photolist", data);
							}
							newList = documentBusiness.parseDocumentList(data);
						} catch (Exception e) {
							errorHandler.sendEmptyMessage(1);
							isLoading = false;
							e.printStackTrace();
							return ;
						}
						
						// The handlers were created on the main thread, so these messages are
						// handled there rather than on this worker thread.
						if (currentHandler != null) {
							if (newList != null && newList.size() > 0) {
								System.out.print(newList.size()+"==========================================");
								currentHandler.sendMessage(currentHandler.obtainMessage(1, newList));
							}else {
								currentHandler.sendEmptyMessage(-1);
							}
						}
						isLoading = false;
					};
				};
				t.start();
			}
		}
	}
}
