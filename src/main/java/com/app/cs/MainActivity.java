/*
 * Hosts six tab activities in a TabHost and lets the user switch among them with a bottom
 * RadioGroup or with horizontal flings. The radio listener changes the tab, slides the highlight
 * image to the chosen column (one sixth of the screen width per column), and records tabIndex and
 * startLeft. Fling handling updates tabIndex and toggles the matching radio button, which fires
 * that listener, so both paths end in the same state. On creation it also starts NoticeService
 * when the service is not already running and a currentUserId record exists.
 */
package com.app.cs;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.app.business.SqliteAppInfoBusiness;
import com.app.cs.v2.R;
import com.app.entity.AppInfo;
import com.app.gx.service.NoticeService;
import com.app.util.ApplicationUtil;
import com.app.util.MoveBg;

@SuppressWarnings({"rawtypes","unused"})
public class MainActivity extends TabActivity {
	View.OnTouchListener gestureListener;
	private GestureDetector gestureDetector;
	
	private SqliteAppInfoBusiness saib;
	
	// Ranges from 0 to 5 and must match both the position in mTextviewArray and the child index in
	// radioGroup.
	private int tabIndex;
	// Distances are in pixels along the gesture; the velocity limit is in pixels per second, as
	// GestureDetector reports it.
	private static final int SWIPE_MIN_DISTANCE = 150; // 可以识别的最小Fling距离
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;
	
	// The order must match the tab tags added in onCreate and the order of the radio buttons,
	// because flings index both with tabIndex.
	public String[] mTextviewArray = {"index", "goverment", "service","search","photo","more"};
	public Class[] mTabClassArray = {IndexActivity.class, GovermentActivity.class, ServiceActivity.class,SearchActivity.class,PhotoActivity.class,MoreActivity.class };
	
