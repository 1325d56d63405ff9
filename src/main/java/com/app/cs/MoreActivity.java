/*
 * Builds the "more" screen. It fetches system info from a server in the background so the user can
 * open an about screen or check for a newer version, and it can download and install an update
 * package. onCreate puts the list and a progress page into a ViewSwitcher and shows the progress
 * page until initDataHandler flips back after loadData finishes; load failures go to errorHandler,
 * which offers a retry with the last handler. The download runs on its own thread, writes to a
 * fixed file path and posts progress and completion to mHandler. The installer opens only when the
 * file's package name and signatures match the installed app. systemInfo, isLoading, isDestroy,
 * progress and interceptFlag are shared between the UI thread and worker threads.
 */
package com.app.cs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import app.cs.simplecache.ACache;

import com.app.business.HttpSystemInfoBusiness;
import com.app.business.SqliteAppInfoBusiness;
import com.app.common.BaseActivity;
import com.app.config.SystemConfig;
import com.app.cs.v2.R;
import com.app.entity.AppInfo;
import com.app.entity.SystemInfo;
import com.app.gx.service.NoticeService;
import com.app.util.ApplicationUtil;
import com.app.util.ApplicationUtilCallBack;
import com.app.util.ConnectionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class MoreActivity extends BaseActivity {
	private ACache mCache;
	private ViewSwitcher viewSwitcher;
	private HttpSystemInfoBusiness systemInfoBusiness;
	/**
	 * Set in onDestroy; the load thread and errorHandler check it so they do not touch the UI
	 * after the screen is gone.
	 */
	private Boolean isDestroy = false;
	/**
	 * Guards loadData so only one fetch runs at a time; each path that ends a load resets it.
	 */
	private Boolean isLoading = false;
	/**
	 * Handler of the most recent load; errorHandler's retry passes it back to loadData.
	 */
	private Handler currentHandler;
	private SqliteAppInfoBusiness saib;
	private ScrollView sv;

	private SystemInfo systemInfo;
	private Dialog downloadDialog;
	/**
	 * Lies inside savePath; the download writes here and installApk reads the same path.
	 */
	private static final String saveFileName = "/sdcard/msg/msgapp.apk";
	private static final String savePath = "/sdcard/msg/";
	/* 下载进度条 */
	private ProgressBar mProgress;
	/* 下载进度 */
	private int progress;
	// 取消更新
	private boolean interceptFlag = false;
	private Thread downLoadThread;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_UPDATE = 1;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		mCache = ACache.get(this);
		systemInfoBusiness = new HttpSystemInfoBusiness();
		saib = new SqliteAppInfoBusiness(this);
		viewSwitcher = (ViewSwitcher) this.findViewById(R.id.viewswitcher_more);
		// Kept as a field because updateLoginState, updateLogOutState and checkUserState look
		// their views up in it.
		sv = (ScrollView) getLayoutInflater().inflate(R.layout.activity_more_list, null);
		// Child 0 is the list and child 1 the progress page; showNext shows the progress page, and
		// initDataHandler's showPrevious returns to the list.
		this.viewSwitcher.addView(sv);
		this.viewSwitcher.addView(getLayoutInflater().inflate(R.layout.view_progress_page, null));
		this.viewSwitcher.showNext();
		updateLoginState();
		RelativeLayout about = (RelativeLayout) findViewById(R.id.systemConfigAbout);
		about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// systemInfo is null until a load succeeds, and each new load clears it first.
				if (systemInfo != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("systemInfo", systemInfo);
					Intent intent = new Intent(MoreActivity.this, AboutActivity.class);
					intent.putExtras(bundle);
					MoreActivity.this.startActivityForResult(intent, 1);
				} else {
					Toast.makeText(MoreActivity.this, "数据加载失败", 1000).show();
				}
			}
		});
		RelativeLayout version = (RelativeLayout) findViewById(R.id.systemConfigVersion);
		version.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (systemInfo != null) {
				     	// A plain string compare against the current version: any other value,
				     	// higher or lower, offers the update.
				     	if (!SystemConfig.CURRENT_SYSTEM_VERSION.equals(systemInfo.getVersion())) {
							ApplicationUtil.showUpdateAlertDialog(MoreActivity.this, new ApplicationUtilCallBack() {
								@Override
								public void execute() {
									MoreActivity.this.showDownloadDialog();
								}
							});
						}else{
					Toast.makeText(MoreActivity.this, "当前已经是最新版本了", 2000).show();
						}
				} else {
					Toast.makeText(MoreActivity.this, "数据加载失败", 1000).show();
				}
			}
		});
		// initDataHandler receives 1 or -1 when the load ends and switches back from the progress
		// page.
		loadData(this.initDataHandler);
	}

	/**
	 * 显示下载进度条
	 */
	private void showDownloadDialog() {
		// 构造软件下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("软件版本更新");
		final LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.update_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);

		// The back key cannot close the dialog, so the Cancel button is the only way to stop the
		// download.
		builder.setCancelable(false);

		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The loop stops after its current chunk; the partial file stays on disk and no
				// install message is posted.
				interceptFlag = true;
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();
		// 下载文件
		downloadApk();
	}

	/**
	 * 下载apk
	 */
	private void downloadApk() {
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * 添加线程
	 */
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				// Reads systemInfo on the worker thread, so it uses whatever the last load left
				// there.
				URL url = new URL(systemInfo.getAndroidDownloadURL());
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// Used for the percentage: after 1,048,576 of 4,194,304 bytes progress is 25.
				int length = conn.getContentLength();
				is = conn.getInputStream();
				File file = new File(savePath);
				if (!file.exists()) {
					// mkdir creates only the last directory, so the parent path must already
					// exist.
					file.mkdir();
				}
				String apkFile = saveFileName;
				File ApkFile = new File(apkFile);
				fos = new FileOutputStream(ApkFile);
				int count = 0;
				// Reads up to 1 MiB at a time and posts one progress update per read.
				byte buf[] = new byte[1024 * 1024];
				do {
					int numread = is.read(buf);
					count += numread;
					progress = (int) (((float) count / length) * 100);

					mHandler.sendEmptyMessage(DOWN_UPDATE);
					// A read of zero or less counts as the end of the stream; DOWN_OVER is posted
					// and nothing more is written.
					if (numread <= 0) {
						// 下载完成通知安装
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buf, 0, numread);
				} while (!interceptFlag);// 点击取消就停止下载.
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Both streams are closed on every path, including after a cancel or an exception.
				try {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * 添加handler
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				// Runs on the UI thread once the download thread reports the end of the stream.
				installApk();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 安装APK
	 */
	private void installApk() {
		File apkfile = new File(saveFileName);
		// Returns without any message when the file is missing or fails the signature check.
		if (!apkfile.exists() || !hasOwnSignature(apkfile)) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		startActivity(i);

		// Ends this app's process right after starting the installer.
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	/**
	 * True only when the archive parses, carries at least one signature, has this app's package
	 * name and has the same signatures as the installed package.
	 */
	private boolean hasOwnSignature(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signatures element by element and in order, so the arrays
			// must also have the same length.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("test", resultCode + "");
		// Only a RESULT_OK result refreshes the notice row and starts NoticeService if it is not
		// running.
		if (resultCode == RESULT_OK) {
			updateLoginState();
			if (!ApplicationUtil.isServiceRunning(this,"com.app.gx.service.NoticeService")) {
				startService(new Intent(this,NoticeService.class));
			}
		}
	}

	/**
	 * Does nothing while a load is in progress; with no network it posts -1 to the handler at once.
	 * synchronized keeps two callers from both passing the isLoading check.
	 */
	private synchronized void loadData(final Handler handler) {
		if (!isLoading && ConnectionUtil.isNetConnect(MoreActivity.this)) {
			currentHandler = handler;
			isLoading = true;
			Thread t = new Thread() {
				public void run() {
					// Cleared first so a failed parse leaves null, which later sends -1.
					systemInfo = null;
					try {
						String data = systemInfoBusiness
								.requestByPost("http://portal.example/msg/interface/system_inner_info_do.jsp", null);
						// The raw response is cached under "morelist" before parsing, so the cache
						// is updated even when parsing throws.
						mCache.put("morelist", data);
						systemInfo = systemInfoBusiness.parseSystemInfo(data);
					} catch (Exception e) {
						// On an exception nothing is sent to currentHandler, so the progress page
						// stays until a retry succeeds; isLoading is reset so the retry gets past
						// the guard.
						errorHandler.sendEmptyMessage(1);
						isLoading = false;
						e.printStackTrace();
						return;
					}
					if (!isDestroy) {
						// 1 means systemInfo was parsed, and -1 means the parse returned null.
						if (currentHandler != null) {
							if (systemInfo != null) {
								currentHandler.sendEmptyMessage(1);
							} else {
								currentHandler.sendEmptyMessage(-1);
							}
						}
						isLoading = false;
					}
				}
			};
			t.start();
		} else if (!isLoading) {
			handler.sendEmptyMessage(-1);
		}
	}

	/**
	 * Always enables the notice row, whatever user record is stored.
	 */
	private void updateLoginState() {
		TextView tv3 = (TextView) sv.findViewById(R.id.userAccountNoticeText);
		RelativeLayout rl3 = (RelativeLayout) sv.findViewById(R.id.userAccountNotice);
		tv3.setTextColor(Color.argb(255, 0, 0, 0));
		rl3.setClickable(true);
		rl3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this, NoticeActivity.class);
				startActivityForResult(intent,0);
			}
		});
	}

	private void updateLogOutState() {
		AppInfo ai1 = saib.getAppInfoByCode("currentUserId");
		TextView tv3 = (TextView) sv.findViewById(R.id.userAccountNoticeText);
		RelativeLayout rl3 = (RelativeLayout) sv.findViewById(R.id.userAccountNotice);
		// Greys out and disables the notice row only when no currentUserId record is stored.
		if (ai1 == null) {
			tv3.setTextColor(Color.argb(255, 192, 192, 192));
			rl3.setClickable(false);
			rl3.setOnClickListener(null);
		}
	}

	private Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isDestroy) {
				ApplicationUtil.showNetErrorAlertDialog(MoreActivity.this, new ApplicationUtilCallBack() {
					@Override
					public void execute() {
						// Retries with the handler of the load that failed, so a retried first
						// load still reaches initDataHandler.
						loadData(currentHandler);
					}
				});
			}
		}
	};

	private Handler initDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any code other than 1 shows a failure toast, but the list is shown again either way.
			if (msg.what != 1) {
				Toast.makeText(MoreActivity.this, "数据加载失败", 1000).show();
			}
			viewSwitcher.showPrevious();
		}
	};

	private void checkUserState() {
		RelativeLayout rl3 = (RelativeLayout) sv.findViewById(R.id.userAccountNotice);
		
		// Runs on every resume, so the row's visibility follows saib.isInner after returning from
		// another screen.
		if (saib.isInner()) {
			rl3.setVisibility(View.VISIBLE);
			rl3.setClickable(true);
		} else {
			rl3.setVisibility(View.GONE);
			rl3.setClickable(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkUserState();
	}

	/**
	 * The single View parameter fits a layout android:onClick binding.
	 */
	public void search(View view) {
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
	}

}
