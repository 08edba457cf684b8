/*
 * Downloads a URL into a directory under the SD card path. It skips the network when the target
 * file already exists, and it blocks the caller until a worker thread finishes.
 */
package com.seldelix.answer.net;

import com.seldelix.answer.utils.FileUtils;

import java.io.File;
import java.util.concurrent.Callable;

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
			Integer result = HttpUtil.runAndWait(new Callable<Integer>() {
				@Override
				public Integer call() {
					return HttpDownloaderUtil.downFile(url, path, fileName);
				}
			});
			// A null result means the worker threw or the wait was interrupted.
			return result == null ? -1 : result;
		} catch (Throwable e) {
			e.printStackTrace();
			return -1;
		}
	}
}
