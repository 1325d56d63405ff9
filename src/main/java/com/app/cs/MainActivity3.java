/*
 * Hosts six tab screens under a bottom RadioGroup, adds a left sliding menu, and shows a
 * no-network message. onCreate registers a connectivity broadcast receiver that reports back
 * through setText, builds the sliding menu before initview reads buttons from it, then adds the
 * tabs by tag. The checked-change listener maps each radio id to one of those tags and slides a
 * highlight image along the bar, using startLeft as the shared last position. NoticeService is
 * started only when it is not already running and a stored currentUserId record exists.
 */
package com.app.cs;

import android.app.TabActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.app.business.SqliteAppInfoBusiness;
import com.app.cs.v2.R;
import com.app.entity.AppInfo;
import com.app.gx.service.NoticeService;
import com.app.service.NetBroadCastReciver;
import com.app.service.NetBroadCastReciver.NBInteraction;
import com.app.slidmenu.lib.SlidingMenu;
import com.app.util.ApplicationUtil;
import com.app.util.MoveBg;

public class MainActivity3 extends TabActivity implements OnClickListener,NBInteraction {
	//定义Tab 索引常量 作为List Item
	public String[] mTextviewArray = { "index", "goverment", "service","search", "photo", "more" };
	public Class[] mTabClassArray = {IndexActivity.class,GovermentActivity.class,ServiceActivity.class,SearchActivity.class,PhotoActivity.class,MoreActivity.class};

	private SqliteAppInfoBusiness saib;

	/** 滑动菜单对象 */
	private SlidingMenu slidingMenu = null;
	private View view = null;
	/** 点击对象 */
	private ImageView img_netease_top;
	private Button bt_about;
	private ImageButton bt_serch;
	private Button me;

	private LinearLayout lin_connection;
	private TextView tx;

	TabHost.TabSpec tabSpec;

	private NetBroadCastReciver receiver;

