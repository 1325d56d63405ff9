/*
 * Keeps downloaded bitmaps as PNG files in an ImgCache folder. The folder is on external storage
 * when that is mounted and under java.io.tmpdir otherwise. Each file is named by the hex MD5 of
 * its address plus .cach. getImage and saveBitmap both work out the folder and the name again on
 * every call, so a saved picture is found only by the exact same address string. If the storage
 * state changes between calls, they look in a different folder.
 */
package com.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * 图片文件缓存：有SD卡时存于SD卡，否则存于应用缓存目录，文件名由图片地址生成
 * 
 * @ClassName: ImageFileCache
 * 
 */
public class ImageFileCache {
	private static final String CACHE_DIR = "ImgCache";
	private static final String SUFFIX = ".cach";

	/**
	 * 从文件缓存中获取图片，没有时返回null
	 */
	public Bitmap getImage(String url) {
		if (url == null) {
			return null;
		}
		File file = new File(getDirectory(), getFileName(url));
		if (!file.exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		// A file that exists but cannot be decoded is deleted, so the next save writes it again. A
		// good hit gets its modified time set to now.
		if (bitmap == null) {
			// 文件损坏则删除
			file.delete();
		} else {
			file.setLastModified(System.currentTimeMillis());
		}
		return bitmap;
	}

	/**
	 * 将图片保存到文件缓存
	 */
	public void saveBitmap(Bitmap bitmap, String url) {
		if (bitmap == null || url == null) {
			return;
		}
		File dir = getDirectory();
		// Gives up without a word when the folder cannot be created, so the caller never learns
		// the save did not happen.
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		File file = new File(dir, getFileName(url));
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG ignores the quality argument, so the file keeps the bitmap's full pixels
			// whatever number is passed.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** 缓存目录 */
	private File getDirectory() {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return new File(Environment.getExternalStorageDirectory(),
					CACHE_DIR);
		}
		// 没有SD卡时使用应用缓存目录（Android中java.io.tmpdir即应用的cache目录）
		return new File(System.getProperty("java.io.tmpdir"), CACHE_DIR);
	}

	/** 由图片地址生成文件名（MD5） */
	private String getFileName(String url) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255, so %02x always gives two digits; for
				// example, byte -1 gives ff. The 16 MD5 bytes make a 32-character name before the
				// suffix.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString() + SUFFIX;
		} catch (Exception e) {
			// If MD5 or UTF-8 is unavailable, the name falls back to the hex of the string's
			// hashCode.
			return Integer.toHexString(url.hashCode()) + SUFFIX;
		}
	}
}
