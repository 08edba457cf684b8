/*
 * Wraps one private SharedPreferences file of strings: a load returns null for an absent key, and
 * both save and remove write synchronously with commit, a null value removing the key.
 */
package com.seldelix.answer.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @function:SharedPreferences存取（用户名、密码等）
 */
public class SharePreferenceUtil {

	private SharedPreferences sp;

	public SharePreferenceUtil(Context context, String fileName) {
		sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/**
	 * 读取，没有该项返回null
	 */
	public String loadStringSharedPreference(String key) {
		return sp.getString(key, null);
	}

	/**
	 * 保存，value为null时删除该项
	 */
	public void saveSharedPreferences(String key, String value) {
		SharedPreferences.Editor editor = sp.edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		editor.commit();
	}

	public void removeKey(String key) {
		sp.edit().remove(key).commit();
	}
}
