/*
 * Loads the list of channels marked isIndexTop and turns it into a tab strip over a ViewPager,
 * showing a progress page until the first result. On a background thread, loadListData takes the
 * raw channel data from the ACache entry "cannel" when present, otherwise fetches it by POST, and
 * parses it into the static indexTopList. initDataHandler then runs on the UI thread: with
 * channels it builds the TabTextAdapter and styles the tabs, and with none it requests again.
 * Failures go to errorHandler, whose dialog retries with the same parameters.
 */
package com.app.cs;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import app.cs.simplecache.ACache;

import com.app.adapter.TabTextAdapter;
import com.app.business.HttpChannelBusiness;
import com.app.business.HttpSystemInfoBusiness;
import com.app.cs.v2.R;
import com.app.entity.Channel;
import com.app.util.ApplicationUtil;
import com.app.util.ApplicationUtilCallBack;
import com.app.view.BaseListView;
import com.lichen.niceslim.opensource.PagerSlidingTabStrip;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexActivity extends FragmentActivity{
	/**
	 * Guards loadListData so that only one fetch runs at a time; calls made meanwhile are dropped.
	 */
	private Boolean isLoading = false;
	private Boolean isInit = false;
	private ViewSwitcher viewSwitcher;
	RelativeLayout layout_news_main;
	BaseListView listView;
	ImageView testView;
	
	private HttpSystemInfoBusiness systemInfoBusiness;
	private HttpChannelBusiness channelBusiness;
	private String typeId="1";
	/**
	 * Because it is static, one list is shared by every instance of this activity; it is written
	 * by the worker thread.
	 */
	public static List<Channel> indexTopList;
	private PagerSlidingTabStrip mTabs;
	private ViewPager mViewPager;
	private TabTextAdapter mTabTextAdapter;
	private ACache mCache;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		mCache = ACache.get(this);
		systemInfoBusiness = new HttpSystemInfoBusiness();
		channelBusiness = new HttpChannelBusiness();
		viewSwitcher = (ViewSwitcher)this.findViewById(R.id.viewswitcher_index);
		listView = new BaseListView(this);
		listView.setCacheColorHint(Color.argb(0, 0, 0, 0));  
		testView = new ImageView(this);
		testView.setImageResource(R.drawable.temp);
		testView.setScaleType(ImageView.ScaleType.FIT_XY);
		View view = getLayoutInflater().inflate(R.layout.testmain, null); 
		mTabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		// The tabs and pager are child 0 and the progress page child 1; showNext shows the
		// progress page first.
		viewSwitcher.addView(view);
		viewSwitcher.addView(this.getLayoutInflater().inflate(R.layout.view_progress_page, null));
		viewSwitcher.showNext();
		// isIndexTop=1 is the only parameter sent for the channel list.
		Map<String,String> params1 = new HashMap<String, String>();
		params1.put("isIndexTop", "1");
		loadListData(initDataHandler,params1);
    }
	
	 private Handler initDataHandler  = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A null or empty list starts another load with the same parameters instead of
				// building the tabs.
				if (indexTopList == null || indexTopList.size() == 0) {
					Map<String,String> params1 = new HashMap<String, String>();
					params1.put("isIndexTop", "1");
					loadListData(initDataHandler,params1);
				} else {
					mTabTextAdapter = new TabTextAdapter(getSupportFragmentManager());
	
				    mViewPager.setAdapter(mTabTextAdapter);
	
			        // Converts 4 dp to pixels for the gap between pages; on a display with density
			        // 2.0 that gives 8 px, and the int cast drops any fraction.
			        final int pageMargin = (int) TypedValue.applyDimension(
			                                    TypedValue.COMPLEX_UNIT_DIP, 4, IndexActivity.this.getResources()
			                                    				.getDisplayMetrics());
			        mViewPager.setPageMargin(pageMargin);
			
			        mTabs.setViewPager(mViewPager);
			        mTabs.setBackgroundResource(R.color.white);
			        mTabs.setDividerColorResource(R.color.background_green);
			        mTabs.setIndicatorHeight(12);
			        mTabs.setIndicatorColorResource(R.color.main_red);
				}
				// The progress page is left only once, even when the list was empty and another
				// load was started.
				if (!isInit) {
					isInit = true;
					viewSwitcher.showPrevious();
				}
			}
		 };

		 private Handler errorHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// Each retry sends a fresh isIndexTop=1 map, the same as onCreate.
					ApplicationUtil.showNetErrorAlertDialog(IndexActivity.this,new ApplicationUtilCallBack(){
						@Override
						public void execute() {
							Map<String,String> params1 = new HashMap<String, String>();
							params1.put("isIndexTop", "1");
							loadListData(initDataHandler,params1);
						}
					});	
				}
			};
		 
		
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 	System.out.println("返回");
		 super.onActivityResult(requestCode, resultCode, data);
		 }
			
		
		// Channel list is served from the cache when present, otherwise fetched, and cached once it
		// parses to channels
		private synchronized void loadListData(final Handler handler,final Map<String,String> params1){
			
			if (!isLoading){
				isLoading = true;
				Thread t = new Thread(){
					
					@Override
					public void run() {
						 String data;
						try {
							// The cache is checked first, so once channels are stored no request
							// is made from here again.
							if (mCache.getAsString("cannel") == null) {
								data = channelBusiness.requestByPost("http://portal.example/msg/interface/channel_list_do.jsp", params1);
								// Only data that parses to a non-null list is cached, so a
								// response that fails to parse leaves the cache empty and is
								// fetched again next time.
								if (channelBusiness.parseChannelList(data) != null) {
									mCache.put("cannel", data);
								}
							} else {
								data = mCache.getAsString("cannel");
							}
							// Cached and fresh data are both parsed here, and the result is what
							// initDataHandler checks.
							indexTopList = channelBusiness.parseChannelList(data);
						} catch (Exception e) {
							// On failure the dialog is shown and initDataHandler is not messaged.
							errorHandler.sendEmptyMessage(1);
							isLoading = false;
							e.printStackTrace();
							return;
						}
						if (handler != null) {
						  // The message carries no data; the handler reads indexTopList instead.
						  handler.sendEmptyMessage(1);
						}
						isLoading = false;
					}
				};
				t.start();
			}
		}
}
