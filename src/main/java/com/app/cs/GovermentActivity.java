/*
 * Builds the government front page: a grid of channel buttons inside the list header and a list of
 * hot documents beneath it. onCreate puts a progress page in front and calls loadListData. When
 * online, loadListData fetches channels, documents and system info on a background thread and
 * stores the raw responses in an ACache. When offline, it parses those cached strings instead.
 * Results are written into fields, and initDataHandler, signalled by an empty message, reads those
 * fields to build the grid and set the adapter. Failures in the channel or document step go to
 * errorHandler, whose retry repeats the first load.
 */
package com.app.cs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.cs.simplecache.ACache;

import com.app.adapter.ImageListAdapter;
import com.app.business.HttpChannelBusiness;
import com.app.business.HttpDocumentBusiness;
import com.app.business.HttpSystemInfoBusiness;
import com.app.common.BaseActivity;
import com.app.cs.v2.R;
import com.app.entity.Channel;
import com.app.entity.Document;
import com.app.entity.SystemInfo;
import com.app.util.ApplicationUtil;
import com.app.util.ApplicationUtilCallBack;
import com.app.util.AsyncImageLoader2;
import com.app.util.ConnectionUtil;
import com.app.view.BaseListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GovermentActivity extends BaseActivity{

	private HttpChannelBusiness channelBusiness;
	private HttpDocumentBusiness documentBusiness=new HttpDocumentBusiness();
	
	private HttpSystemInfoBusiness systemInfoBusiness;
	private SystemInfo systemInfo;
	
	private View indexHeader;
	private LayoutInflater inflater;
	BaseListView listView;
	private ImageListAdapter adapter;
	
	/**
	 * Filled by loadListData and read by initDataHandler on the main thread; the message itself
	 * carries no data.
	 */
	private List<Channel> indexTopList;
	private List<Document> indexHotList;
	
	//是否正在加载数据
	private Boolean isLoading=false;
	//是否初始化
	private Boolean isInit=false;
	
	//政务的id
	private String typeId="1";
	
	RelativeLayout layout_news_main;
	ViewSwitcher viewSwitcher;
	/**
	 * Keeps the last raw channel and document responses under the keys "cannel" and
	 * "indexHotList_goverment" for the offline path.
	 */
	private ACache mCache;
	
	ImageView testView;
	private AsyncImageLoader2 asyncImageLoader;
	
	
	//当点击列表值跳转到相应的文章详细页面
	private AdapterView.OnItemClickListener itemClicklistener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 1 is treated as the header holding the channel grid and does nothing;
			// position p maps to hot list index p-2, so position 2 opens the first document.
			if(position!=1){
				Intent detailIntent=new Intent(GovermentActivity.this,DocumentContentActivity.class);
				detailIntent.putExtra("url", "http://portal.example/msg/interface/documenttmp_detail_do4app.jsp?documentId="+indexHotList.get(position-2).getId());
				startActivityForResult(detailIntent, position);
			}
		}
	};
	
	/**
	 * 刷新数据表
	 * */
	private Handler initDataHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(indexTopList!=null&&indexTopList.size()>0){
				TableLayout tlv=(TableLayout)indexHeader.findViewById(R.id.indexTableLayout);
				TableRow tr=null;
				for(int i=0;i<indexTopList.size();i++){
					// A new row starts at every fourth channel, so 6 channels give rows of 4 and
					// 2; each row is added to the table when it is created and filled afterwards.
					if(i==0||(i%4==0)){
						tr=new TableRow(GovermentActivity.this);
						tr.setPadding(3, 10, 3, 10);
						TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
								TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.setMargins(0, 10, 0, 0);
		                tr.setLayoutParams(layoutParams);
					}
					final Channel c=indexTopList.get(i);
					//首页导航栏，读取 view_index_header_image_button 中的布局，将字符串、图片添加上去
					LinearLayout llv=(LinearLayout) inflater.inflate(R.layout.view_index_header_image_button, null);
					TextView tv=(TextView) llv.findViewById(R.id.indexHeaderTextView);
					final ImageButton ib=(ImageButton) llv.findViewById(R.id.indexHeaderImageButton);
					ib.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the channel's document list, passing its code under "id" and
							// its name under "cannel".
							Intent intent=new Intent(GovermentActivity.this,ChannelDocumentListActivity.class);
							intent.putExtra("id",String.valueOf(c.getCode()));
							intent.putExtra("cannel", c.getName());
							startActivityForResult(intent,1);
							
						}
					});
					tv.setText(c.getName());
					// A non-null return is shown at once; on null a placeholder is shown, and the
					// callback sets whatever bitmap it is handed.
					Bitmap cachedImage=asyncImageLoader.getBitmap(c.getImage(), new AsyncImageLoader2.ImageCallback2() {
						public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
							if(ib!=null){
								ib.setImageBitmap(imageDrawable);
							}
						}
					});
					if (cachedImage == null) {
						ib.setImageResource(R.drawable.no_photo1);
					}else{
						ib.setImageBitmap(cachedImage);
					}
					tr.addView(llv);
					if(i==0||i%4==0){
						tlv.addView(tr);
					}
				}
			}
			// An empty or missing hot list leaves any earlier adapter in place and does not end
			// the refresh.
			if(indexHotList!=null&&indexHotList.size()>0){
				adapter=new ImageListAdapter(indexHotList, GovermentActivity.this);
				listView.setAdapter(adapter);
				listView.onRefreshComplete();
			}
			// Runs even when both lists are empty, so the first signal always replaces the
			// progress page.
			if(!isInit){
				isInit=true;
				viewSwitcher.showPrevious();
			}
		}
	};
	
	/**
	 * 出错时弹出网络错误提示框，可重新加载数据
	 * */
	private Handler errorHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			// The retry repeats the first load with the same parameters as onCreate.
			ApplicationUtil.showNetErrorAlertDialog(GovermentActivity.this, new ApplicationUtilCallBack(){
				public void execute() {
					Map<String,String> params1=new HashMap<String,String>();
					params1.put("isIndexTop", "1");		
					Map<String,String> params2=new HashMap<String,String>();
					params2.put("page", "1");
					params2.put("size", "12");
					params2.put("typeId", typeId);
					loadListData(initDataHandler,params1,params2);
				}});
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		mCache = ACache.get(this);
		systemInfoBusiness=new HttpSystemInfoBusiness();
		channelBusiness=new HttpChannelBusiness();
		asyncImageLoader=new AsyncImageLoader2(this);
		layout_news_main = (RelativeLayout)findViewById(R.id.layout_news_main);
		//设置为XML定义的布局
		viewSwitcher=(ViewSwitcher) findViewById(R.id.viewswitcher_index);
		//生成列表
		listView=new BaseListView(this);
		listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
		testView=new ImageView(this);
		testView.setImageResource(R.drawable.temp);
		testView.setScaleType(ImageView.ScaleType.FIT_XY);
		inflater=getLayoutInflater();
		//listView会给第一个行覆盖view_index_header
		indexHeader=inflater.inflate(R.layout.view_index_header, null);
		listView.addHeaderView(indexHeader);
		//点击列表时响应事件
		listView.setOnItemClickListener(itemClicklistener);
		listView.setDivider(null);
		viewSwitcher.addView(listView);
		//进度条页面
		viewSwitcher.addView(getLayoutInflater().inflate(R.layout.view_progress_page, null));
		//加载完成前先显示进度条页面
		viewSwitcher.showNext();
		// params1 goes to the channel request and params2 to the document request, which asks for
		// the first page of 12 items of typeId.
		Map<String,String> params1=new HashMap<String,String>();
		params1.put("isIndexTop", "1");		
		Map<String,String> params2=new HashMap<String,String>();
		params2.put("page", "1");
		params2.put("size", "12");
		params2.put("typeId", typeId);
		loadListData(initDataHandler,params1,params2);
	}
	// 从跳转的页面返回
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
        // Only logs; returning from a child screen does not reload anything.
        System.out.println("返回");
	    super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * 加载数据，选择性加载
	 * */
	private synchronized void loadListData(final Handler handler,final Map<String,String> params1,final Map<String,String> params2){
		//如果不在加载中
		if(!isLoading){
			//没连网时从缓存读取
			if(!ConnectionUtil.isNetConnect(GovermentActivity.this)){
				// The offline path runs on the calling thread. It fills both lists from the
				// strings cached by the last online load. If no channel string is cached, the
				// network error dialog offers a retry.
				indexHotList=null;
				if(mCache.getAsString("cannel")!=null){
					//父栏目
					String data=null;
					try{
						data=mCache.getAsString("cannel");
						// A parse error in cached data leads to the same retry dialog as a network
						// failure.
						indexTopList=channelBusiness.parseChannelList(data);
					}catch(Exception e){
						errorHandler.sendEmptyMessage(1);
						isLoading=false;
						e.printStackTrace();
						return;
					}
					//父栏目对应的下的文章
					try{
						data=mCache.getAsString("indexHotList_goverment");
						mCache.put("indexHotList_goverment",data);
						indexHotList=documentBusiness.parseDocumentList(data);
					}catch(Exception e){
						errorHandler.sendEmptyMessage(1);
						isLoading=false;
						e.printStackTrace();
						return;
					}
					//系统提示信息
					try{
						// System info is requested on this path too; any failure is ignored and
						// keeps the previous systemInfo.
						data=systemInfoBusiness.requestByPost("http://portal.example/msg/interface/system_inner_info_do.jsp",null);
						systemInfo=systemInfoBusiness.parseSystemInfo(data);
					}catch(Exception e){
						
					}
					// On the main thread the message is queued, so initDataHandler runs after this
					// synchronized method returns.
					if(handler!=null){
						handler.sendEmptyMessage(1);
					}
					isLoading=false;
				}else{
					errorHandler.sendEmptyMessage(1);
				}
				
				
			}
			//联网时在后台线程中加载
			else{
				// isLoading is set only here; the offline path finishes on the calling thread
				// inside this synchronized method.
				isLoading=true;
				Thread t=new Thread(){
					public void run() {
						// Cleared before each load, so the handler is not shown a hot list from an
						// earlier load.
						indexHotList=null;
						try{
							String data=channelBusiness.requestByPost("http://portal.example/msg/interface/channel_list_do.jsp",params1);
							// The raw response is cached before parsing, so a response that fails
							// to parse still replaces the cached copy.
							mCache.put("cannel",data);
							indexTopList=channelBusiness.parseChannelList(data);
						}catch(Exception e){
							// A channel or document failure stops the rest and shows the retry
							// dialog, while a system info failure below is ignored.
							errorHandler.sendEmptyMessage(1);
							isLoading=false;
							e.printStackTrace();
							return;
						}
						try{
							String data=documentBusiness.requestByPost("http://portal.example/msg/interface/documenttmp_list_do.jsp",params2);
							mCache.put("indexHotList_goverment",data);
							indexHotList=documentBusiness.parseDocumentList(data);
						}catch(Exception e){
							errorHandler.sendEmptyMessage(1);
							isLoading=false;
							e.printStackTrace();
							return;
						}
						try{
							String data=systemInfoBusiness.requestByPost("http://portal.example/msg/interface/system_inner_info_do.jsp",null);
							systemInfo=systemInfoBusiness.parseSystemInfo(data);
						}catch(Exception e){
							
						}
						if(handler!=null){
							handler.sendEmptyMessage(1);
						}
						// Each exit of this thread, on success or failure, clears isLoading.
						isLoading=false;
					};
				};
				t.start();
			}
		}
	}
	
	
}
