/*
 * Holds decoded bitmaps in memory, keyed by image address, in an LruCache whose budget is an
 * eighth of the app's memory class.
 */
package com.app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存（LRU，占应用可用内存的1/8）
 * 
 * @ClassName: ImageMemoryCache
 * 
 */
public class ImageMemoryCache {
	private LruCache<String, Bitmap> lruCache;

	public ImageMemoryCache(Context context) {
		int memClass = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// 缓存大小（字节）
		int cacheSize = 1024 * 1024 * memClass / 8;
		// Example: a memory class of 64 MB gives 1024*1024*64/8 = 8388608 bytes. sizeOf reports
		// each bitmap as row bytes times height, so both the budget and the entries count bytes.
		// The least recently used entries are evicted once their total passes the budget.
		lruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * 从缓存中获取图片，没有时返回null
	 */
	public Bitmap getBitmapFromCache(String url) {
		if (url == null) {
			return null;
		}
		return lruCache.get(url);
	}

	/**
	 * 添加图片到缓存
	 */
	public void addBitmapToCache(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			lruCache.put(url, bitmap);
		}
	}
}
