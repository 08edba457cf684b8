/*
 * Lists search results and colors every occurrence of each row's keyword red in its title. Rows
 * reuse the recycled view when one is given.
 */
package com.seldelix.answer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldelix.answer.activity.R;
import com.seldelix.answer.entity.Search;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Search result rows: each shows the title with the searched keyword (getBiaoji) in red.
 */
public class SearchAapter extends BaseAdapter {

	private Context mContext;
	private List<Search> search;

	public SearchAapter(Context mContext, List<Search> search) {
		super();
		this.mContext = mContext;
		this.search = search;
	}

	@Override
	public int getCount() {
		return search.size();
	}

	@Override
	public Object getItem(int position) {
		return search.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids shift if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Search item = search.get(position);
		if (convertView == null) {
			// Inflated without a parent. A reused row gets its spans rebuilt, because a fresh
			// SpannableString is made on every call.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_list, null);
		}
		TextView search_title = (TextView) convertView.findViewById(R.id.search_title);
		SpannableString ss = new SpannableString(item.getTitle());
		// 关键字按原文匹配,不当作正则
		Matcher m = Pattern.compile(Pattern.quote(item.getBiaoji())).matcher(ss);
		// Example: the title "abcab" with keyword "ab" gets red spans over 0–2 and 3–5. find
		// resumes after each match, so matches never overlap.
		while (m.find()) {
			ss.setSpan(new ForegroundColorSpan(Color.RED), m.start(), m.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		search_title.setText(ss);
		return convertView;
	}
}
