/*
 * Shows one notice in full and lets the user post a reply to it. initViews reads historyId from
 * the intent, puts a detail header above a list in a ViewSwitcher that shows the progress page,
 * and calls requestData. A worker thread fetches and parses the notice, then sends a mark-as-read
 * request with the same params and reports through handler. handler treats message 1 as a loaded
 * notice, -1 as a failed transfer and 2 as a reply result. submit sends the reply on its own
 * thread and posts 2 or -1 to the same handler.
 */
package com.app.cs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.app.adapter.NoticeContentDetailAdapter;
import com.app.business.HttpNoticeBusiness;
import com.app.business.SqliteAppInfoBusiness;
import com.app.cs.v2.R;
import com.app.entity.AppInfo;
import com.app.entity.Notice;
import com.app.util.ApplicationUtil;
import com.app.util.ApplicationUtilCallBack;
import com.app.util.ConnectionUtil;
import com.app.view.BaseListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通知详细信息页面
 */
public class NoticeContentActivity extends Activity{
	
	private String historyId;
	/**
	 * Set by the submit thread from the "message" field of the server's JSON answer and shown as
	 * the dialog title when message 2 arrives.
	 */
	private String returnMessage;
	/**
	 * Guards requestData only; submit is not gated by it.
	 */
	private Boolean isLoading = false;
	private Boolean isDestroy = false;
	
	private AppInfo appInfo;
	/**
	 * Written by the worker thread; null after a failed fetch or parse, and submit does nothing
	 * while it is null.
	 */
	private Notice notice;
	private BaseListView listView;
	private HttpNoticeBusiness noticeBusiness;
	private NoticeContentDetailAdapter adapter;
	private Handler currentHandler;
	private TextView tv_notice_issuser,tv_notice_details_content,tv_notice_detials_title,tv_notice_createDate;
	private ViewSwitcher viewSwitcher;
	private SqliteAppInfoBusiness appInfoBusiness;
	private Map<String,String> params;
	private EditText reply;
	/**
	 * Created by submit and dismissed when message 2 or -1 arrives.
	 */
	private ProgressDialog pd;
	
	/**
	 * headerView
	 */
	private View view;
	/**
	 * 返回按钮
	 */
	private ImageButton btn_back;
	
