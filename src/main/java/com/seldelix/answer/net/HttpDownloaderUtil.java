/*
 * Downloads a file by streaming the HTTP body into a ".tmp" sibling and renaming it over the
 * target only after a complete read. Also checks whether the active network is Wi-Fi.
 */
package com.seldelix.answer.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * @function:文件下载（绝对路径）、网络类型判断
 */
public class HttpDownloaderUtil {

	/**
	 * 下载url到 dir + fileName（已存在则覆盖）
	 * @return -1 下载失败，0 下载成功
	 */
	public static int downFile(String url, String dir, String fileName) {
		// dir and fileName are joined with no separator, so dir must end with one; for example
		// "/sd/rec/" + "a.amr" gives "/sd/rec/a.amr".
		if (url == null || dir == null || fileName == null) {
			return -1;
		}
		File file = new File(dir + fileName);
		File temp = new File(dir + fileName + ".tmp");
		HttpURLConnection conn = null;
		OutputStream output = null;
		try {
			new File(dir).mkdirs();
			conn = HttpUtil.open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			InputStream input = conn.getInputStream();
			output = new FileOutputStream(temp);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.close();
			output = null;
			input.close();
			// The old file is removed first, because renameTo can fail while the target still
			// exists.
			file.delete();
			if (!temp.renameTo(file)) {
				return -1;
			}
			return 0;
		} catch (Throwable e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Always runs: after a successful rename the temp file is already gone, and otherwise
			// the partial download is removed.
			temp.delete();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 当前连接的网络是否为WIFI
	 */
	public static boolean CheckWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
