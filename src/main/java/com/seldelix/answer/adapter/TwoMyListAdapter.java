/*
 * Adapts a list of Classify items to rows of the twomyexam_item layout, showing two ids, a name
 * and a count for each. getView inflates a new row on every call and sets a ViewHolder as its tag,
 * which this adapter never reads back. removeItem deletes from the caller's list in place.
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

public class TwoMyListAdapter extends BaseAdapter {

	List<Classify> experList;
	private Context context;
	private int state = 0;
	private Classify twoclasfy;

	public TwoMyListAdapter(Context context, List<Classify> experList) {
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
	     View view =LayoutInflater.from(context).inflate(R.layout.twomyexam_item, null);
	     ViewHolder holder = new ViewHolder();
	     holder.Sid = (TextView) view.findViewById(R.id.text_two_sid);
	     holder.SName = (TextView) view.findViewById(R.id.text_two_sname);
	     holder.Cid = (TextView) view.findViewById(R.id.text_two_cid);
	     holder.Count = (TextView) view.findViewById(R.id.text_two_counts);
	     view.setTag(holder);
		 // twoclasfy is overwritten on every call and keeps the last item bound. Its value is used
		 // only within this call.
		 twoclasfy = experList.get(position);
		 holder.Sid.setText(String.valueOf(twoclasfy.getSID()));
		 holder.SName.setText(String.valueOf(twoclasfy.getSNAME()));
		 holder.Cid.setText(String.valueOf(twoclasfy.getCID()));
		 holder.Count.setText(String.valueOf(twoclasfy.getTCIDCOUNT()));
		return view;

	}
	public static class ViewHolder {
		 public TextView Sid;
		 public TextView SName;
		 public TextView Cid;
		 public TextView Count;
		}
	/**
	 * get throws on an out-of-range position before the list changes. A null entry is left in
	 * place and nothing is redrawn.
	 */
	public void removeItem(int position) {
		if (experList.get(position) != null) {
			experList.remove(position);
			notifyDataSetChanged();
		}
	}
}