	// 网络错误处理
	private Handler errorHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!isDestroy) {
				ApplicationUtil.showNetErrorAlertDialog(NoticeContentActivity.this, new ApplicationUtilCallBack() {
					public void execute() {
						// The retry runs the whole fetch again, including the mark-as-read
						// request.
						requestData();
					}
				});
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_content);
		initViews();
	}
	
	private void initViews(){
		noticeBusiness = new HttpNoticeBusiness();
		appInfoBusiness = new SqliteAppInfoBusiness(this);
		appInfo = appInfoBusiness.getAppInfoByCode("currentUserId");
		btn_back = (ImageButton) findViewById(R.id.btn_newscontent_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NoticeContentActivity.this.setResult(RESULT_OK);
				NoticeContentActivity.this.finish();		
			}
		});
		viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcherDocumentDetail);
		historyId = getIntent().getStringExtra("historyId");	
		view = getLayoutInflater().inflate(R.layout.activity_notice_content_detail, null);
		reply = (EditText) view.findViewById(R.id.tv_notice_details_reply);
		listView = new BaseListView(this);
		// The header is added here, before handler sets any adapter.
		listView.addHeaderView(view);
		listView.setCacheColorHint(getResources().getColor(R.color.white));
		viewSwitcher.addView(listView);
		viewSwitcher.addView(getLayoutInflater().inflate(R.layout.view_progress_page, null));
		// The progress page stays visible until handler gets message 1.
		viewSwitcher.showNext();
		
		params = new HashMap<String, String>();
		params.clear();
		// The same params map serves both the detail request and the mark-as-read request.
		params.put("historyId", historyId);
		params.put("userId", appInfo.getValue());
		requestData();

	}
	
	private void requestData(){
		if(!isLoading){
			
			if (!ConnectionUtil.isNetConnect(NoticeContentActivity.this)) {
				ApplicationUtil.showNoNetAlertDialog(NoticeContentActivity.this);
			} else {
				currentHandler = handler;
				isLoading = true;
				Thread t = new Thread() {
					public void run() {
						notice = null;
						try {
							String response = noticeBusiness.requestByPost("http://notice.example/msg/interface/notice_detail_do.jsp", params);
							notice = noticeBusiness.parseNotice(response);
						} catch (Exception e) {
							e.printStackTrace();
							errorHandler.sendEmptyMessage(1);
						}
						// 标记通知为已读
						try{
							noticeBusiness.requestByPost("http://notice.example/msg/interface/notice_read_do.jsp", params);
						}catch(Exception e){
							e.printStackTrace();
						}
						
						// Once the activity is destroyed, nothing is posted to handler.
						if (!isDestroy) {
							if (currentHandler != null) {
								if(notice!=null){
									setData();
									currentHandler.sendEmptyMessage(1);
								}else{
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
	
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==1) {
				adapter = new NoticeContentDetailAdapter(NoticeContentActivity.this);
				listView.setAdapter(adapter);
				listView.onRefreshComplete();
				viewSwitcher.showPrevious();			
			}//网络错误
			else if(msg.what==-1){
				// pd is null when -1 comes from requestData before any reply was submitted, hence
				// the check.
				if (pd != null) {
					pd.dismiss();
				}
				Toast.makeText(NoticeContentActivity.this, "数据传输失败", 1000).show();
			}
			//提交回复成功
			else if(msg.what==2){
				// A successful reply clears the box, hides the keyboard if a view has focus,
				// closes the progress dialog and shows the server's message.
				reply.setText("");
				if(getCurrentFocus()!=null){
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  
							InputMethodManager.HIDE_NOT_ALWAYS);
					reply.clearFocus();
				}
				// Message 2 comes only from submit, which always sets pd first.
				pd.dismiss();
				AlertDialog dialog = new AlertDialog.Builder(NoticeContentActivity.this).create();
				dialog.setTitle(returnMessage);

				dialog.show();
			}
		}
		
	};
	
	
	
	/**
	 * Looks up the four header text fields and fills them from notice.
	 */
	private void setData() {
		tv_notice_issuser = (TextView) view.findViewById(R.id.tv_notice_issuser);
		tv_notice_details_content = (TextView) view.findViewById(R.id.tv_notice_details_content);
		tv_notice_detials_title = (TextView) view.findViewById(R.id.tv_notice_detials_title);
		tv_notice_createDate = (TextView) view.findViewById(R.id.tv_notice_createDate);
		if (notice != null) {
			tv_notice_issuser.setText(notice.getIssuer());
			tv_notice_details_content.setText(notice.getNoticeContent());
			tv_notice_createDate.setText(notice.getCreateTime());
			tv_notice_detials_title.setText(notice.getNoticeName());
			tv_notice_detials_title.setHint("1");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	}
	
	/**
	 * 点击提交回复
	 * @param v
	 */
	public void submit(View v){
		// Needs a loaded notice with a non-empty id. With an empty reply only a prompt toast
		// appears; with no notice the tap does nothing.
		if(notice!=null&&notice.getNoticeId().length()!=0){
			if(reply.getText().toString().length()>0){
				pd = ProgressDialog.show(this, "注册信息传输中", "请稍后...");
				pd.show();
				Thread t = new Thread(){
					@Override
					public void run() {
						try {
							// The reply is sent with its own map of userId, content and noticeId,
							// separate from params.
							Map<String, String> map = new HashMap<String, String>();
							map.put("userId",appInfo.getValue());
							map.put("content",reply.getText().toString());
							map.put("noticeId", notice.getNoticeId());
							String request = noticeBusiness.requestByPost("http://notice.example/msg/interface/notice_reply.jsp", map);
							// A response that is not JSON or has no "message" field ends in the
							// catch, which posts -1 and closes the progress dialog.
							JSONObject json = new JSONObject(request);
							returnMessage = json.getString("message");
							handler.sendEmptyMessage(2);
						} catch (Exception e) {
							handler.sendEmptyMessage(-1);
							Log.e("my", "Exception: " + Log.getStackTraceString(e));
						}
					}
				};
				t.start();
			}else{
				Toast.makeText(this, "请输入回复后提交", 1000).show();
			}
		}
	}
}
