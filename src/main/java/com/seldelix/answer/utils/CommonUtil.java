/*
 * Picks a base directory for files: the external storage root when its state reads as mounted,
 * otherwise a data path under the system data directory, each ending in a slash.
 */
package com.seldelix.answer.utils;

import android.os.Environment;

/**
 * @function:存储卡工具
 */
public class CommonUtil {

	/**
	 * 是否有存储卡
	 */
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 根目录（有存储卡时为存储卡根目录，否则为/data/data/），以"/"结尾
	 */
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		}
		return Environment.getDataDirectory().getAbsolutePath() + "/data/";
	}
}
