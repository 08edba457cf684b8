/*
 * Turns a list of Classify entries into rows showing each entry's name and numeric id. getView
 * inflates a new row and a new holder on every call and never reuses convertView. The constructors
 * differ in whether they take a state value, and one takes a click listener where the others take
 * a context.
 */
package com.seldelix.answer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldelix.answer.activity.R;
import com.seldelix.answer.entity.Classify;

import java.util.List;

public class MyListAdapter extends BaseAdapter {
	/**
	 * Stays 0 when the two-argument constructor is used.
	 */
	private int state = 0;
	List<Classify> clafyList;

	private Context context;
	private Classify clafy;

	public MyListAdapter(Context context, List<Classify> experlist) {
		this.context = context;
		clafyList = experlist;
	}

	public MyListAdapter(Context context1, List<Classify> listExper, int state) {
		this.context = context1;
		clafyList = listExper;
		this.state = state;
	}

	public int getCount() {

		return clafyList.size();
	}

	public Object getItem(int position) {
		return clafyList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// The inflater comes from the parent's context, not the context field, so building rows
		// does not depend on which constructor set that field.
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.myexam_item, null);
		ViewHolder holder = new ViewHolder();
		holder.CName = (TextView) view.findViewById(R.id.text_myExam_Tname);
		holder.Cid = (TextView) view.findViewById(R.id.text_myExam_cid);
		view.setTag(holder);
		clafy = clafyList.get(position);
		// The id is passed through String.valueOf so setText shows the number instead of looking
		// it up as a resource id.
		holder.Cid.setText(String.valueOf(clafy.getCID()));
		holder.CName.setText(clafy.getCName());

		return view;
	}

	public static class ViewHolder {
		public TextView CName;
		public TextView Cid;

	}

	public void removeItem(int position) { // 刪除集合中某個元素
		// A position out of range throws; a null element is kept and no notify is sent.
		if (clafyList.get(position) != null) {
			clafyList.remove(position);
			notifyDataSetChanged();
		}
	}
	/**
	 * The listener argument is not stored; only the list and the state value are kept.
	 */
	public MyListAdapter(AdapterView.OnItemClickListener onItemClickListener,
			List<Classify> listExper, int state2) {
		this.context = context;
		this.clafyList = listExper;
		this.state = state2;
	}
}
