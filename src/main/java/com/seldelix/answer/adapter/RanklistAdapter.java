/*
 * Binds a list of Ranklist entries to rows of the answer_ranklist layout for a ListView. Each row
 * shows the title, the price with its fee type, the answer count and a two-level category label.
 * The caller's list is stored, not copied, so getCount follows its current size.
 */
package com.seldelix.answer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldelix.answer.activity.R;
import com.seldelix.answer.entity.Ranklist;

import java.util.List;

public class RanklistAdapter extends BaseAdapter {

	private Context mContext;
	private List<Ranklist> ranklists;
	public RanklistAdapter(Context mContext, List<Ranklist> ranklists) {
		super();
		this.mContext = mContext;
		this.ranklists = ranklists;

	}

	@Override
	public int getCount() {
		return ranklists.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Each call inflates a new row and looks up its four text views, ignoring convertView, so
		// every value below is written fresh.
		Ranklist ranklist;
		ranklist =ranklists.get(pos);
	     View view =LayoutInflater.from(mContext).inflate(R.layout.answer_ranklist, null);
	     TextView  ranklist_title = (TextView) view.findViewById(R.id.ranklist_title);
	     
		 TextView  ranklist_price = (TextView) view.findViewById(R.id.ranklist_price);

		 TextView  purchase_count = (TextView) view.findViewById(R.id.purchase_count);
		 TextView  ranklist_classify = (TextView) view.findViewById(R.id.ranklist_classify);
		 
	     ranklist_title.setText(ranklist.getTitle().toString());
	     // Price and fee type are joined by one space, so price 5 and fee type X show as "5 X".
	     // Because toString() is called on each getter, none of these fields may be null.
	     ranklist_price.setText(ranklist.getPrice().toString()+" "+ranklist.getFeetype().toString());
	     purchase_count.setText(ranklist.getAnswercounts().toString());
	     // Category and subcategory names are joined with a slash, so A and B show as "A/B".
	     ranklist_classify.setText(ranklist.getCName().toString()+"/"+ranklist.getSCName().toString());
	
		return view;
	}

}
