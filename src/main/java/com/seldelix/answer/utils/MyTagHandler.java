/*
 * For the listed media and script tags, the opening tag leaves a zero-width Mark span at the
 * current end of the output. The matching closing tag deletes everything appended since that mark,
 * so the inner text never shows. Any other unknown tag returns at once, so its text stays.
 */
package com.seldelix.answer.utils;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import org.xml.sax.XMLReader;

/**
 * @function:Html.fromHtml不认识的标签：audio/video/embed/object/script/style中的文字不显示
 * （录音由页面的播放按钮播放），其它未知标签忽略、保留其中文字
 */
public class MyTagHandler implements Html.TagHandler {

	private static final String HIDDEN = ",audio,video,embed,object,script,style,";

	public MyTagHandler(Context context) {
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		String name = tag.toLowerCase();
		// Commas on both sides force whole-name matches, so a tag such as aud or styles is not
		// hidden.
		if (!HIDDEN.contains("," + name + ",")) {
			return;
		}
		if (opening) {
			output.setSpan(new Mark(name), output.length(), output.length(), Spanned.SPAN_MARK_MARK);
			return;
		}
		Mark[] marks = output.getSpans(0, output.length(), Mark.class);
		for (int i = marks.length - 1; i >= 0; i--) {
			if (marks[i].tag.equals(name)) {
				int start = output.getSpanStart(marks[i]);
				output.removeSpan(marks[i]);
				// A start equal to the end means nothing was appended inside the tag, so nothing
				// is deleted.
				if (start >= 0 && start < output.length()) {
					output.delete(start, output.length());
				}
				return;
			}
		}
	}

	private static class Mark {
		final String tag;

		Mark(String tag) {
			this.tag = tag;
		}
	}
}
