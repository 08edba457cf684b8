/*
 * Loads network images into ImageViews through one static LruCache and a three-thread pool.
 * display records the view's latest URL, then shows a cached bitmap at once or the default image.
 * On a cache miss it downloads through loadBitmap on the pool and posts the bitmap to the main
 * thread. loadBitmap checks the cache, fetches through HttpUtil.open, decodes and caches.
 */
package com.seldelix.answer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.seldelix.answer.activity.R;
import com.seldelix.answer.net.HttpUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @function:异步加载网络图片，内存缓存；同一个ImageView以最后一次请求为准
 */
public class ImageLoader {

	/**
	 * Capacity is counted in bytes, because sizeOf returns row bytes times height; the limit is an
	 * eighth of the heap capped at 8 MiB, e.g. a 32 MiB heap gives 4 MiB.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, 8 * 1024 * 1024)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	/**
	 * Package-private so MyImageGetter can queue its downloads on the same three workers.
	 */
	static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Weak keys keep the map from holding on to views that are gone.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, ImageView imageView) {
		display(url, imageView, false);
	}

	// cacheOnly：只显示内存缓存中的图片，不下载
	void display(final String url, final ImageView imageView, boolean cacheOnly) {
		// Even a null or empty URL overwrites the view's previous entry, so a download still
		// running for an older URL is dropped when it finishes.
		imageViews.put(imageView, url == null ? "" : url);
		Bitmap bitmap = url == null || url.length() == 0 ? null : memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.default_face);
		if (url == null || url.length() == 0 || cacheOnly) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = loadBitmap(url);
				if (bmp == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Compares against the view's current entry on the main thread; a stale
						// result is not shown but stays in the cache.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	/**
	 * 下载并解码图片（先查内存缓存），失败返回null；须在子线程调用
	 */
	static Bitmap loadBitmap(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		// Called on worker threads; returns null for a non-200 status, undecodable data or any
		// Throwable, and disconnects whenever a connection was opened.
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		HttpURLConnection conn = null;
		try {
			conn = HttpUtil.open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap != null) {
				memoryCache.put(url, bitmap);
			}
			return bitmap;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
