/*
 * Shows a list of Index entries, and each row built from the allanswer_item layout displays an ask
 * id and a title. Rows are recycled through a ViewHolder kept in the view tag. removeItem edits
 * the caller's list in place before signalling a redraw.
 */
package com.seldelix.answer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldelix.answer.activity.R;
import com.seldelix.answer.entity.Index;

import java.util.List;

public class AllAnswerMyListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, so removals made here are also visible to whoever passed the list in.
	 */
	List<Index> indexList;
	private Index index;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param experlist
	 */
	public AllAnswerMyListAdapter(Context context, List<Index> experlist) {
		this.context = context;
		this.indexList = experlist;
	}

	@Override
	public int getCount() {
		return indexList.size();
	}

	@Override
	public Object getItem(int position) {
		return indexList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null){

			convertView = LayoutInflater.from(context).inflate(
					R.layout.allanswer_item, null);
			holder = new ViewHolder();
			holder.Title = (TextView) convertView
					.findViewById(R.id.text_all_sname);
			// Child views are looked up only when a row is first inflated. Recycled rows get them
			// back from the tag.
			holder.Askid = (TextView) convertView.findViewById(R.id.text_all_cid);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
			index = indexList.get(position);
			// String.valueOf turns the id into text first, because an int passed straight to
			// setText would be treated as a string resource id.
			holder.Askid.setText(String.valueOf(index.getAskid()));
			holder.Title.setText(index.getTitle());
		return convertView;
	}

	public static class ViewHolder {

		public TextView Askid;
		public TextView Title;

	}

	/**
	 * The entry is removed only when it is non-null, and an out-of-range position throws from get
	 * before anything changes.
	 */
	public void removeItem(int position) {
		if (indexList.get(position)!=null) {
			indexList.remove(position);
			this.notifyDataSetChanged();

		}
	}

}
