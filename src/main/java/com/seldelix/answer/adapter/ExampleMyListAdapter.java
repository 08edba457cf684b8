/*
 * Displays Classify records, each row built from the threemyexam_item layout and showing four
 * fields as text: SID, TNAME, CID and TID. Rows are recycled through a ViewHolder held in the view
 * tag. removeItem edits the caller's list and triggers a redraw.
 */
package com.seldelix.answer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldelix.answer.activity.R;
import com.seldelix.answer.entity.Classify;

import java.util.List;

public class ExampleMyListAdapter extends BaseAdapter {

	private Context context;
	List<Classify> experList;
	/**
	 * Holds the record for the row being bound and is replaced on every getView call.
	 */
	private Classify twoclasfy;

	private int state = 0;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param experList
	 */
	public ExampleMyListAdapter(Context context, List<Classify> experList) {
		this.experList = experList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return experList.size();
	}

	@Override
	public Object getItem(int position) {
		return experList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means a fresh row, whose four lookups are cached in the holder.
		// Recycled rows reuse the holder from the tag.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.threemyexam_item, null);
			holder = new ViewHolder();
			holder.Sid = (TextView) convertView.findViewById(R.id.text_three_sid);
			holder.TName = (TextView) convertView
					.findViewById(R.id.text_three_tname);
			holder.Cid = (TextView) convertView.findViewById(R.id.text_three_cid);
			holder.Tid = (TextView) convertView.findViewById(R.id.text_three_tid);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		twoclasfy = experList.get(position);
		// String.valueOf converts each value to text before setText, so numeric ids are never
		// taken as resource ids.
		holder.Sid.setText(String.valueOf(twoclasfy.getSID()));
		holder.TName.setText(String.valueOf(twoclasfy.getTNAME()));
		holder.Cid.setText(String.valueOf(twoclasfy.getCID()));
		holder.Tid.setText(String.valueOf(twoclasfy.getTID()));
		return convertView;
	}

	public static class ViewHolder {

		public TextView TName;
		public TextView Cid;
		public TextView Sid;
		public TextView Tid;

	}

	/**
	 * Removes only a non-null entry. A position outside the list throws from get before the list
	 * is touched.
	 */
	public void removeItem(int position) {
		if (experList.get(position)!=null) {
			experList.remove(position);
			this.notifyDataSetChanged();

		}
	}
}
