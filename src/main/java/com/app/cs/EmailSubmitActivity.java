/*
 * Posts a titled message with optional photos. The user adds photos from the camera or the
 * gallery, and their paths collect in the static imgAddress list. updatePic rebuilds the thumbnail
 * grid from that list after every picker result. On submit, a background thread posts the text.
 * submitHandler then starts a second thread that compresses each photo and uploads it tagged with
 * the returned message id, and that thread reports progress to handler with codes 100, 101, 0, 99
 * and 98. Working files live in two external-storage folders, which initClear wipes on create and
 * on destroy.
 */
package com.app.cs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.app.business.HttpEmailBusiness;
import com.app.cs.v2.R;
import com.app.util.MyImageUtil;
import com.app.util.UploadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EmailSubmitActivity extends Activity {
	/**
	 * Holds the most recently created instance, assigned in onCreate; nothing in this class clears
	 * it.
	 */
	public static EmailSubmitActivity instance;
	private LayoutInflater inflater;
	private Button report_submit;
	private TableLayout picTable;
	private EditText et_title;
	private EditText et_content;
	
	/**
	 * Message id from the submit response. It starts empty, the submit thread overwrites it, and
	 * the upload thread sends it as "messageId" with every photo.
	 */
	private String returnId="";
	private String typeId;
	private String userId;
	private String userName;
	private ProgressDialog pd;

	// 拍照
	private File file;
	private Bitmap photo;
	/**
	 * Full-size photo paths in the order they were added. They are cleared by initClear and after
	 * a complete upload.
	 */
	public static List<String> imgAddress = new ArrayList<String>();
	// 压缩
	public static List<String> uploadAddress = new ArrayList<String>();
	
	/**
	 * saveDir receives camera shots and gallery copies, and uploadDir receives the compressed
	 * copies that are actually sent; initClear deletes both folders outright.
	 */
	private String saveDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "msgcamera";
	private String uploadDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "msgcameraupload";

	private File uploadDirFile = new File(uploadDir);
	private File saveDirFile = new File(saveDir);

	/**
	 * Rebuilt on each submit click and read by the submit thread.
	 */
	private Map<String, String> params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_submit);
		// A null or empty userId sends the user to LoginActivity when they press submit.
		userId = getIntent().getStringExtra("userId");
		typeId = getIntent().getStringExtra("typeId");
		userName=getIntent().getStringExtra("userName");

		et_title = (EditText) findViewById(R.id.submit_title);
		et_content = (EditText) findViewById(R.id.submit_content);

		instance = this;
		report_submit = (Button) findViewById(R.id.report_submit);

		report_submit.setOnClickListener(new SubmitClickListener());

		inflater = this.getLayoutInflater();

		// The first grid is a single row holding only the add-picture cell; updatePic replaces it
		// later.
		LinearLayout l = (LinearLayout) inflater.inflate(
				R.layout.report_piclayout, null);

		addPicView = (ImageView) l.findViewById(R.id.imageView);// 拿到控件
		addPicView.setBackgroundResource(R.drawable.icon_addpic_focused);// 设置背景
		addPicView.setOnClickListener(ivOnClick);
		addPicView.setClickable(true);
		picTable = (TableLayout) findViewById(R.id.report_pic);
		TableRow tr = new TableRow(this);
		picTable.addView(tr);
		tr.addView(l);
		// Runs after the grid is built so leftovers from an earlier session are gone and the empty
		// imgAddress matches the lone add cell.
		initClear();
	}

	
	/**
	 * Rebuilds the grid from getJpgPaths with four cells per row plus a trailing add cell.
	 * Example: five photos give six cells; iterations 0 to 3 fill row one, and a new row is
	 * created at iteration 4 for photo five and the add cell. Each row is attached to the table in
	 * the iteration that creates it, and later cells go into the same row object.
	 */
	private void updatePic() {
		
		Log.v("sss", "updatePic()");
		picTable.removeAllViews();
		TableRow tr = null;
		List<String> updatePath = getJpgPaths();
		
		for (int i = 0; i < updatePath.size() + 1; i++) {// 先将控件清空，再一一添加.

			if (i == 0 || i % 4 == 0) {
				tr = new TableRow(this);
				
				tr.setPadding(3, 10, 3, 10);
				TableLayout.LayoutParams param3 = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
				param3.setMargins(0, 10, 0, 10);
				tr.setLayoutParams(param3);
				
			}
			try{
			if (i < updatePath.size()) {
				File file = new File(updatePath.get(i));
				// A missing file is skipped without a cell, so the cells after it shift left.
				if (file != null && file.exists()) {
					

					BitmapFactory.Options option = new BitmapFactory.Options();

					// A sample size of 2 decodes at half width and half height, a quarter of the
					// pixels, which keeps thumbnails light.
					option.inSampleSize = 2;

					Bitmap photo = BitmapFactory
							.decodeFile(file.getPath(), option);
					LinearLayout l = (LinearLayout) View.inflate(this,
							R.layout.report_piclayout, null);
					ImageView ivv = (ImageView) l.findViewById(R.id.imageView);
					ivv.setImageBitmap(photo);
					// Tapping a thumbnail opens ReportPhotoActivity with request code 3.
					// onActivityResult has no branch for 3 but still rebuilds the grid.
					l.setOnClickListener(new photoClick(file.getPath()));
					tr.addView(l);
				}
			} else if (i == updatePath.size()) {
				inflater = getLayoutInflater();
				LinearLayout l = (LinearLayout) inflater.inflate(
						R.layout.report_piclayout, null);
				addPicView = (ImageView) l.findViewById(R.id.imageView);
				addPicView.setBackgroundResource(R.drawable.icon_addpic_focused);
				addPicView.setOnClickListener(ivOnClick);
				addPicView.setClickable(true);
				tr.addView(l);
			}
			}catch (Exception e) {
				Log.v("sss", "continue");
				Toast.makeText(EmailSubmitActivity.this, "某张图片已被修改或不存在,请重新上传", Toast.LENGTH_SHORT).show();
				continue;
			}

			if (i == 0 || i % 4 == 0) {
				picTable.addView(tr);
			}

		}
	}

	/**
	 * Clears imgAddress but not uploadAddress; the compressed files go with uploadDir.
	 */
	private void initClear() {
		// 删除图片
		delete(saveDirFile);
		delete(uploadDirFile);
		imgAddress.clear();
	}

	@Override
	protected void onResume() {
		Log.v("sss", "onResume");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destoryImage();
		initClear();
	}

	// 删除相关
	public static void delete(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();

			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}
			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			file.delete();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 拍照和从相册选择

		super.onActivityResult(requestCode, resultCode, data);
		ReportAlertActivity.instance.finish();

		// Code 1 comes from openCamera. The camera writes straight into file through EXTRA_OUTPUT,
		// so only the path has to be recorded.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {// 拍照返回
			if (file != null && file.exists()) {

				imgAddress.add(file.getPath());
			}
		} else if (requestCode == 2) {// 相册返回
			switch (resultCode) {
			case Activity.RESULT_OK:

				File savePath = new File(saveDir);
				if (!savePath.exists())
					savePath.mkdirs();
				file = new File(saveDir, new Date().getTime() + ".jpg");
				file.renameTo(file);
				if (!file.exists()) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				Uri uri = data.getData();
				Cursor cursor = managedQuery(uri, null, null, null, null);
				cursor.moveToFirst();

				// 得到文件路径
				String imgPath = cursor.getString(1);

				// Below API 14 the cursor is closed at once; otherwise it is left to the activity,
				// which manages cursors obtained through managedQuery.
				if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					cursor.close();
				}
				// If the copy fails, the empty file created above stays in saveDir but its path is
				// not recorded.
				if (copyFile(imgPath, file.getPath())) {
					imgAddress.add(file.getPath());
				} else {
					Toast.makeText(EmailSubmitActivity.this, "某张图片已被修改或不存在,请重新上传", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
		// The grid is rebuilt after every result, cancellations included.
		updatePic();
	}

	/**
	 * Streams the file in 1444-byte chunks. Returns true only when the source exists and the whole
	 * copy finished, and false when the source is missing or any exception occurs. Both streams
	 * are closed in finally, and errors on close are ignored.
	 */
	public boolean copyFile(String oldPath, String newPath) {
		InputStream inStream = null;
		FileOutputStream fs = null;
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				inStream = new FileInputStream(oldPath); // 读入原文件
				fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					fs.write(buffer, 0, byteread);
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inStream != null)
					inStream.close();
				if (fs != null)
					fs.close();
			} catch (IOException e) {
			}
		}
		return false;
	}

	private void destoryImage() {
		if (photo != null) {
			recyclePhoto(photo);

			photo = null;
		}
	}

	private void recyclePhoto(Bitmap photo) {
		if (photo != null) {
			photo.recycle();
		}
	}

	private ImageView addPicView;

	/**
	 * The add-picture cell opens ReportAlertActivity with a plain startActivity, not for a result.
	 */
	private View.OnClickListener ivOnClick = new ImageView.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(EmailSubmitActivity.this,
					ReportAlertActivity.class);
			EmailSubmitActivity.this.startActivity(intent);

		}
	};

	/**
	 * Creates an empty timestamped file in saveDir and hands its Uri to the camera under request
	 * code 1, so onActivityResult can record that path. If external storage is not mounted, it
	 * shows a toast and starts nothing.
	 */
	public void openCamera() {
		File savePath = new File(saveDir);
		if (!savePath.exists())
			savePath.mkdirs();
		destoryImage();

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			file = new File(saveDir, new Date().getTime() + ".jpg");
			file.renameTo(file);// 将要保存图片的路径和图片名称
			Log.v("sss", file.getPath());
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE); // 跳转到相机Activity
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(this, "sdcard无效或没有插入!", Toast.LENGTH_SHORT).show();
		}

	}

	public ImageView createImageView() {
		ImageView iv = new ImageView(this);

		return iv;
	}

	/**
	 * Keeps only non-empty paths whose text after the last dot is exactly lowercase "jpg".
	 * Example: "/x/a.jpg" is kept, while "/x/a.JPG" and "/x/a." are dropped, the latter because
	 * its dot is the last character. Returns a new list on each call; the local name shadows the
	 * static uploadAddress.
	 */
	public List<String> getJpgPaths() {
		List<String> uploadAddress = new ArrayList<String>();
		for (String s : EmailSubmitActivity.imgAddress) {
			if (s != null && s.length() > 0) {
				int dot = s.lastIndexOf('.');
				if ((dot > -1) && (dot < (s.length() - 1))) {
					if ("jpg".equals(s.substring(dot + 1))) {
						uploadAddress.add(s);
					}
				}
			}
		}
		return uploadAddress;
	}

	public void backbutton(View v) {
		finish();
	}

	class photoClick implements View.OnClickListener {
		private String ppath;

		public photoClick(String p) {
			this.ppath = p;
		}

		@Override
		public void onClick(View v) {
			Intent i = new Intent(EmailSubmitActivity.this,
					ReportPhotoActivity.class);
			i.putExtra("path", ppath);
			i.putExtra("isSubmitPhoto", true);
			EmailSubmitActivity.this.startActivityForResult(i, 3);
		}

	}

	/**
	 * Created without an explicit looper, so it runs on the thread that builds the activity. Code
	 * 1 clears the form and confirms, and it starts the photo upload only when returnId is
	 * non-empty and photos exist. Any other code shows the failure dialog.
	 */
	Handler submitHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
					
					et_content.setText("");
					et_title.setText("");
					pd.dismiss();	
					final AlertDialog a =new AlertDialog.Builder(EmailSubmitActivity.this).create();
					a.setTitle("数据传输成功!请随时关注回复信息");
					a.show();
				
				if (returnId!=null && !"".equals(returnId) && returnId.length()>0) {
					if (EmailSubmitActivity.imgAddress != null	&& EmailSubmitActivity.imgAddress.size() > 0) {
						a.dismiss();
						// Code 100 is posted before the worker starts, so the progress dialog
						// exists before any 101 update reaches the same queue.
						handler.sendEmptyMessage(100);
						new Thread(new Runnable() {
							public void run() {
								//压缩过程
								MyImageUtil myImageUtil = new MyImageUtil();
								List<String> imagePaths = EmailSubmitActivity.this.getJpgPaths();
								Looper.prepare();
								File uploadPath = new File(
										EmailSubmitActivity.this.uploadDir);
								if (!uploadPath.exists())
									uploadPath.mkdirs();
								// Refilled with one compressed path per source photo, in the same
								// order as the source list.
								EmailSubmitActivity.uploadAddress.clear();
								for (String s : imagePaths) {
									BitmapFactory.Options option = new BitmapFactory.Options();							
									option.inSampleSize = 2;
									// Each photo is decoded at half size, passed through
									// MyImageUtil.comp and written by dumpBitmap. Both bitmaps are
									// recycled right away so only one photo's pixels are held at a
									// time.
									Bitmap photo = BitmapFactory.decodeFile(s, option);
									Bitmap p = myImageUtil.comp(photo);
									String uploadedPath = dumpBitmap(p);
									recyclePhoto(photo);
									recyclePhoto(p);
									EmailSubmitActivity.uploadAddress.add(uploadedPath);
								}
								int i = 0;
								// Uploads one file at a time. After each success it posts 101 with
								// a 1-based count and the total, so the third of five shows
								// "第3张/共5张". The first exception posts 99 and stops the loop.
								for (i = 0; i < EmailSubmitActivity.uploadAddress.size(); i++) {
									File file = new File(EmailSubmitActivity.uploadAddress.get(i));
									try {
										Map<String, String> map = new HashMap<String, String>();
										map.put("messageId", returnId);
										UploadUtil.uploadSubmit("http://portal.example/msg/interface/camera_upload_do.jsp",
												map, file);
										Message msg = new Message();
										msg.arg1 = i + 1;
										msg.arg2 = EmailSubmitActivity.uploadAddress
												.size();
										msg.what = 101;
										handler.sendMessage(msg);
									} catch (Exception e) {
										handler.sendEmptyMessage(99);
										break;
									}
								}
								// When every upload succeeds, the counter has reached the list
								// size and code 0 is sent; an early break sends 98 instead.
								if (i == imagePaths.size())
									handler.sendEmptyMessage(0);
								else
									handler.sendEmptyMessage(98);
							}
						}).start();
					}
				}
			} else {
				pd.dismiss();
				
					
					final AlertDialog a =new AlertDialog.Builder(EmailSubmitActivity.this).create();
					a.setTitle("系统繁忙,数据传输失败");
					a.show();
				
			}
		}
	};
	
	/**
	 * Codes: 100 opens the compression progress dialog, 101 updates it per file, 0 confirms and
	 * resets, 99 reports a timeout, and 98 refreshes the grid and closes the dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				final AlertDialog a =new AlertDialog.Builder(EmailSubmitActivity.this).create();
				a.setTitle("上传成功!");
				a.show();

				// 上传完毕后清空路径
				pd.dismiss();
				// Clearing both lists makes the following updatePic show only the add cell. The
				// files on disk stay until initClear.
				imgAddress.clear();
				uploadAddress.clear();

				updatePic();
			} else if (msg.what == 99) {
				
				final AlertDialog a =new AlertDialog.Builder(EmailSubmitActivity.this).create();
				a.setTitle("网络连接超时,请重新上传图片");
				a.show();
				
				
				pd.dismiss();
			} else if (msg.what == 98) {
				
				updatePic();
				pd.dismiss();
			} else if (msg.what == 100) {
				pd = ProgressDialog.show(EmailSubmitActivity.this, "正在压缩图片.请稍后",
						"准备中");
			} else if (msg.what == 101) {
				pd.setTitle("正在上传图片,请稍后");
				pd.setMessage("准备中,第" + msg.arg1 + "张/共" + msg.arg2 + "张");
			}
		}
	};
	
	/**
	 * Writes a quality-100 JPEG named by the current millisecond into uploadDir. Returns the path,
	 * or null for a null bitmap or a failed open.
	 */
	private String dumpBitmap(final Bitmap b) {
		if (b != null) {
			String filename = null;
			FileOutputStream fos = null;
			try {
				filename = uploadDir + File.separator + new Date().getTime()
						+ ".jpg";
				fos = new FileOutputStream(filename);
				b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				return filename;
			} catch (IOException e) {
				return null;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Checks the fields in order: userId, then title, then content. A missing userId goes to login
	 * and finishes this screen.
	 */
	class SubmitClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			String title = et_title.getText().toString();
			String content = et_content.getText().toString();
			if(userId != null && !"".equals(userId)) {
				if(!"".equals(title) && title != null) {
					if(!"".equals(content) && content != null) {
						pd= ProgressDialog.show(EmailSubmitActivity.this, "数据传输中","请稍后...");
						
						pd.show();
						
						// 发送请求
						params = new HashMap<String, String>();
						params.put("title",title);
						params.put("content",content);
						params.put("userId",userId);
						params.put("userName",userName);
						params.put("typeId",typeId);
						
						// The network call runs off the main thread, and results return through
						// submitHandler. Malformed or incomplete JSON throws, which is reported as
						// -1, and returnId is assigned before success is checked.
						Thread t = new Thread(){
							public void run() {
								super.run();
								HttpEmailBusiness heb = new HttpEmailBusiness();
								try {
									String data = heb.requestByPost(
											"http://portal.example/msg/interface/email_submit.jsp", params);
									
									JSONObject json = new JSONObject(data);
									
									boolean success = json.getBoolean("success");
									returnId = json.getString("returnId");
									Log.e("returnId", returnId);
									if(success) {
										submitHandler.sendEmptyMessage(1);
									} else {
										submitHandler.sendEmptyMessage(-1);
									}
									
								} catch (Exception e) {
									e.printStackTrace();
									submitHandler.sendEmptyMessage(-1);
								}
							};
						};
						t.start();
					} else {
						Toast.makeText(EmailSubmitActivity.this, "请输入正文", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(EmailSubmitActivity.this, "请输入标题", Toast.LENGTH_SHORT).show();
				}
			} else {
				Intent i = new Intent(EmailSubmitActivity.this,LoginActivity.class);
				startActivity(i);
				finish();
			}
		}
	}

}
