/*
 * Returns a bitmap for a URL from a memory cache, then a file cache, and otherwise downloads it on
 * a new thread. A cache hit is returned at once, and a file hit is also copied into memory. A miss
 * returns null; the downloaded bitmap is later saved to both caches and delivered through
 * ImageCallback2.
 */
package com.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

public class AsyncImageLoader2{
	// 内存缓存
	private ImageMemoryCache memoryCache;
	// 文件缓存
	private ImageFileCache fileCache;
	
	public AsyncImageLoader2(Context context){
		fileCache = new ImageFileCache();
		memoryCache = new ImageMemoryCache(context);
	}

    /**
     * 获取图片：依次从内存缓存、文件缓存、网络获取
     */
    public Bitmap getBitmap(final String url, final ImageCallback2 imageCallback) {
        Bitmap result;
        // 从内存缓存中获取图片
        result = memoryCache.getBitmapFromCache(url);
        // Callers must treat null as "wait for the callback"; a failed download never calls back,
        // and each miss starts its own thread.
        if (result == null) {
            // 文件缓存中获取
            result = fileCache.getImage(url);
            if (result == null) {
                // 从网络获取
                new Thread(){
                	Bitmap downloadedBitmap = null;
                	
                	// Built as a field initializer, so it runs on the thread calling getBitmap and
                	// binds to that thread's Looper. The callback therefore runs there, and that
                	// thread must have a Looper, normally the UI thread.
                	final Handler handler = new Handler(){
                		public void handleMessage (Message msg){
                			imageCallback.imageLoaded((Bitmap) msg.obj, url);
                		}
                	};
                	
                	public void run() {
                		downloadedBitmap = ImageGetFromHttp.downloadBitmap(url);
                		if (downloadedBitmap != null) {
	                        // Both caches are filled before the message is posted, so a request
	                        // made after the callback finds the bitmap in memory.
	                        fileCache.saveBitmap(downloadedBitmap, url);
	                        memoryCache.addBitmapToCache(url, downloadedBitmap);
	                		Message message = handler.obtainMessage(0 , downloadedBitmap);
	                		handler.sendMessage(message); 
                		}
                	}
                }.start();
            } else {
                // 添加到内存缓存
                memoryCache.addBitmapToCache(url, result);
            }
        }
        return result;
    }

    /**
     * 对外界开放的回调接口
     */
    public interface ImageCallback2 {
        // 注意 此方法是用来设置目标对象的图像资源
        public void imageLoaded(Bitmap imageDrawable, String imageUrl);
    }
}
