/*
 * Issues HTTP GET requests and returns the body as text, or null on any failure. open encodes the
 * URL and sets timeouts, and get reads the whole body in the given charset. runAndWait lets
 * blocking calls be made from the UI thread by moving the work to a new thread and joining it.
 * encodeParam is for query values, and encodeUrl is for whole URLs.
 */
package com.seldelix.answer.net;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * @function:GET请求，返回网页内容（失败返回null）
 */
public class HttpUtil {

	/**
	 * In milliseconds: 10 s to connect, 20 s between reads.
	 */
	static final int CONNECT_TIMEOUT = 10000;
	static final int READ_TIMEOUT = 20000;
	private static final String HEX = "0123456789ABCDEF";

	/**
	 * 同步GET，可在任意线程调用（请求在子线程中完成）
	 */
	public String getHtml(final String url, final String charset) {
		return runAndWait(new Callable<String>() {
			@Override
			public String call() {
				return get(url, charset);
			}
		});
	}

	/**
	 * 在子线程中执行task并等待其结果，可在任意线程（包括UI线程）调用；出错时返回null
	 */
	public static <T> T runAndWait(final Callable<T> task) {
		// The list carries the worker's value back, and join makes the add visible to this thread
		// before it reads the list.
		final List<T> result = new ArrayList<T>();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					result.add(task.call());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			// On interrupt the worker keeps running, but its result is dropped.
			return null;
		}
		return result.isEmpty() ? null : result.get(0);
	}

	/**
	 * 在调用者的线程中GET，结果以Message{what, obj}发给handler
	 */
	public void getHtmlByThread(String url, String charset, Handler handler, int what) {
		// Blocks the calling thread, and the message is sent even when html is null, so handlers
		// must check obj.
		String html = get(url, charset);
		Message msg = Message.obtain(handler, what, html);
		handler.sendMessage(msg);
	}

	private static String get(String url, String charset) {
		if (url == null) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return new String(out.toByteArray(), charset == null ? "UTF-8" : charset);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setRequestMethod("GET");
		return conn;
	}

	/**
	 * 把查询参数的值按UTF-8编码（& = + # 等也转成%XX）；null按"null"发送
	 */
	public static String encodeParam(String value) {
		try {
			// Example: "a b&c" becomes "a+b%26c"; a space turns into + as URLEncoder does.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 把URL中不能直接出现的字符（中文、空格等）转成UTF-8的%XX，已编码的%XX和URL结构不变
	 */
	static String encodeUrl(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		int n = url.length();
		for (int i = 0; i < n; i++) {
			char c = url.charAt(i);
			// A % not followed by two hex digits falls through to the last branch and becomes %25.
			if (c == '%' && i + 2 < n && HEX.indexOf(Character.toUpperCase(url.charAt(i + 1))) >= 0
					&& HEX.indexOf(Character.toUpperCase(url.charAt(i + 2))) >= 0) {
				sb.append(c);
			} else if (c > 0x20 && c < 0x7f && "%\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append(c);
			} else {
				int end = i + 1;
				// A surrogate pair is encoded as one code point, giving four %XX groups, and i
				// then skips past both chars.
				if (Character.isHighSurrogate(c) && end < n && Character.isLowSurrogate(url.charAt(end))) {
					end++;
				}
				for (byte b : url.substring(i, end).getBytes("UTF-8")) {
					// Masking with 0xf drops the sign extension of negative bytes, so byte 0xE4
					// gives "E" then "4".
					sb.append('%').append(HEX.charAt((b >> 4) & 0xf)).append(HEX.charAt(b & 0xf));
				}
				i = end - 1;
			}
		}
		return sb.toString();
	}
}
