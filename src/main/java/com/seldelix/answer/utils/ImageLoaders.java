/*
 * Forwards to an ImageLoader for list rows; with isBusy true only bitmaps already in the shared
 * static cache are shown and no download starts.
 */
package com.seldelix.answer.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * @function:列表用的异步图片加载（与ImageLoader共用内存缓存）
 */
public class ImageLoaders {

	private ImageLoader imageLoader;

	public ImageLoaders(Context context) {
		imageLoader = new ImageLoader(context);
	}

	/**
	 * @param isBusy 列表正在滑动时为true：只显示已缓存的图片
	 */
	public void DisplayImage(String url, ImageView imageView, boolean isBusy) {
		imageLoader.display(url, imageView, isBusy);
	}
}
