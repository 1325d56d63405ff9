/*
 * Caches downloaded images by URL behind soft references. loadDrawable returns a cached image at
 * once; otherwise it returns null and downloads the image on a new thread, stores the result and
 * posts it to a Handler bound to the caller's thread. The cache map is shared with those threads,
 * so every access to it takes its lock.
 */
package com.app.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 异步加载图片：先取内存缓存，没有时开线程从网络下载，下载完成后在调用者线程回调
 * 
 * @ClassName: AsyncImageLoader
 * 
 */
public class AsyncImageLoader {
	// 图片缓存（软引用，内存不足时可回收）
	private HashMap<String, SoftReference<Drawable>> imageCache;

	public AsyncImageLoader() {
		imageCache = new HashMap<String, SoftReference<Drawable>>();
	}

	/**
	 * 获取图片：缓存中有则直接返回，否则返回null，下载完成后通过imageCallback回调
	 */
	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		synchronized (imageCache) {
			if (imageCache.containsKey(imageUrl)) {
				// A key whose soft reference has been cleared counts as a miss, and the image is
				// downloaded again.
				Drawable drawable = imageCache.get(imageUrl).get();
				if (drawable != null) {
					return drawable;
				}
			}
		}
		// Handler在调用者线程创建，回调因此回到调用者线程
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		// Every miss starts its own thread, so two requests for a URL that is not cached yet both
		// download it.
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = ImageGetFromHttp.downloadBitmap(imageUrl);
				Drawable drawable = bitmap == null ? null : new BitmapDrawable(bitmap);
				// 下载失败时不回调
				if (drawable != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(
								drawable));
					}
					handler.sendMessage(handler.obtainMessage(0, drawable));
				}
			}
		}.start();
		// Null here means only that the image is not cached yet; the callback comes later, or
		// never if the download yields no bitmap.
		return null;
	}

	/**
	 * 对外界开放的回调接口
	 */
	public interface ImageCallback {
		// 注意 此方法是用来设置目标对象的图像资源
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
