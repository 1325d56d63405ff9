/*
 * Shows one email passed in through intent extras, together with its reply, then fetches the
 * attached images and displays them as thumbnails. A worker thread posts the email id, parses the
 * image paths and downloads every thumbnail in turn. It fills parallel lists, so index i in
 * bitmapList and pathList refers to the same attachment. Message 1 to h lays the thumbnails out
 * four per table row, each opening ReportPhotoActivity with its full-size path. onDestroy recycles
 * the downloaded bitmaps.
 */
package com.app.cs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.app.business.HttpEmailBusiness;
import com.app.cs.v2.R;
import com.app.util.ApplicationUtil;
import com.app.util.ConnectionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmailContentActivity extends Activity {

	private TextView tv_createTime, tv_title, tv_content, tv_reply, tv_userName;
	private LayoutInflater inflater;
	private List<String> smallPathList = new ArrayList<String>(); // 小图片路径列表
	private List<String> pathList = new ArrayList<String>(); // 路径列表
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>(); // 小图片BITMAP列表
	/** 存放从服务器返回的图片列表 */
	private List<Map<String, String>> imageList;
	private HttpEmailBusiness emailBusiness = new HttpEmailBusiness();
	private TableLayout gl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_content_detail);
		Intent intent = getIntent();

		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		String userName = intent.getStringExtra("userName");
		String createTime = intent.getStringExtra("createTime");
		String displayContent = intent.getStringExtra("displayContent");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_userName = (TextView) findViewById(R.id.tv_userName);
		tv_createTime = (TextView) findViewById(R.id.tv_createTime);
		tv_reply = (TextView) findViewById(R.id.tv_reply);
		LinearLayout layout = (LinearLayout) findViewById(R.id.reply);
		tv_title.setText(title);
		tv_content.setText(content);
		tv_userName.setText(userName);
		tv_createTime.setText(createTime);
		// A null, empty or literal "null" reply all count as no reply yet, so the pending
		// placeholder is shown instead.
		if (!"".equals(displayContent) && !"null".equals(displayContent)
				&& displayContent != null) {
			tv_reply.setText(displayContent);
		} else
			tv_reply.setText("正在处理中,请耐心等待回复...");
		gl = (TableLayout) findViewById(R.id.report_pic);
		loadListData(h);
	}

	Handler h = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				inflater = getLayoutInflater();
				TableRow tr = null;
				for (int i = 0; i < bitmapList.size(); i++) {
					LinearLayout l = (LinearLayout) inflater.inflate(
							R.layout.report_piclayout, null);
					// A new row starts at every fourth image. With six images, i = 0 and i = 4
					// each start a row, giving rows of four and two.
					if (i == 0 || i % 4 == 0) {
						tr = new TableRow(EmailContentActivity.this);
						tr.setPadding(3, 10, 3, 10);
						TableLayout.LayoutParams param3 = new TableLayout.LayoutParams(
								TableLayout.LayoutParams.WRAP_CONTENT,
								TableLayout.LayoutParams.WRAP_CONTENT);
						param3.setMargins(0, 10, 0, 10);
						tr.setLayoutParams(param3);
						gl.addView(tr);
					}
					ImageView ivv = (ImageView) l.findViewById(R.id.imageView);
					ivv.setImageBitmap(bitmapList.get(i));
					// pathList.get(i) matches the bitmap at i only because the loader appends to
					// both lists in the same loop pass.
					l.setOnClickListener(new photoClick(pathList.get(i)));
					tr.addView(l);
				}
			} else if (msg.what == 2) {
			}
		};
	};

	// 加载图片路径列表，显示图片
	private synchronized void loadListData(final Handler handler) {
		// With no connection, only a dialog is shown and no images are requested.
		if (!ConnectionUtil.isNetConnect(this)) {
			ApplicationUtil.showNoNetAlertDialog(this);
		} else {
			// 从服务器取得图片路径并下载小图
			Thread t = new Thread() {
				public void run() {
					try {
						Map<String, String> params = new HashMap<String, String>();
						params.put("id", getIntent().getStringExtra("id"));
						String data = emailBusiness.requestByPost(
								"http://portal.example/msg/interface/email_detail.jsp",
								params);
						imageList = emailBusiness
								.parseEmailImagePath(data);

						// Each map's smallPath and path are joined to the same base address, and
						// every thumbnail is downloaded here one after another before any is
						// shown.
						for (Map<String, String> map : imageList) {
							String smallPath = "http://portal.example/synchronizationDataAttach/"
									+ map.get("smallPath");
							smallPathList.add(smallPath);
							Bitmap bmp = returnBitMap(smallPath);
							bitmapList.add(bmp);
							String path = "http://portal.example/synchronizationDataAttach/"
									+ map.get("path");
							pathList.add(path);
						}
						// Message 1 is sent only when at least one image path was found; otherwise
						// the image table stays empty.
						if (pathList != null && pathList.size() > 0) {
							h.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						h.sendEmptyMessage(2);
						e.printStackTrace();
					}
				};
			};
			t.start();
		}
	};

	public void backButton(View view) {
		finish();
	}

	/**
	 * Opens a connection and decodes the response synchronously, so it must run off the main
	 * thread. It returns null when the connection or read throws an IOException or the data cannot
	 * be decoded.
	 */
	public Bitmap returnBitMap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	class photoClick implements View.OnClickListener {
		private String ppath;

		public photoClick(String p) {
			ppath = p;
		}

		@Override
		public void onClick(View v) { // 点击图片时查看大图
			Intent i = new Intent(EmailContentActivity.this,
					ReportPhotoActivity.class);
			i.putExtra("path", ppath);
			i.putExtra("isSubmitPhoto", false);
			startActivityForResult(i, 3);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling frees each thumbnail's pixel memory when the screen closes; null entries left
		// by failed downloads are skipped.
		if (bitmapList != null && bitmapList.size() > 0) {
			for (Bitmap bmp : bitmapList) {
				if (bmp != null) {
					bmp.recycle();
				}
			}
		}
	}

}