	private String receivedData = null;
	private Handler h = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(MainActivity.this,"收到数据："+receivedData,1000).show();
		}
	};
	
	RadioGroup radioGroup;
	// Set to the most recently created instance in onCreate.
	public static MainActivity instance = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;
		
		tabHost = getTabHost();
		/* 为TabHost添加标签 */
		// 新建一个newTabSpec,newTabSpec(tag)设置其标记，setIndicator(title)设置其标题，setContent(content)设置其内容
		tabHost.addTab(tabHost.newTabSpec("index").setIndicator("index")
				.setContent(new Intent(this, IndexActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("goverment").setIndicator("goverment")
				.setContent(new Intent(this, GovermentActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("service").setIndicator("service")
				.setContent(new Intent(this, ServiceActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("search").setIndicator("search")
				.setContent(new Intent(this, SearchActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("photo").setIndicator("photo")
				.setContent(new Intent(this, PhotoActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("more").setIndicator("more")
				.setContent(new Intent(this, MoreActivity.class)));
		
		// The listener is registered after all tabs exist, so every tag it switches to is already
		// present.
		radioGroup = (RadioGroup) this.findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);		

		// The highlight image starts at the far left, which matches the default startLeft of 0.
		img = new ImageView(this);
		img.setImageResource(R.drawable.tab_front_bg);
		bottom_layout = (RelativeLayout) this.findViewById(R.id.layout_bottom); 
		bottom_layout.addView(img);
		
		//首页进来开启推送服务
		if(!ApplicationUtil.isServiceRunning(MainActivity.this,"com.app.gx.service.NoticeService")){
			saib = new SqliteAppInfoBusiness(MainActivity.this);
			AppInfo currentUserID = saib.getAppInfoByCode("currentUserId");
			if(currentUserID != null){
				Intent startService = new Intent(MainActivity.this,NoticeService.class);  
				startService(startService);
			}
		}	
		
		gestureDetector = new GestureDetector(new MyGestureDetector());
		
		gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
            	return gestureDetector.onTouchEvent(event);
            }
        };
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	ImageView img;
	int startLeft;
	RelativeLayout bottom_layout;
	TabHost tabHost;
	TabHost.TabSpec tabSpec;
	
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
            Display d1 = getWindowManager().getDefaultDisplay();
		    // Each of the six columns is one sixth of the display width; for example, a 720 px
		    // wide display gives w = 120, so the service tab's target is 240.
		    int w = d1.getWidth()/6; 
            
			switch (checkedId) {
			case R.id.radio_index:
				tabHost.setCurrentTabByTag("index");
				// Animates from startLeft, so startLeft must then be set to the new target;
				// otherwise the next move would start from the wrong place.
				MoveBg.moveFrontBg(img, startLeft, 0, 0, 0);                            // 让ImageView移动位置到最左位置
				startLeft = 0;
				tabIndex = 0;
				break;
			case R.id.radio_goverment:
				tabHost.setCurrentTabByTag("goverment");
				MoveBg.moveFrontBg(img, startLeft, w, 0, 0);                            // 让ImageView移动到x轴，相当于RadioButton的位置
				startLeft = w;
				tabIndex = 1;
				break;
			case R.id.radio_service:
				tabHost.setCurrentTabByTag("service");  
				MoveBg.moveFrontBg(img, startLeft, w*2, 0, 0);  
				startLeft = w*2;
				tabIndex = 2;
				break;
			case R.id.radio_interaction:
				tabHost.setCurrentTabByTag("search");  
				MoveBg.moveFrontBg(img, startLeft, w*3, 0, 0);  
				startLeft = w*3;
				tabIndex = 3;
				break;
			case R.id.radio_photo:
				tabHost.setCurrentTabByTag("photo");  
				MoveBg.moveFrontBg(img, startLeft, w*4, 0, 0);  
				startLeft = w*4;
				tabIndex = 4;
				break;
			case R.id.radio_more:
				tabHost.setCurrentTabByTag("more");  
				MoveBg.moveFrontBg(img, startLeft, w*5, 0, 0);  
				startLeft = w*5;
				tabIndex = 5;
				break;
			}
		}
	};

	//以下是处理手势的
	@Override  
    public boolean onTouchEvent(MotionEvent event) {  
        super.onTouchEvent(event);  
       return gestureDetector.onTouchEvent(event);
    } 
  
	@Override  
    public boolean dispatchTouchEvent(MotionEvent event) {  
        // The detector sees every event before the child views; if it reports an event as handled,
        // the event becomes a cancel so the children drop their gesture.
        if (gestureDetector.onTouchEvent(event))  
            event.setAction(MotionEvent.ACTION_CANCEL);  
        return super.dispatchTouchEvent(event);  
    }  
    
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {  
        @Override  
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { 
        	try{
	            // A vertical drift of more than 250 px means this is not a horizontal swipe.
	            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
	               return false;
	            // A finger moving right to left by more than 150 px advances one tab; for example,
	            // moving from x = 600 to x = 400 gives 200, which is more than 150, as long as the
	            // speed is over 100.
	            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
	                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                if(tabIndex < 5){
	                	tabIndex = tabIndex + 1;
		                tabHost.setCurrentTabByTag(mTextviewArray[tabIndex]); 
		                View view = radioGroup.getChildAt(tabIndex);   
		                ((RadioButton)view).toggle(); 
	                }else{
	                    // Wraps from the last tab to the first; only the radio button is toggled
	                    // here, and its check listener switches the tab and moves the image.
	                    tabIndex = 0;
	                    View view = radioGroup.getChildAt(tabIndex);   
		                ((RadioButton)view).toggle(); 
	                }
	            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
	                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                if(tabIndex > 0){
	                	tabIndex = tabIndex - 1;
			            tabHost.setCurrentTabByTag(mTextviewArray[tabIndex]);
			            View view = radioGroup.getChildAt(tabIndex);   
			            ((RadioButton)view).toggle();  
	                }else{
	                	// Wraps from the first tab to the last in the same way, leaving the tab
	                	// switch to the check listener.
	                	tabIndex = 5;
	                	View view = radioGroup.getChildAt(5);   
			            ((RadioButton)view).toggle();  
	                }
                }
        	}catch(Exception e){
        	}
            // Flings are never reported as consumed, so on their own they never trigger the cancel
            // in dispatchTouchEvent.
            return false;
        }
	}
}
