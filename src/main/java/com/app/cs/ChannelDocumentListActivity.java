/*
 * Shows a channel's document list: a list of documents, a "查看更多" button that loads further pages,
 * and, above the list, an auto-rotating image carousel built from documents that have attachments.
 * onCreate builds the views and requests page 1; loadListData fetches a page, from the network on
 * a background thread or from ACache when offline, and posts it to one of two Handlers.
 * initDataHandler replaces the list and, on its first run only, builds the carousel.
 * nextPageDataHandler appends a page. The page number is stored in moreButton's hint, and the
 * flags isLoading, isInit, isHeaderInit and isDestroy control which steps may run at each point.
 */
package com.app.cs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import app.cs.simplecache.ACache;

import com.app.adapter.CarouselAdapter;
import com.app.adapter.IEventClick;
import com.app.adapter.ImageListAdapter;
import com.app.business.HttpDocumentBusiness;
import com.app.config.SystemConfig;
import com.app.cs.v2.R;
import com.app.entity.Document;
import com.app.entity.DocumentAttach;
import com.app.util.ApplicationUtil;
import com.app.util.ApplicationUtilCallBack;
import com.app.util.ConnectionUtil;
import com.app.util.DisplayUtil;
import com.app.view.BaseListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 加载频道列表，显示List
 */
public class ChannelDocumentListActivity extends Activity implements IEventClick
{
	private HttpDocumentBusiness documentBusiness; // 新闻业务类
	private Map<String, String> params; // 保存请求参数
	private String typeId; // 频道ID
	private ViewSwitcher viewSwitcher; // 内部View显示切换
	private BaseListView listView; // 新闻列表
	private List<Document> list; // 新闻集合
	/**
	 * Written by the loader thread and read when the result is posted, so it is shared across
	 * threads without a lock.
	 */
	private List<Document> newList; // 保存请求的新数据
	/**
	 * Guards loadListData so a second request is dropped while one is in flight; it is cleared on
	 * success, on a parse failure and on every offline path.
	 */
	private Boolean isLoading = false;
	/**
	 * Set in onDestroy so the loader thread skips posting results and errorHandler skips its
	 * dialog once the activity is gone.
	 */
	private Boolean isDestroy = false;
	/**
	 * Tracks whether the ViewSwitcher has already switched from the progress page to the list, so
	 * that switch happens only on the first result.
	 */
	private Boolean isInit = false;
	private Button moreButton;
	private ImageListAdapter adapter;
	private ImageButton btn_back;
	private TextView tv;
	private ACache mCache;//缓存
	private Handler currentHandler; // 当前加载数据的Handler
	private Document document;
	/**
	 * One ImageView per carousel entry; a non-empty list also means listHeader was added, which
	 * shifts list item positions by one.
	 */
	public List<ImageView> viewList = new ArrayList<ImageView>();
	private TextView tvText;
	private LayoutInflater inflater;
	View listHeader;
	/** 存放图片轮播图 */
	private ViewPager viewPager;

	/**
	 * Ensures the carousel header, its dots and its timer are built only once, on the first
	 * result, even across pull-to-refresh.
	 */
	private Boolean isHeaderInit = false;

	