	private String receivedData = null;
	/**
	 * Shows a toast with whatever receivedData holds at the moment a message is handled; the
	 * message content itself is ignored.
	 */
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(MainActivity3.this, "收到数据：" + receivedData, 1000).show();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The receiver listens for Wi-Fi state, network state and connectivity changes and reports
		// the result through setText; the matching unregister is in onDestroy.
		receiver = new NetBroadCastReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, filter);
		receiver.setNBInteractionListener(this);
		lin_connection=(LinearLayout) findViewById(R.id.lin_connection);
		tx=(TextView) findViewById(R.id.connection_tx);
		// The menu must be built and attached before initview runs, because initview looks its
		// buttons up in the menu view taken from getMenu below; with view still null that lookup
		// would throw.
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(0); // 设置滑动模式
		slidingMenu.setClickable(true);
		slidingMenu.setMenu(R.layout.left_main);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		view = slidingMenu.getMenu();
		img_netease_top = (ImageView) findViewById(R.id.img_netease_top);
		// One control toggles the menu: it closes it when it is showing and opens it otherwise.
		img_netease_top.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (slidingMenu.isMenuShowing()) {
					slidingMenu.showContent();
				} else {
					slidingMenu.showMenu();
				}
			}
		});
		bt_serch=(ImageButton) findViewById(R.id.bt_serch);
		bt_serch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity3.this, SearchActivity.class);
				startActivity(intent);
			}
		});
		// Static reference to the latest created instance, reachable from any class through
		// MainActivity3.instance.
		instance=this;
		tabHost  = getTabHost();  
		//添加一个标签，并指定这个标签的名字（用TextView显示）以及标签页的内容（这里是一个Intent）  
		initview();
		// These tag literals must match the ones the checked-change listener passes to
		// setCurrentTabByTag; the fourth tab uses the tag "interaction" and opens
		// InteractionActivity.
		tabHost.addTab(tabHost.newTabSpec("index").setIndicator("index").setContent(new Intent(this,IndexActivity.class)));  
		tabHost.addTab(tabHost.newTabSpec("goverment").setIndicator("goverment").setContent(new Intent(this,GovermentActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("service").setIndicator("service").setContent(new Intent(this,ServiceActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("interaction").setIndicator("interaction").setContent(new Intent(this,InteractionActivity.class)));  
		tabHost.addTab(tabHost.newTabSpec("photo").setIndicator("photo").setContent(new Intent(this,PhotoActivity.class)));  
		tabHost.addTab(tabHost.newTabSpec("more").setIndicator("more").setContent(new Intent(this,MoreActivity.class)));  
		radioGroup=(RadioGroup) findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);
		// The highlight image starts at the left edge, which matches the default startLeft of 0.
		img=new ImageView(this);
		img.setImageResource(R.drawable.tab_front_bg);
		bottom_layout =(RelativeLayout) this.findViewById(R.id.layout_bottom);
		bottom_layout.addView(img);
		// saib is created only in this branch, so it stays null when the service is already
		// running.
		if (!ApplicationUtil.isServiceRunning(this,"com.app.gx.service.NoticeService")) {
			saib =  new SqliteAppInfoBusiness(this);
			AppInfo appInfo=this.saib.getAppInfoByCode("currentUserId");
			if (appInfo!=null) {
				startService(new Intent(this,NoticeService.class));
			}
		}
	}
	/** Tab切换组件 */
	TabHost tabHost;
	/** Tab切换时的动画图片 */
	ImageView img;
	// 底部几个图片的背景框框
	RelativeLayout bottom_layout;
	// 底部几个按钮的RadioGroup
	RadioGroup radioGroup;
	/**
	 * Left offset in pixels where the highlight image ended after the last tab switch; each move
	 * starts from here.
	 */
	int startLeft;
	public static MainActivity3 instance;
	private int tabIndex; // tab 切换时 的 索引
	/**
	 * RadioGroup 底部按钮切换监听
	 */
	private OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			Display d1 = getWindowManager().getDefaultDisplay();
			// Each tab is one sixth of the screen width: on a 720-pixel display w is 120, so going
			// from "service" (startLeft 240) to "more" animates the image from 240 to 600 and
			// stores 600.
			int w = d1.getWidth() / 6;
			switch (checkedId) {
			case R.id.radio_index: // 首页
				tabHost.setCurrentTabByTag("index");
				MoveBg.moveFrontBg(img, startLeft, 0, 0, 0);
				startLeft = 0;
					tabIndex = 0; 
				break;
			case R.id.radio_goverment: // 政务公开
				tabHost.setCurrentTabByTag("goverment");
				MoveBg.moveFrontBg(img, startLeft, w, 0, 0);
				startLeft = w;
					tabIndex = 1; 
				break;
			case R.id.radio_service: // 便民服务
				tabHost.setCurrentTabByTag("service");
				MoveBg.moveFrontBg(img, startLeft, w * 2, 0, 0);
				startLeft = w * 2;
					tabIndex = 2; 
				break;
			case R.id.radio_interaction: // 互动
				tabHost.setCurrentTabByTag("interaction");
				MoveBg.moveFrontBg(img, startLeft, w * 3, 0, 0);
				startLeft = w * 3;
					tabIndex = 3; 
				break;
			case R.id.radio_photo:
				tabHost.setCurrentTabByTag("photo");
				MoveBg.moveFrontBg(img, startLeft, w * 4, 0, 0);
				startLeft = w * 4;
					tabIndex = 4; 
				break;
			case R.id.radio_more: // 更多
				tabHost.setCurrentTabByTag("more");
				MoveBg.moveFrontBg(img, startLeft, w * 5, 0, 0);
				startLeft = w * 5;
					tabIndex = 5; 
				break;
			}

		}
	};
	private static final int SWIPE_MIN_DISTANCE = 150;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;
	private static final int SWIPE_MAX_OFF_PATH = 250;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}

	/**
	 * 初始化控件
	 */
	private void initview() {
		// The buttons are looked up in the sliding-menu view, not in the activity's content
		// layout.
		bt_about = (Button) view.findViewById(R.id.btn_about);
		bt_about.setOnClickListener(this);
		me = (Button) view.findViewById(R.id.me);
		me.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both menu buttons start their screen with request code 0.
		case R.id.me:
			Intent intent1 = new Intent(MainActivity3.this, LoginActivity.class);
			startActivityForResult(intent1, 0);
			break;
		case R.id.btn_about:
			Intent intent = new Intent(MainActivity3.this, AboutActivity.class);
			startActivityForResult(intent, 0);
			break;
		}
	}
	@Override
	public void setText(Boolean content) {
		// false shows the "no network" text; true hides it completely with GONE.
		if(!content){
			tx.setText("无网络连接");
			tx.setVisibility(View.VISIBLE);
		}else{
			tx.setVisibility(View.GONE);
		}
	}
}
