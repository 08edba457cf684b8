/*
 * Turns a list of MyAnswer entries into list rows, each showing a title, an answer date and an
 * answer count. When the list passes in a recycled row, getView reads that row's cached TextViews
 * from its tag. It inflates a new row only when no recycled row is given. removeItem changes the
 * same list the caller passed in, then notifies observers so the list redraws.
 */
package com.seldelix.answer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldelix.answer.activity.R;
import com.seldelix.answer.entity.MyAnswer;

import java.util.List;

public class MyAnswerAdapter extends BaseAdapter {

	/**
	 * This is the caller's list, kept by reference, so changes made on either side show here after
	 * the next notify.
	 */
	List<MyAnswer> indexsList;

	private Context context;
	private MyAnswer index;

	public MyAnswerAdapter(Context context, List<MyAnswer> experlist) {
		this.context = context;
		indexsList = experlist;
	}

	public int getCount() {

		return indexsList.size();
	}

	public Object getItem(int position) {
		return indexsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.myanster_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.myanswer_title);
			holder.addDate = (TextView) convertView
					.findViewById(R.id.myanswer_date);
			holder.Answercounts = (TextView) convertView
					.findViewById(R.id.myanswer_count);
			
			
			
			// Storing the holder as the row's tag lets a recycled row skip the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Values are bound on every call, whether the row is new or recycled, so a reused row
		// never keeps the previous item's text.
		index = indexsList.get(position);
		holder.title.setText(index.getTitle());
		holder.addDate.setText(index.getAnsAddDate());
		// The count is turned into a String because setText with an int would be treated as a
		// resource id.
		holder.Answercounts.setText(String.valueOf(index.getAnswercounts()));

		return convertView;
	}

	public static class ViewHolder {
		public TextView title;
		public TextView addDate;
		public TextView Answercounts;

	}

	public void removeItem(int position) { // 刪除集合中某个元素
		// Throws IndexOutOfBoundsException for a position outside the list; a null element is left
		// in place and no notify is sent.
		if (indexsList.get(position) != null) {
			indexsList.remove(position);
			notifyDataSetChanged();
		}
	}
}
