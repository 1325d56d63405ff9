/*
 * Exercises EmailSubmitActivity, the letter form, end to end against the replacement server. It
 * covers the login redirect, the required title and content, adding pictures by camera or gallery,
 * previewing and deleting one, and uploading. MediaStoreScan answers the media-store calls under
 * MediaStore.AUTHORITY, and external storage is marked mounted before any picture is taken. choose
 * and takePhoto go through the add cell, the ReportAlertActivity menu and the camera reply in the
 * order a user would. The server's email_list and email_detail answers then show what was actually
 * stored.
 */
package com.app.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.app.ServerTestCase;
import com.app.cs.v2.R;
import com.app.http.HttpRequestService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class EmailSubmitActivityTest extends ServerTestCase {

	/**
	 * The device's media store, as far as a target-19 app's camera intent and the gallery ask it: a scanned file
	 * keeps its Uri; the gallery holds one picture whose file has since been removed.
	 */
	public static class MediaStoreScan extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Every call answers with a file Uri built from the path it was given, under
			// Intent.EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// Every query, whatever its arguments, returns the same single row: id 1, with a file
			// path that does not exist.
			MatrixCursor gallery = new MatrixCursor(new String[] { "_id", "_data" });
			gallery.addRow(new Object[] { 1, "/sdcard/DCIM/removed.jpg" });
			return gallery;
		}

		@Override
		public String getType(Uri u) {
			return null;
		}

		@Override
		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * A null userId puts a null extra. The first test shows that this leads to the login screen.
	 */
	private static Intent submitIntent(String userId) {
		// as EmailListActivity.newButton starts it
		return new Intent().putExtra("userId", userId).putExtra("userName", "张三").putExtra("typeId", "3");
	}

	private static TableRow pictures(Activity a) {
		// The first row of the picture table holds one cell per picture, followed by the add cell.
		return (TableRow) ((TableLayout) a.findViewById(R.id.report_pic)).getChildAt(0);
	}

	/** Taps the add cell and picks the choice at the given place: 0 拍照, 1 从相册选择. */
	private static Intent choose(EmailSubmitActivity a, int choice) {
		TableRow row = pictures(a);
		// The last cell in the row is the add cell; tapping its image opens the choice menu.
		row.getChildAt(row.getChildCount() - 1).findViewById(R.id.imageView).performClick();
		Intent alertIntent = shadowOf(a).getNextStartedActivity();
		assertEquals(ReportAlertActivity.class.getName(), alertIntent.getComponent().getClassName());
		ReportAlertActivity alert = Robolectric.buildActivity(ReportAlertActivity.class, alertIntent).setup().get();
		((ViewGroup) alert.findViewById(R.id.exit_layout2)).getChildAt(choice).performClick();
		// The choice in the alert makes the submit screen itself start the camera or gallery for a
		// result, so the intent is read from that screen's shadow and not from the alert's.
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/** Picks 拍照 and answers as the camera does: the picture in the file it was asked for. */
	private static void takePhoto(EmailSubmitActivity a) throws Exception {
		Intent camera = choose(a, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The screen names the output file itself. The test writes a 40x30 blue JPEG there, as a
		// camera given EXTRA_OUTPUT would.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		FileOutputStream fos = new FileOutputStream(new File(out.getPath()));
		photo.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		fos.close();
		// Null data matches a camera that has written to EXTRA_OUTPUT, so the screen has to read
		// the picture from the file it chose.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
	}

	@Test
	public void aLetterWithAPictureIsStoredWithItsPicture() throws Exception {
		// Without a user, submitting sends the user to LoginActivity and closes the form.
		EmailSubmitActivity noUser = Robolectric.buildActivity(EmailSubmitActivity.class, submitIntent(null)).setup().get();
		noUser.findViewById(R.id.report_submit).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(noUser).getNextStartedActivity().getComponent().getClassName());
		assertTrue(noUser.isFinishing());

		// Both are set before the screen opens, so it starts with storage available and its
		// media-store calls reach MediaStoreScan.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreScan.class, MediaStore.AUTHORITY);
		EmailSubmitActivity a = Robolectric.buildActivity(EmailSubmitActivity.class, submitIntent("1001")).setup().get();
		// Validation checks the title first, then the content. Each gives its own toast and sends
		// no request.
		a.findViewById(R.id.report_submit).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.submit_title)).setText("夜间施工扰民");
		a.findViewById(R.id.report_submit).performClick();
		assertEquals("请输入正文", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.submit_content)).setText("工地每晚施工到十二点。");

		// a picture, previewed and deleted
		takePhoto(a);
		// Two cells: the new picture and the add cell.
		assertEquals(2, pictures(a).getChildCount());
		pictures(a).getChildAt(0).performClick();
		Intent preview = shadowOf(a).getNextStartedActivityForResult().intent;
		ReportPhotoActivity photo = Robolectric.buildActivity(ReportPhotoActivity.class, preview).setup().get();
		// The preview decodes the saved picture file into its ImageView, so a null bitmap would
		// mean the file was missing or unreadable.
		assertNotNull(((BitmapDrawable) ((ImageView) photo.findViewById(R.id.iv)).getDrawable()).getBitmap());
		photo.findViewById(R.id.photo_bt_del).performClick();
		assertTrue(photo.isFinishing());
		// Handing the deleted preview's RESULT_CANCELED back to the form removes that picture,
		// leaving only the add cell.
		shadowOf(a).receiveResult(preview, Activity.RESULT_CANCELED, null);
		assertEquals(1, pictures(a).getChildCount());

		// another picture, sent with the letter
		takePhoto(a);
		assertEquals(2, pictures(a).getChildCount());
		// This upload carries only the second photo; the first was deleted above.
		a.findViewById(R.id.report_submit).performClick();
		// The upload runs in the background, so the test waits for the success alert by its title.
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && "上传成功!".equals(shadowOf(d).getTitle().toString());
		});

		HttpRequestService http = new HttpRequestService();
		Map<String, String> p = new HashMap<String, String>();
		p.put("userId", "1001");
		p.put("typeId", "3");
		// Index 0 is the letter just sent, as its title shows.
		JSONArray mine = new JSONObject(http.requestByPost("http://portal.example/msg/interface/email_list.jsp", p))
				.getJSONArray("result");
		JSONObject letter = mine.getJSONObject(0);
		assertEquals("夜间施工扰民", letter.getString("messageName"));
		p.clear();
		p.put("id", letter.getString("id"));
		JSONObject detail = new JSONObject(http.requestByPost("http://portal.example/msg/interface/email_detail.jsp", p));
		// Only the second picture reached the server; the deleted one left no path.
		assertEquals(1, detail.getJSONArray("path").length());
	}

	@Test
	public void aNewLetterSendsOnlyItsOwnPicturesAndAGalleryPictureThatIsGoneIsNotAdded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreScan.class, MediaStore.AUTHORITY);
		// left by an earlier upload that broke off; opening the screen empties msgcameraupload
		EmailSubmitActivity.uploadAddress.add(Environment.getExternalStorageDirectory() + "/msgcameraupload/1.jpg");
		EmailSubmitActivity a = Robolectric.buildActivity(EmailSubmitActivity.class, submitIntent("1001")).setup().get();
		Intent pick = choose(a, 1);
		// The reply points at row 1 of the gallery Uri, which is the row MediaStoreScan returns
		// with a missing file.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(pick.getData(), "1")));
		assertEquals("某张图片已被修改或不存在,请重新上传", ShadowToast.getTextOfLatestToast());
		// The missing file produces a toast and adds no cell.
		assertEquals(1, pictures(a).getChildCount());

		((EditText) a.findViewById(R.id.submit_title)).setText("路面积水");
		((EditText) a.findViewById(R.id.submit_content)).setText("雨后路口积水严重。");
		takePhoto(a);
		a.findViewById(R.id.report_submit).performClick();
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && "上传成功!".equals(shadowOf(d).getTitle().toString());
		});
		Map<String, String> p = new HashMap<String, String>();
		// returnId holds the id the server gave the new letter, read by reflection.
		p.put("id", ReflectionHelpers.<String>getField(a, "returnId"));
		JSONObject detail = new JSONObject(new HttpRequestService().requestByPost("http://portal.example/msg/interface/email_detail.jsp", p));
		// A single path: only the photo taken on this screen was stored, and neither the leftover
		// entry nor the missing gallery file was sent.
		assertEquals(1, detail.getJSONArray("path").length());
	}
}
