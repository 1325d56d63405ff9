/*
 * Displays a web page whose address comes in the "url" intent extra, with JavaScript, zoom
 * controls and overview-width single-column layout enabled. Both the on-screen back button and the
 * hardware back key step back through the WebView history first. They close the activity only when
 * no history remains.
 */
package com.app.cs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.cs.v2.R;

public class DocumentContentActivity extends Activity {

	private WebView webview;
	private TextView textview_title;
	private ImageButton btn_back;
	private TextView doc_connection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document_content);
		textview_title = (TextView) findViewById(R.id.t_title);
		doc_connection = (TextView) findViewById(R.id.doc_connection);
		webview = (WebView) findViewById(R.id.webview);
		btn_back = (ImageButton) findViewById(R.id.btn_webview_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (webview.canGoBack()) {
					webview.goBack();
				} else {
					finish();
				}

			}
		});
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(android.webkit.WebView view,
					String title) {
				super.onReceivedTitle(view, title);
				Log.d("ANDROID_LAB", "TITLE=" + title);
				// A page titled "找不到网页" is treated as a failed load: the WebView is hidden and a
				// reconnect hint is shown. The title view is hidden afterwards in every case.
				if (title.equals("找不到网页")) {
					textview_title.setText("无网络连接");
					webview.setVisibility(View.GONE);
					doc_connection.setText("请连接网络后再试");
				} else {
					textview_title.setText(title);
				}
				textview_title.setVisibility(View.GONE);
			}
		};
		webview.setWebChromeClient(wvcc);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setLoadWithOverviewMode(true);
		Intent intent = getIntent();
		webview.loadUrl(intent.getStringExtra("url"));
		webview.setWebViewClient(new HelloWebViewClient());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loading every followed link in this same WebView and returning true keeps navigation inside
	 * the activity, which is what gives canGoBack a history to step through.
	 */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
