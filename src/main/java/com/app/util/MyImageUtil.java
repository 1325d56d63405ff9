/*
 * Shrinks a bitmap before upload. It first re-encodes the image as JPEG, then decodes it back with
 * a sample size chosen to fit 480x800, or 800x480 for a landscape image. It then lowers the JPEG
 * quality in steps of 10 until the data is about 100 KB or less, or the quality reaches 10.
 */
package com.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 图片压缩工具类（上传前压缩图片）
 * 
 * @ClassName: MyImageUtil
 * 
 */
public class MyImageUtil {
	// 压缩后的最大宽高（像素）
	private static final float MAX_WIDTH = 480f;
	private static final float MAX_HEIGHT = 800f;
	// 压缩后的最大大小（KB）
	private static final int MAX_SIZE_KB = 100;

	/**
	 * 
	 * 按比例缩小图片尺寸，再按质量压缩到100KB以内
	 * 
	 * @Title: comp
	 * @param image
	 *            原图
	 * @return Bitmap 压缩后的图片
	 */
	public Bitmap comp(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] data = baos.toByteArray();

		// 只读取尺寸
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// If the bounds-only decode reports no size, the width and height are taken from the
		// bitmap itself.
		int w = options.outWidth > 0 ? options.outWidth : image.getWidth();
		int h = options.outHeight > 0 ? options.outHeight : image.getHeight();

		// 计算缩放比例（横图按宽高互换的尺寸计算）
		float maxW = w > h ? MAX_HEIGHT : MAX_WIDTH;
		float maxH = w > h ? MAX_WIDTH : MAX_HEIGHT;
		// Example: a 3000x2000 image is landscape, so the limits are 800 by 480. 3000/800 = 3.75
		// and 2000/480 = 4.17, and ceil of the larger gives 5. A 240x400 image gives 0.5, so be
		// becomes 1 and the image is decoded at full size.
		int be = (int) Math.ceil(Math.max(w / maxW, h / maxH));
		if (be <= 0) {
			be = 1;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = be;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
				options);
		// If the sampled decode fails, the original bitmap goes on to the quality step instead.
		if (bitmap == null) {
			bitmap = image;
		}
		return compressImage(bitmap);
	}

	/**
	 * 按质量压缩，直到小于MAX_SIZE_KB或质量降到10
	 */
	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// The integer division means 103000 bytes counts as 100 KB and stops the loop. Quality
		// runs 100, 90 and on down to 10, so there are at most nine re-encodes, and the result can
		// still be larger than the limit.
		while (baos.toByteArray().length / 1024 > MAX_SIZE_KB && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(
				baos.toByteArray());
		Bitmap bitmap = BitmapFactory.decodeStream(bais);
		return bitmap != null ? bitmap : image;
	}
}
