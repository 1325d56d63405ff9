/*
 * Shows the child channels of one parent channel, named by the launching intent, in a
 * pull-to-refresh list with a "查看更多" footer for paging. Every request goes through loadListData,
 * which runs the HTTP call on a background thread and posts to one of three handlers:
 * initDataHandler replaces the list on first load and refresh, nextPageDataHandler appends a page,
 * and errorHandler offers a retry. A ViewSwitcher shows a progress page until the first result
 * arrives, and the footer's hint text holds the last loaded page number.
 */
package com.app.cs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.app.adapter.ChannelImageListAdapter;
import com.app.business.HttpChannelBusiness;
import com.app.config.SystemConfig;
import com.app.cs.v2.R;
import com.app.entity.Channel;
import com.app.util.ApplicationUtil;
import com.app.util.ApplicationUtilCallBack;
import com.app.util.ConnectionUtil;
import com.app.view.BaseListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 政务列表的二级栏目列表
 * */

public class Goverment2ndListActivity extends Activity{
	
	/**
	 * The list is child 0 and the progress page is child 1, so showNext in onCreate shows progress
	 * and showPrevious returns to the list.
	 */
	private ViewSwitcher viewSwitcher;
	private ChannelImageListAdapter adapter;
	
	private Button moreButton;
	private BaseListView listView;
	
	/**
	 * isLoading makes loadListData drop calls while a request runs; isDestroy stops late results
	 * and dialogs after the screen closes; isInit marks that the progress page has been replaced.
	 */
	private Boolean isLoading=false;
	private Boolean isDestroy=false;
	private Boolean isInit=false;
	
	private List<Channel> list;
	private List<Channel> newList;
	
	private Map<String,String> params;
	private HttpChannelBusiness channelBusiness;
	
	/**
	 * Handler of the latest request, reused by the retry in errorHandler.
	 */
	private Handler currentHandler;
	private String parentId;
	private String name;
	
