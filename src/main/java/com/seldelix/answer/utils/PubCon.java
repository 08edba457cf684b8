/*
 * Holds static references to shared layout views, plus helpers for HTML content. Regexes extract
 * audio and image URLs, and other helpers strip tags and take a URL's file name. returnBitMap
 * fetches an image synchronously by running ImageLoader.loadBitmap through HttpUtil.runAndWait.
 */
package com.seldelix.answer.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.seldelix.answer.net.HttpUtil;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @function:公共控件与工具方法
 */
public class PubCon {

	// 分类页左右滑动提示
	public static ImageView leftrightImg;
	// 我的提问：加载进度、未登录提示
	public static LinearLayout puizloutProgBar;
	public static LinearLayout puizloutshuju;
	// 我的回答：加载进度、未登录提示
	public static LinearLayout myanswerloutProgBar;
	public static LinearLayout myanswershuju;
	// 我的：未登录面板、用户信息面板
	public static LinearLayout unlogin;
	public static RelativeLayout userinfo;

	// 属性值：双引号、单引号或不带引号
	private static final String VALUE = "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))";
	/**
	 * Exactly one of groups 1 to 3 captures, for double-quoted, single-quoted or bare values; LINK
	 * finds href or src anywhere, in any tag.
	 */
	private static final Pattern LINK = Pattern.compile("\\b(?:href|src)" + VALUE, Pattern.CASE_INSENSITIVE);
	/**
	 * The src must sit inside an img tag; the lazy match stops at the first src in that tag.
	 */
	private static final Pattern IMG = Pattern.compile("<img\\b[^>]*?\\bsrc" + VALUE, Pattern.CASE_INSENSITIVE);

	/**
	 * 取URL路径的最后一段作为文件名
	 */
	public static String getStrName(String url) {
		if (url == null) {
			return null;
		}
		// Query and fragment are cut before the last segment is taken, e.g. a/b/c.mp3?x=1#t gives
		// c.mp3, and a URL ending in a slash gives an empty string.
		int end = url.length();
		int q = url.indexOf('?');
		if (q >= 0) {
			end = q;
		}
		int h = url.indexOf('#');
		if (h >= 0 && h < end) {
			end = h;
		}
		String path = url.substring(0, end);
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * 取内容中的录音地址：第一个路径以.mp3/.amr/.wav结尾的href或src属性值，没有返回null
	 */
	public static String getRecrod(String html) {
		if (html == null) {
			return null;
		}
		Matcher m = LINK.matcher(html);
		while (m.find()) {
			String url = value(m);
			// The extension is tested on the path name only, so a query such as ?f=x.mp3 does not
			// count.
			String name = getStrName(url).toLowerCase();
			if (name.endsWith(".mp3") || name.endsWith(".amr") || name.endsWith(".wav")) {
				return url;
			}
		}
		return null;
	}

	/**
	 * 取内容中第一张图片的地址（<img src>），没有返回null
	 */
	public static String getImageUrl(String html) {
		if (html == null) {
			return null;
		}
		Matcher m = IMG.matcher(html);
		return m.find() ? value(m) : null;
	}

	private static String value(Matcher m) {
		String v = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
		// Only the &amp; entity is decoded, turning an escaped ampersand in an attribute back into
		// a plain one.
		return v.trim().replace("&amp;", "&");
	}

	/**
	 * 下载网络图片，可在UI线程调用（下载在子线程中完成），失败返回null
	 */
	public static Bitmap returnBitMap(final String url) {
		return HttpUtil.runAndWait(new Callable<Bitmap>() {
			@Override
			public Bitmap call() {
				return ImageLoader.loadBitmap(url);
			}
		});
	}

	/**
	 * 去掉所有html标签
	 */
	public static String delHTMLTag(String html) {
		if (html == null) {
			return "";
		}
		// Null gives an empty string; each run from a '<' to the next '>' is removed and the text
		// between tags is kept.
		return html.replaceAll("<[^>]*>", "");
	}

	/**
	 * 用户数据（头像）保存目录
	 */
	public static String getUserDataDownloadPath() {
		return FileUtils.getSDPATH() + "SxbAnswer/user/";
	}
}
