/*
 * Turns a list of Index entries into rows showing a title, date, answer count and price. getView
 * reuses a recycled row when one is passed in, taking its TextViews from the ViewHolder stored in
 * the tag. It inflates a new row only when there is none to reuse. removeItem edits the caller's
 * list in place and calls notifyDataSetChanged so the list redraws.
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

public class MyPuizAdapter extends BaseAdapter {

	/**
	 * Held by reference, so the list given to the constructor and this field are the same object.
	 */
	List<Index> indexsList;

	private Context context;
    private Index index;
	public MyPuizAdapter(Context context,List<Index> experlist){
		this.context = context;
		indexsList = experlist;
	}
	@Override
	public int getCount() {
		
		return indexsList.size();
	}
	@Override
	public Object getItem(int position) {
		return indexsList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
	
		// A row the list hands back already carries its holder, so the view lookups run only once
		// per inflated row.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mypuiz_item,null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.mypuiz_title);
			holder.addDate = (TextView) convertView.findViewById(R.id.answer_date);
			holder.Answercounts = (TextView) convertView.findViewById(R.id.answer_count);
			holder.pricae  = (TextView) convertView.findViewById(R.id.money_value);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The index field is overwritten on each call, so it only holds the item bound most
		// recently.
		index = indexsList.get(position);
		holder.title.setText(index.getTitle());
		holder.addDate.setText(index.getAddDate());
		holder.Answercounts.setText(String.valueOf(index.getAnswercounts()));
		// Both numbers go through String.valueOf so setText does not treat them as resource ids.
		holder.pricae.setText(String.valueOf(index.getPrice()));
		return convertView;
	}
	public	static	class	ViewHolder	{
		public	TextView	title;
		public	TextView	addDate;
		public	TextView	Answercounts;
		public	TextView	pricae;
	}
	public void removeItem(int position) {  //刪除集合中某個元素  
	    // A position out of range throws; a null entry is kept and no notify is sent.
	    if (indexsList.get(position) != null) {  
	    	indexsList.remove(position);  
	    	notifyDataSetChanged();  
	    }  
	}  
}