	private TextView tv;
	//当点击列表时跳转或者跳转到二级目录或者跳到新闻列表
	private AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//如果栏目类型是5，则跳转至二级栏目中显示
			if("5".equals(list.get(position-1).getChannelType())){
				Intent detailIntent=new Intent(Goverment2ndListActivity.this,Goverment2ndListActivity.class);
				detailIntent.putExtra("code", String.valueOf(list.get(position-1).getCode()));
				detailIntent.putExtra("id", String.valueOf(list.get(position-1).getId()));
				detailIntent.putExtra("name", String.valueOf(list.get(position-1).getName()));
				startActivityForResult(detailIntent, position);
			 //否则跳转至政务新闻列表，传递code参数
			}else{
				Intent detailIntent=new Intent(Goverment2ndListActivity.this,GovermentListActivity.class);
				detailIntent.putExtra("code", String.valueOf(list.get(position-1).getCode()));
				startActivityForResult(detailIntent, position);
			}
		}
	};
	
	private Handler initDataHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==1){
				list=(List<Channel>) msg.obj;
				// A page of LIST_PAGE_SIZE items or more may have more behind it, so the footer
				// shows; a shorter page hides it.
				if(list.size()<SystemConfig.LIST_PAGE_SIZE){
					moreButton.setVisibility(View.GONE);
				}else{
					moreButton.setVisibility(View.VISIBLE);
				}
			}else{
				// A failure or an empty response clears the list and hides paging.
				list=new ArrayList<Channel>();
				moreButton.setVisibility(View.GONE);
			}
			adapter=new ChannelImageListAdapter(list, Goverment2ndListActivity.this);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// Reset to page 1 because first load and pull refresh both request page 1.
			moreButton.setHint("1");
			listView.onRefreshComplete();
			if(!isInit){
				isInit=true;
				viewSwitcher.showPrevious();
			}
		};
	};
	
	
	private Handler nextPageDataHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==1){
				// For example, after page 1 the click asked for page 2; on success the hint
				// becomes "2", so the next click asks for page 3.
				int nextpage=Integer.parseInt(moreButton.getHint().toString());
				list.addAll((List<Channel>) msg.obj);
				adapter.notifyDataSetChanged();
				moreButton.setHint(String.valueOf(++nextpage));
				listView.onRefreshComplete();
			}else{
				Toast.makeText(Goverment2ndListActivity.this, "没有更多的数据加载了", 1000).show();
				listView.onRefreshComplete();
			}
		};
	};
	
	/**
	 * 当异常时的处理，弹出网络错误提示框
	 * */
	private Handler errorHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(!isDestroy){
				ApplicationUtil.showNetErrorAlertDialog(Goverment2ndListActivity.this, new ApplicationUtilCallBack(){
					public void execute() {
						// params still hold the values of the failed request, so the retry repeats
						// it.
						loadListData(currentHandler);
					}});
				};
			}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goverment2nd);
		// id is sent as parentId with every request; a missing or empty name keeps the layout's
		// default title.
		parentId=getIntent().getStringExtra("id");
		name=getIntent().getStringExtra("name");
		//设置标题
		if(name!=null&&!"".equals(name)){
			tv=(TextView) findViewById(R.id.tv_head);
			tv.setText(name + "-子栏目");
		}
		channelBusiness=new HttpChannelBusiness();
		params=new HashMap<String,String>();
		ImageView headerImageView=(ImageView) findViewById(R.id.system_info);
		headerImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Goverment2ndListActivity.this, LoginActivity.class);
				startActivityForResult(intent,0);
				
			}
		});
		viewSwitcher=(ViewSwitcher) findViewById(R.id.viewswitcher_goverment2);
		listView=new BaseListView(this);
		listView.setCacheColorHint(Color.argb(0, 0, 0, 0)); 
		listView.setOnItemClickListener(listener);
		//不显示分割线
		listView.setDivider(null);
		listView.setonRefreshListener(new BaseListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				params.clear();
				params.put("page", "1");
				params.put("size", "12");
				params.put("parentId", parentId);
				loadListData(initDataHandler);
			}
		});
		moreButton=new Button(this);
		moreButton.setText("查看更多");
		moreButton.setHint("1");
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The hint only advances when the page arrives, in nextPageDataHandler.
				int nextpage=Integer.parseInt(moreButton.getHint().toString());
				params.clear();
				params.put("page", String.valueOf(++nextpage));
				params.put("size", "12");
				params.put("parentId", parentId);
				loadListData(nextPageDataHandler);
				Toast.makeText(Goverment2ndListActivity.this, "数据加载中...", 500).show();
			}
		});
		listView.addFooterView(moreButton);
		viewSwitcher.addView(listView);
		viewSwitcher.addView(getLayoutInflater().inflate(R.layout.view_progress_page, null));
		viewSwitcher.showNext();
		params.put("page", "1");
		params.put("size", "12");
		params.put("parentId", parentId);
		loadListData(initDataHandler);
	}

	/**
	 * 在后台线程中加载列表数据，加载中时忽略新的请求
	 * */
	private synchronized void loadListData(final Handler handler){
		// While a load is running, further calls are dropped. Without a network connection, the
		// dialog is shown, the handler gets -1 before the first list (after it, the refresh just
		// ends) and isLoading stays false.
		if(!isLoading){
			if(!ConnectionUtil.isNetConnect(Goverment2ndListActivity.this)){
				ApplicationUtil.showNoNetAlertDialog(Goverment2ndListActivity.this);
				if(isInit){
					listView.onRefreshComplete();
				}else{
					handler.sendEmptyMessage(-1);
				}
			}else{
				currentHandler=handler;
				isLoading=true;
				// Copied so the UI thread can clear and refill params while this request runs.
				final Map<String,String> requestParams=new HashMap<String,String>(params);
				Thread t=new Thread(){
					public void run() {
						newList=null;
						try {
							//根据二级目录的id号获得下级的目录
							String data=channelBusiness.requestByPost("http://portal.example/msg/interface/channel_2nd_list_do.jsp", requestParams);
							newList=channelBusiness.parseChannelList(data);
						}catch(Exception e){
							errorHandler.sendEmptyMessage(1);
							isLoading=false;
							e.printStackTrace();
							return;
						}
						// After destroy nothing is posted and isLoading stays set, so no further
						// load starts.
						if(!isDestroy){
							if(currentHandler!=null){
								// A null or empty result goes out as -1, which initDataHandler
								// shows as an empty list and nextPageDataHandler as "no more
								// data".
								if(newList!=null&&newList.size()>0){
									currentHandler.sendMessage(currentHandler.obtainMessage(1, newList));
								}else{
									currentHandler.sendEmptyMessage(-1);
								}
							}
							isLoading=false;
						}
					};
				};
				t.start();
			}
		}
	}
	
	protected void onDestroy() {
		// Checked by the loader thread and errorHandler before they touch the UI.
		isDestroy=true;
		super.onDestroy();
	}
	
	public void search(View v) {
		Intent intent = new Intent( this,SearchActivity.class);
		startActivity(intent);
	}
	
	public void backButton(View v){
		finish();
	}
}
