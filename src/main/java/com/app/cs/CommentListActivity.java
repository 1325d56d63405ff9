/*
 * Shows the comment thread for the document whose docId arrives in the launching intent, and lets
 * a logged-in user post a new comment. Each network call runs on its own worker thread and reports
 * back by sending a numbered message to handler, which is the only code that changes the views.
 * The codes are: 0 builds the list, 1 shows an empty-result button, 2 appends a further page, 3
 * reports no more comments, 100 confirms a post and 101 offers a retry. The "more" footer's hint
 * text holds the last page number loaded.
 */
package com.app.cs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.app.business.HttpCommentBusiness;
import com.app.business.SqliteAppInfoBusiness;
import com.app.cs.v2.R;
import com.app.util.ApplicationUtil;
import com.app.util.ApplicationUtilCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentListActivity extends Activity {

	private Map<String, String> map;
	private List<Map<String, String>> list, newList;// 第一次请求回来的整个list集合,之后点击更多时的newList
	private SimpleAdapter simpleAdapter;
	private ListView lv;

	private Button moreButton;

	private SqliteAppInfoBusiness saib = new SqliteAppInfoBusiness(this);
	private HttpCommentBusiness httpCommentBusiness = new HttpCommentBusiness();
	private HttpCommentBusiness commentBusiness = new HttpCommentBusiness();

	private EditText et;
	private Button commentButton;
	private ViewSwitcher viewSwitcher;
	private Button noResult;
	private String docId;
	private ImageButton btn_back;
	/**
	 * Page number read from the footer hint when a "more" request starts; message 2 stores
	 * moreIndex + 1 back into the hint as the last page loaded.
	 */
	private int moreIndex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		btn_back = (ImageButton) findViewById(R.id.btn_comment_list_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_OK);
				finish();
			}
		});
		et = (EditText) findViewById(R.id.et_write_comments);
		et.setOnClickListener(etOnClick);
		commentButton = (Button) findViewById(R.id.submitButton);
		commentButton.setOnClickListener(cbOnClick);

		// The footer is built in code and only attached to the list in message 0; its hint starts
		// at "1" because the first request always loads page 1.
		moreButton = new Button(this);
		moreButton.setText("查看更多");
		moreButton.setHint("1");
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestData();
				Toast.makeText(CommentListActivity.this, "数据加载中...", Toast.LENGTH_SHORT)
						.show();
			}
		});
		docId = getIntent().getStringExtra("docId");
		// The progress page is the switcher's only child at this point, so showPrevious simply
		// displays it while the first page loads.
		viewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher_comment_list);
		viewSwitcher.addView(getLayoutInflater().inflate(
				R.layout.view_progress_page, null));
		viewSwitcher.showPrevious();
		fristRequestData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Runs on the main thread, so the worker threads' results reach the views only through these
	 * message codes.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The first page returned rows: the list becomes the switcher's second child, and
			// showNext moves from the progress page to it.
			if (msg.what == 0) {
				lv = new ListView(CommentListActivity.this);
				simpleAdapter = new SimpleAdapter(CommentListActivity.this,
						list, R.layout.comment_list_item, new String[] {
								"userName", "time", "content" }, new int[] {
								R.id.comment_user, R.id.comment_time,
								R.id.comment_comment });
				lv.addFooterView(moreButton);
				lv.setAdapter(simpleAdapter);
				lv.setDivider(null);
				lv.setClickable(false);
				viewSwitcher.addView(lv);
				viewSwitcher.showNext();

			} else if (msg.what == 1) {
				// The first load was empty or failed. Removing all children, the progress page
				// included, leaves the new list as the only child, so showPrevious shows it with
				// just the back button as its footer.
				noResult = new Button(CommentListActivity.this);
				noResult.setText("暂无回复,点此可返回");
				noResult.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						setResult(RESULT_OK);
						finish();
					}
				});
				ListView lv = new ListView(CommentListActivity.this);
				lv.setCacheColorHint(Color.argb(0, 0, 0, 0));
				lv.addFooterView(noResult);
				lv.setAdapter(null);
				lv.setDivider(null);
				viewSwitcher.removeAllViews();
				viewSwitcher.addView(lv);
				viewSwitcher.showPrevious();
			} else if (msg.what == 2) {
				// Appending into list, which the adapter already wraps, and then notifying is what
				// makes the new rows appear. For example, after page 2 arrives with moreIndex 1,
				// the hint becomes "2" and the next tap asks for page 3.
				list.addAll(newList);
				moreButton.setHint((moreIndex + 1) + "");
				simpleAdapter.notifyDataSetChanged();
			} else if (msg.what == 3) {
				Log.e("sss", "msg.what==3");
				Toast.makeText(CommentListActivity.this, "没有更多的回复了", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 100) {
				// The field still holds the posted text here because it is cleared only after a
				// successful post.
				Toast.makeText(CommentListActivity.this,
						"评论已提交,审核通过后可见" + et.getText(), Toast.LENGTH_SHORT).show();
				et.setText("");
			} else if (msg.what == 101 && !isFinishing()) {
				ApplicationUtil.showNetErrorAlertDialog(CommentListActivity.this, new ApplicationUtilCallBack() {
					@Override
					public void execute() {
						commentButton.performClick();
					}
				});
			}
		}
	};
	/**
	 * Asks for page 1 with 12 items and reports through message 0 when rows came back, or message
	 * 1 when none did or an exception was thrown. It returns right after starting the thread, so
	 * the value returned is what list held before the response.
	 */
	private List<Map<String, String>> fristRequestData() {
		Thread t = new Thread() {
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("docId", docId);
				params.put("page", 1 + "");
				params.put("size", 12 + "");
				try {
					String data = httpCommentBusiness.requestByPost(
							"http://portal.example/msg/interface/document_comment_list.jsp",
							params);
					list = httpCommentBusiness.parseCommentList(data);
					if (list != null && list.size() > 0) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		};
		t.start();
		return list;
	}

	/**
	 * Loads the page after the one recorded in the footer hint, for example hint "1" gives page 2.
	 * An empty response, an empty parse or an exception all send message 3 and leave list and the
	 * hint unchanged.
	 */
	private List<Map<String, String>> RequestData() {
		Thread t = new Thread() {
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				int startIndex = Integer.parseInt(moreButton.getHint()
						.toString());
				moreIndex = startIndex;
				params.put("page", (startIndex + 1) + "");
				params.put("size", 12 + "");
				params.put("docId", docId);
				try {
					String data = httpCommentBusiness.requestByPost(
							"http://portal.example/msg/interface/document_comment_list.jsp",
							params);
					if (data != null && data.length() > 0) {
						newList = httpCommentBusiness.parseCommentList(data);
						if (newList != null && newList.size() > 0) {
							Log.e("sss", String.valueOf(newList.size()));
							Log.e("sss", String.valueOf(list.size()));
							handler.sendEmptyMessage(2);
						} else {
							handler.sendEmptyMessage(3);
						}
					} else {
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					Log.e("sss", "exception e");
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		};
		t.start();
		return list;
	}

	/**
	 * Posts the caller's full parameter map as given; rows send message 2, while a null or empty
	 * parse or an exception sends message 3.
	 */
	private List<Map<String, String>> RequestData(
			final HashMap<String, String> params) {
		Thread t = new Thread() {
			public void run() {
				try {
					String data = httpCommentBusiness.requestByPost(
							"http://portal.example/msg/interface/document_comment_list.jsp",
							params);
					newList = httpCommentBusiness.parseCommentList(data);
					if (newList != null && newList.size() > 0) {
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		};
		t.start();
		return list;
	}

	private View.OnClickListener etOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Tapping the input sends a user without a stored currentUserId to LoginActivity, so
			// typing normally begins only after login.
			if (saib.getAppInfoByCode("currentUserId") == null
					|| "".equals(saib.getAppInfoByCode("currentUserId"))) {
				Intent i = new Intent(CommentListActivity.this,
						LoginActivity.class);
				startActivity(i);
			}
		}
	};

	private View.OnClickListener cbOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (saib.getAppInfoByCode("currentUserId") == null
					|| "".equals(saib.getAppInfoByCode("currentUserId"))) {
				Intent i = new Intent(CommentListActivity.this,
						LoginActivity.class);
				startActivity(i);
			} else {
				// Text that is blank after trimming is rejected with a toast and nothing is sent.
				if (et.getText() == null
						|| "".equals(et.getText().toString().trim())) {
					Toast.makeText(CommentListActivity.this, "请填写内容后提交.", Toast.LENGTH_SHORT)
							.show();
				} else {
					Thread t = new Thread() {
						public void run() {
							try {
								Map<String, String> params = new HashMap<String, String>();
								params.put("docId", docId);
								// The user id and name come from stored app info; any exception
								// while reading them or posting is reported as message 101.
								params.put("userId", saib
										.getAppInfoByCode("currentUserId")
										.getValue());
								params.put("userName", saib
										.getAppInfoByCode("currentUserName")
										.getValue());
								params.put("comment", et.getText().toString());
								String data = commentBusiness
										.requestByPost(
												"http://portal.example/msg/interface/document_comment_add.jsp",
												params);
								String isok = commentBusiness
										.parseNumber(data);
								// Only the exact parsed value "true" counts as success; every
								// other result, null included, sends message 101.
								if ("true".equals(isok)) {
									handler.sendEmptyMessage(100);
								} else {
									handler.sendEmptyMessage(101);
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(101);
							}
						}
					};
					t.start();
					// The keyboard is hidden as soon as the request thread starts, without waiting
					// for the server's answer.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (CommentListActivity.this.getCurrentFocus() != null) {
						imm.hideSoftInputFromWindow(CommentListActivity.this
								.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘
						et.clearFocus();
					}

				}
			}
		}

	};
}