	/**
	 * Carousel entries built by initData, each a map with "txt" (document name), "logo" (first
	 * attachment path) and "url" (document id), capped at 5.
	 */
	private ArrayList<HashMap<String, String>> arrayList= new ArrayList<HashMap<String, String>>();// 用来存放图片数据
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_document_list);
		// Offline loads read the cache entry keyed "News"+typeId.
		mCache=ACache.get(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		typeId = getIntent().getStringExtra("id");
		String name = getIntent().getStringExtra("cannel");
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(name);
		inflater=this.getLayoutInflater();
		listHeader=inflater.inflate(R.layout.view_header, null);
		this.documentBusiness = new HttpDocumentBusiness();
		this.params = new HashMap<String, String>();
		tvText=(TextView) listHeader.findViewById(R.id.publicTest);//list头 图片下面文字
		// Placeholder header shown only when a load returns no documents.
		tv = new TextView(this);
		tv.setText("暂无相关数据");
		viewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher_channel_document_list);
		btn_back = (ImageButton) findViewById(R.id.btn_newscontent_back);
		btn_back.setOnClickListener(goBacklistener);
		listView = new BaseListView(this);
		listView.addHeaderView(tv);
		listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
		listView.setOnItemClickListener(this.itemClickListener);
		listView.setDivider(null);
		listView.setonRefreshListener(new BaseListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// A refresh restarts at page 1; initDataHandler then resets the hint counter to
				// "1".
				params.clear();
                params.put("page", "1");
                params.put("size", "12");
                params.put("typeId", typeId);
				loadListData(initDataHandler);
			}
		});

		this.moreButton = new Button(this);
		this.moreButton.setText("查看更多");
		// The hint holds the last page loaded; "1" matches the initial request.
		this.moreButton.setHint("1");
		this.moreButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!ConnectionUtil.isNetConnect(ChannelDocumentListActivity.this))
				{
					Toast.makeText(ChannelDocumentListActivity.this, "无网络连接", 500).show();
				}
				else
				{
                    // Requests the page after the one in the hint, e.g. hint "2" asks for page 3;
                    // the hint is advanced only after nextPageDataHandler gets data.
                    int startIndex = Integer.parseInt(moreButton.getHint().toString());
                    params.clear();
                    params.put("page", String.valueOf(startIndex + 1));
                    params.put("size", "12");
                    params.put("typeId", typeId);
                    loadListData(nextPageDataHandler);
                    Toast.makeText(ChannelDocumentListActivity.this, "数据加载中...", 500).show();
                }
			}
		});

		this.listView.addFooterView(this.moreButton);
		this.viewSwitcher.addView(this.listView);
		// The ViewSwitcher holds the list at index 0 and the progress page at index 1; showNext
		// displays the progress page until the first result arrives.
		this.viewSwitcher.addView(this.getLayoutInflater().inflate(R.layout.view_progress_page, null));
		this.viewSwitcher.showNext();

		
		params.put("page", "1");
		params.put("size", "12");
		params.put("typeId", this.typeId);
		this.loadListData(initDataHandler);
	}
    /**
     * 根据参数、地址加载数据
     *
     * @param handler
     */
    private synchronized void loadListData(Handler handler) {
        // 表示当前页面还没加载完成数据，不再加载
        if (!isLoading) {
        	// Offline, the last response cached under "News"+typeId is used instead. If nothing is
        	// cached, the handler gets -1 (no data).
        	if (!ConnectionUtil.isNetConnect(this)) {//没有网络拿去缓存
        		// The handler is remembered so errorHandler's retry reuses the same target (first
        		// page or next page).
        		currentHandler = handler;
        		isLoading=true;
				if(mCache.getAsString("News"+typeId)!=null){
					try {
						newList=this.documentBusiness
		                        .parseDocumentList(mCache.getAsString("News"+typeId));
					} catch (Exception e) {
						errorHandler.sendEmptyMessage(1);
						this.isLoading = false;
						e.printStackTrace();
						return;
					}
        	// 调用Handler
            if (currentHandler != null) {
                if (newList != null && newList.size() > 0) {
                    currentHandler.sendMessage(currentHandler.obtainMessage(1, newList));
                } else {
                    currentHandler.sendEmptyMessage(-1);
                }
            }
            this.isLoading = false;
				} else {
					currentHandler.sendEmptyMessage(-1);
					this.isLoading = false;
				}
			} else {//联网操作
			
            currentHandler = handler;
            isLoading = true;
            // The thread works on a copy because params is cleared and refilled on the UI thread
            // by later clicks or refreshes.
            final Map<String, String> requestParams = new HashMap<String, String>(params);
            Thread t = new Thread() {
                @Override
                public void run() {
                    newList = null;
                    try {
                        String data = documentBusiness.requestByPost("http://portal.example/msg/interface/documenttmp_list_do.jsp", requestParams);
                        newList = documentBusiness.parseDocumentList(data);
                    } catch (Exception e) {
                        // isLoading is reset after this send, but the retry runs only when the
                        // user acts on the dialog, by which time the flag is already false.
                        errorHandler.sendEmptyMessage(1);
                        isLoading = false;
                        e.printStackTrace();
                        return;
                    }

                    // 如果当前页面未被销毁
                    if (!isDestroy) {
                        // 调用Handler
                        if (currentHandler != null) {
                            if (newList != null && newList.size() > 0) {
                                // what 1 carries the parsed list in obj; -1 tells the handler
                                // there were no documents.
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

	/**
	 * 处理加载新一页数据Handler
	 */
	private Handler nextPageDataHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				// Advances the page counter only on success, e.g. hint "1" becomes "2" after page
				// 2 is appended.
				int startIndex = Integer.parseInt(moreButton.getHint().toString());
				list.addAll((List<Document>) msg.obj);
				adapter.notifyDataSetChanged();
				moreButton.setHint(String.valueOf(startIndex + 1));
				listView.onRefreshComplete();
			}
			else
			{
				// Any non-1 message (an empty page) ends paging with a toast; the button stays
				// visible.
				Toast.makeText(ChannelDocumentListActivity.this, "没有更多的数据加载了", 1000).show();
			}
		}
	};

	/**
	 * 处理或加载数据Handler
	 */
	private Handler initDataHandler = new Handler()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				list = (List<Document>) msg.obj;
				tv.setVisibility(View.GONE);
				moreButton.setVisibility(View.VISIBLE);
				// A page shorter than SystemConfig.LIST_PAGE_SIZE means there is no next page, so
				// the button is hidden.
				if (list.size() < SystemConfig.LIST_PAGE_SIZE)
				{
					moreButton.setVisibility(View.GONE);
				}
			}
			else
			{
				list = new ArrayList<Document>();
				tv.setVisibility(View.VISIBLE);
				moreButton.setVisibility(View.GONE);
			}
			
			// The carousel is built from the first result only; initData needs a list, initAdapter
			// needs viewList filled by initData, and initList needs viewPager and mainLayout from
			// initAdapter and initView, so this order is required.
			if (!isHeaderInit) {
				initView();
				initData(list);
				initAdapter(list);
				initList();
				myTask();
				isHeaderInit=true;
			}
			
			// A fresh adapter on every full load so refreshed data replaces the old list instead
			// of being merged with it.
			adapter = new ImageListAdapter(list, ChannelDocumentListActivity.this);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			moreButton.setHint("1");
			listView.onRefreshComplete();
			if (!isInit)
			{
				isInit = true;
				// Returns from the progress page (index 1) to the list (index 0).
				viewSwitcher.showPrevious();
			}
		}
	};

	private Handler errorHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The dialog's callback retries the last request with the same handler.
			if (!isDestroy)
				ApplicationUtil.showNetErrorAlertDialog(ChannelDocumentListActivity.this, new ApplicationUtilCallBack()
				{
					@Override
					public void execute()
					{
						loadListData(currentHandler);
					}
				});
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Positions below 2 belong to header views, not documents; with the carousel, below 3.
			if (position >= (viewList.size() > 0 ? 3 : 2)) {
				Intent intent = new Intent(ChannelDocumentListActivity.this, DocumentContentActivity.class);

				if (viewList.size()>0) {
					// With the carousel header present the first document is at position 3, e.g.
					// position 5 opens list.get(2); without it the offset is 2.
					intent.putExtra("url", "http://portal.example/msg/interface/documenttmp_detail_do4app.jsp?documentId=" + list.get(position-3).getId());
					// The list position is used as the request code.
					startActivityForResult(intent, position);
				}else {
					intent.putExtra("url", "http://portal.example/msg/interface/documenttmp_detail_do4app.jsp?documentId=" + list.get(position-2).getId());
					startActivityForResult(intent, position);
				}
			}
		}
	};

	private View.OnClickListener goBacklistener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// RESULT_OK is returned to the caller on back.
			ChannelDocumentListActivity.this.setResult(RESULT_OK);
			ChannelDocumentListActivity.this.finish();
		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		this.isDestroy = true;
		if (timer != null) {
			// Stops the carousel timer, which would otherwise keep posting messages after the
			// activity is gone.
			timer.cancel();
		}
	}

	
	/**
	 * 解析数据得到图片
	 */
	private void initData(List<Document> list) {
		chnel_top_line=(LinearLayout) listHeader.findViewById(R.id.public_top_line);
		// list is never null from initDataHandler, so in practice the loop runs and an empty
		// result yields no entries and hides the header area.
		if (list==null) {
			chnel_top_line.setVisibility(View.GONE);
		}else{
			for (int i = 0; i < list.size(); i++) {
				// At most 5 carousel entries; documents without attachments are skipped and do not
				// count toward the 5.
				if (arrayList.size()>=5) {
					break;
				}
				document=list.get(i);
				Set<DocumentAttach> set = document.getDocAttach();
				if (set==null||set.size()<=0) {
					continue;
				}
				
				HashMap<String, String> map = new HashMap<String, String>();
				Iterator<DocumentAttach> iter = set.iterator();
				// Only the first attachment from the set's iterator is used as the image.
				DocumentAttach docAttach = iter.next();
				map.put("txt", document.getDocName());
				map.put("logo", docAttach.getAttachRelativePath());				
				map.put("url", document.getId());				
				arrayList.add(map);
			}
			if (arrayList.size()==0) {
				chnel_top_line.setVisibility(View.GONE);
			}
			
		}
		
		// Runs even when list is null, building one ImageView per entry.
		initImages(arrayList);
	}

	/**
	 * 显示图片
	 * @param lists
	 */
	public void initImages(ArrayList<HashMap<String, String>> lists) {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		for (int i = 0; i < lists.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			// Loading is asynchronous through Universal Image Loader, initialised in onCreate.
			ImageLoader.getInstance().displayImage(lists.get(i).get("logo"), imageView);	
			
			viewList.add(imageView);

		}
	}
	
	private Timer timer;
	private TimerTask timerTask;
	private void myTask() {
		timer=new Timer();
		timerTask=new TimerTask() {
			@Override
			public void run() {
				// The TimerTask runs on the timer's thread, so it only posts a message; the view
				// updates happen in handler on the UI thread.
				handler.sendEmptyMessage(0);
			}
		};
		// First tick after 1 s, then every 2 s.
		timer.schedule(timerTask,1000, 2000);
	}
	
	private int j = 0;
	private Handler handler =new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Advances and wraps the page index, e.g. with 3 entries j goes 1, 2, 0, 1.
				j++;
				if (j < arrayList.size()) {
					viewPager.setCurrentItem(j);
				} else {
					j = 0;
					viewPager.setCurrentItem(j);
				}
				// Guards against an empty carousel, where arrayList.get(0) would throw.
				if (arrayList.size()>0) {
					tvText.setText(arrayList.get(j).get("txt"));
				}
				break;
			default:
				break;
			}
		}
	}; 
	private void initAdapter(List<Document> list){
		if (viewList.size()>0) {
			// The header is added only when there are images; itemClickListener's offset of 3
			// relies on this.
			listView.addHeaderView(listHeader);
		}
		if (list==null) {
			listView.addHeaderView(tv);
		}
		
		tvText=(TextView) listHeader.findViewById(R.id.publicTest);//list头 图片下面文字
		viewPager = (ViewPager) listHeader.findViewById(R.id.publicviewPager);// ListView里面的ViewPager

		// The pager gets the same entry list and image views that initData and initImages filled.
		viewPager.setAdapter(new CarouselAdapter(arrayList,viewList, this));

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {

			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
			public void onPageSelected(int arg0) {
				// Syncs the timer's index with the page the user swiped to, so automatic rotation
				// continues from there.
				j = arg0;
				// Moves the focused dot from the previous page to the selected one; mainLayout
				// must already hold one dot per entry from initList.
				mainLayout.getChildAt(oldPosition).setBackgroundResource(
						R.drawable.dot_normal);
				mainLayout.getChildAt(arg0).setBackgroundResource(
						R.drawable.dot_focused);
				tvText.setText(arrayList.get(j).get("txt"));
				oldPosition = arg0;
			}
		});
	}

	/**
	 * Index of the currently focused dot, starting at 0 to match the dot initList creates first.
	 */
	private int oldPosition;//导航条
	private LinearLayout mainLayout;//布局
	private LinearLayout chnel_top_line;
	
	private void initView() {
		mainLayout = (LinearLayout) listHeader.findViewById(R.id.public_mainlayout);
	}

	private void initList() {

		if (arrayList.size() > 0) {
			// The modulo keeps the index inside arrayList when the pager's current item is greater
			// than the number of entries.
			int currentPage = viewPager.getCurrentItem() % arrayList.size();
			tvText.setText(arrayList.get(currentPage).get("txt"));

		}
		for (int i = 0; i < arrayList.size(); i++) {

			// The first dot starts focused, matching the pager's initial page and oldPosition 0.
			if (i == 0) {

				mainLayout.addView(this.setDaoHangText(R.drawable.dot_focused));

			} else {

				mainLayout.addView(this.setDaoHangText(R.drawable.dot_normal));

			}

		}

	}

	// 添加导航条
	private View setDaoHangText(int id) {

		View text = new View(this);

		// Each dot is an 8 dp square (passed through DisplayUtil.dip2px) with 5-pixel margins.
		LinearLayout.LayoutParams Viewpar = new LinearLayout.LayoutParams(
				DisplayUtil.dip2px(this, 8),  DisplayUtil.dip2px(this, 8));// 这个控制你所要添加图片的宽高。
		Viewpar.setMargins(5, 5, 5, 5);
		text.setLayoutParams(Viewpar);

		text.setBackgroundResource(id);

		return text;

	}

	/**
	 * 监听ListView里面的导航条是否被点击
	 */
	@Override
	public void eventClick(String url) {
		Log.d("TAG", "-----:"+url);
		Intent intent = new Intent(ChannelDocumentListActivity.this,
				DocumentContentActivity.class);
		
		// The string received is appended as the documentId query value of the detail page.
		intent.putExtra("url", "http://portal.example/msg/interface/documenttmp_detail_do4app.jsp?documentId="
				+ url);
		startActivity(intent);
	}
}
