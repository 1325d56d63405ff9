/*
 * Shows one research item's questionnaire in a WebView and lets the user switch between the
 * questionnaire and its results page, both keyed by the "rid" extra. The ViewSwitcher shows a
 * progress page until WebViewClientDemo.onPageFinished switches to the WebView. The same callback
 * sets the toggle label and points currentUrl at the other page. Tapping the toggle layout shows
 * progress, disables the toggle and loads currentUrl; it is enabled again when the page finishes.
 * A touch listener treats two quick, nearby taps as a double tap and zooms fully out.
 */
package com.app.cs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.app.cs.v2.R;
import com.app.util.ApplicationUtil;
import com.app.util.ConnectionUtil;

@SuppressLint("SetJavaScriptEnabled")
public class ResearchDetailActivity extends Activity {
    private ImageButton btn_back;
    private WebView wv;
    private LinearLayout ll;
    private ViewSwitcher viewSwitcher;
    private String rid;
    private TextView tv_result;
    private Boolean isDestroy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_research_detail);
        btn_back = (ImageButton) findViewById(R.id.btn_newscontent_back);
        btn_back.setOnClickListener(listener);
        rid = getIntent().getStringExtra("rid");
        ll = (LinearLayout) findViewById(R.id.result);
        tv_result = (TextView) findViewById(R.id.tv_result);


        viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcherDocumentDetail);

        wv = new WebView(this);
        viewSwitcher.addView(wv);
        viewSwitcher.addView(getLayoutInflater().inflate(R.layout.view_progress_page, null));
        viewSwitcher.showNext();
        // Without a network only a dialog is shown; the progress page stays up and no URLs are
        // set.
        if (!ConnectionUtil.isNetConnect(this)) {

            ApplicationUtil.showNoNetAlertDialog(ResearchDetailActivity.this);
        } else {
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setSupportZoom(true);

            wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
            wv.getSettings().setBuiltInZoomControls(true);


            voteUrl = "http://survey.example/msg/interface/research_detail_do_new.jsp?rid=" + rid;
            wv.loadUrl(voteUrl);
            WebViewClientDemo wcd = new WebViewClientDemo();
            wv.setWebViewClient(wcd);


            // The SDK string is parsed to an int. On API 11 and up the on-screen zoom buttons are
            // hidden and the double-tap zoom-out listener is installed.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                wv.getSettings().setDisplayZoomControls(false);
                wv.setOnTouchListener(new onDoubleClick());
            }
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            resultUrl = "http://survey.example/msg/interface/research_result.jsp?rid=" + rid;
            ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    viewSwitcher.showNext();
                    // The toggle stays disabled until onPageFinished runs, so a second tap cannot
                    // start another switch during a load.
                    ll.setClickable(false);
                    wv.loadUrl(currentUrl);

                }
            });
        }
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reports RESULT_OK to the list activity that started this one for a result.
            setResult(RESULT_OK);
            finish();

        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        android.util.Log.v("test", "vvv");

    }

    private String resultUrl;
    private String voteUrl;
    private String currentUrl;

    private class WebViewClientDemo extends WebViewClient {
        /**
         * Looks up the same ViewSwitcher as the activity field. This works because the client is
         * built after setContentView.
         */
        ViewSwitcher viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcherDocumentDetail);

        // 重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 如果不需要其他对点击链接事件的处理返回true，否则返回false
            view.loadUrl(url);
            return true;
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Child 0 is the WebView, so any finished load replaces the progress page.
            viewSwitcher.setDisplayedChild(0);
            // Only an exact match with resultUrl counts as the results page. Any other page,
            // including link targets, sets the toggle to show results next.
            if (url.equals(resultUrl)) {
                tv_result.setText("我想看看问卷");
                currentUrl = voteUrl;
            } else {
                tv_result.setText("我想先看看结果");
                currentUrl = resultUrl;
            }
            ll.setClickable(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * These hold the position and time of the first tap in the current tap sequence.
     */
    float lastX;
    float lastY;
    long lastT;

    class onDoubleClick implements View.OnTouchListener {

        int count = 0;
        long secClick = 0;

        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            long currT = System.currentTimeMillis();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    // A down counts as a second tap when it is within 30 px on both axes and 1 to
                    // 299 ms after the first. For example, a tap at (100,100) at t=0 and one at
                    // (120,110) at t=200 zoom out. A tap at t=400 instead starts a new sequence
                    // from itself.
                    if (Math.abs(event.getX() - lastX) <= 30
                            && Math.abs(event.getY() - lastY) <= 30
                            && (currT - lastT) < 300 && (currT - lastT) > 0) {
                        count++;
                        if (count == 2) {
                            secClick = System.currentTimeMillis();
                            if (secClick - lastT < 300) {
                                // zoomOut is repeated until canZoomOut is false, which leaves the
                                // page fully zoomed out.
                                while (wv.canZoomOut()) {
                                    wv.zoomOut();
                                }
                            }
                            count = 0;
                            secClick = 0;
                        }
                    } else {
                        count = 1;
                        lastX = event.getX();
                        lastY = event.getY();
                        lastT = currT;
                    }

                    break;

            }
            return false;// 如果false,不消耗当前事件
        }

    }
}
