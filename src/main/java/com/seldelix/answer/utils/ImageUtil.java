/*
 * Decodes a local file into a Bitmap, giving null for a null path, a path that is not a regular
 * file, or any decoding error.
 */
package com.seldelix.answer.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * @function:读取本地图片
 */
public class ImageUtil {

	/**
	 * 解码本地图片文件，文件不存在或不是图片返回null
	 */
	public static Bitmap getBitimg(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(path);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}
}
