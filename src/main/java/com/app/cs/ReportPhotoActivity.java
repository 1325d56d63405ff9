/*
 * Shows one report photo full-screen in one of two modes, chosen by the "isSubmitPhoto" extra. In
 * submit mode it decodes a local file at reduced size and keeps the delete button, which drops the
 * path from EmailSubmitActivity.imgAddress. In view mode it hides delete, shows a shrunken loading
 * drawable and downloads the image on a worker thread. The thread stores the result in bmp and
 * then sends what 1 to handler h. The handler restores the scale and shows the bitmap, or offers a
 * retry dialog that recreates the activity.
 */
package com.app.cs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.app.cs.v2.R;
import com.app.util.ApplicationUtil;
import com.app.util.ApplicationUtilCallBack;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ReportPhotoActivity extends Activity {
    ImageView iv;
    Button photo_bt_del;
    String path;
    boolean isSubmit;
    Bitmap bmp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_photodetail);
        iv = (ImageView) this.findViewById(R.id.iv);
        photo_bt_del = (Button) this.findViewById(R.id.photo_bt_del);
        Intent intent = getIntent();
        // The default is true, so a caller that omits the extra gets local-file mode; only an
        // explicit false turns on download mode.
        isSubmit = intent.getBooleanExtra("isSubmitPhoto", true);
        if (isSubmit) {
            path = intent.getStringExtra("path");
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inSampleSize = 2; // 图片宽高都为原来的二分之一，即图片大小为原来的大小的四分之一
            // decodeFile returns null when the file is missing or cannot be decoded, and the
            // ImageView then shows nothing.
            Bitmap photo = BitmapFactory.decodeFile(path, option);
            iv.setImageBitmap(photo);
        } else {
            path = intent.getStringExtra("path");
            photo_bt_del.setVisibility(View.GONE);
            iv.setImageDrawable(getResources().getDrawable(R.drawable.loading));
            // The loading drawable is shrunk to 5% here, and h resets both scales to 1 before it
            // shows the real bitmap.
            iv.setScaleX(0.05f);
            iv.setScaleY(0.05f);
            Thread t = new Thread() {
                @Override
                public void run() {
                    super.run();
                    // bmp is assigned before the message is sent, so the handler sees the finished
                    // result, which may be null.
                    bmp = returnBitMap(path);
                    h.sendEmptyMessage(1);
                }
            };
            t.start();
        }

    }

    /**
     * The handler is created when the activity is constructed on the main thread, so handleMessage
     * runs on the UI thread and may touch the views.
     */
    Handler h = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                iv.setScaleX(1);
                iv.setScaleY(1);
                iv.setImageBitmap(bmp);
                // A null bmp means a malformed URL, an IOException or an undecodable stream. The
                // isFinishing check keeps the dialog from opening on a closing activity. Its retry
                // calls recreate, which runs onCreate again with the same intent and restarts the
                // download.
                if (bmp == null && !isFinishing()) {
                    ApplicationUtil.showNetErrorAlertDialog(ReportPhotoActivity.this, new ApplicationUtilCallBack() {
                        @Override
                        public void execute() {
                            recreate();
                        }
                    });
                }

            }

        }

    };

    public void photo_bt_del(View v) {
        // Removes by string value, so the entry is found only if the list holds the same path text
        // that was passed in the intent.
        EmailSubmitActivity.imgAddress.remove(path);
        finish();

    }

    public void photo_bt_enter(View v) {
        finish();

    }

    /**
     * Returns null rather than throwing on a malformed URL or an IOException. It does blocking
     * network I/O, so it must run off the main thread, as the worker thread in onCreate does.
     */
    public Bitmap returnBitMap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (myFileUrl == null) {
            return bitmap;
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
}
