package com.seldelix.answer.net;

import com.seldelix.answer.utils.FileUtils;

import java.io.File;

/**
 * @function:下载文件到SD卡（录音等）
 */
public class HttpDownloader {

	/**
	 * 下载url到 SD卡/dir/fileName，可在UI线程调用（下载在子线程中完成）
	 * @return -1 下载失败，0 下载成功，1 文件已存在
	 */
	public int downfile(final String url, String dir, final String fileName) {
		try {
			final String path = FileUtils.getSDPATH() + dir;
			if (new File(path + fileName).exists()) {
				return 1;
			}
			final int[] result = { -1 };
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					result[0] = HttpDownloaderUtil.downFile(url, path, fileName);
				}
			});
			thread.start();
			thread.join();
			return result[0];
		} catch (Throwable e) {
			e.printStackTrace();
			return -1;
		}
	}
}
