/*
 * Binds a list of AccountInfo records to rows built from the specialist_list layout. Each row
 * shows a name, a solved count, a rank, a photo and an acceptance rate. getView reuses recycled
 * rows by caching their child views in a ViewHolder stored as the view tag, and loads every photo
 * through one shared ImageLoader. The list given to the constructor is kept by reference, so
 * removeItem changes the caller's list and then asks the attached view to redraw.
 */
package com.seldelix.answer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldelix.answer.activity.R;
import com.seldelix.answer.entity.AccountInfo;
import com.seldelix.answer.utils.ImageLoader;

import java.util.List;

public class AccountMyListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * This is the caller's list itself, not a copy, and getCount and getView read it again on
	 * every call.
	 */
	List<AccountInfo> accinfo;
	/**
	 * Holds the record for the row being bound and is overwritten by each getView call.
	 */
	private AccountInfo accfy;

	public ImageLoader imageLoader;

	public AccountMyListAdapter(Context context, List<AccountInfo> experlist) {
		this.context = context;
		accinfo = experlist;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return accinfo.size();
	}

	@Override
	public Object getItem(int position) {

		return accinfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row, so a new row is inflated and its
		// child lookups are done once. Otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.specialist_list, null);
			holder = new ViewHolder();
			holder.realname = (TextView) convertView.findViewById(R.id.specialist_name);
			holder.FinshPoint = (TextView) convertView.findViewById(R.id.specialist_finshpoint);
			holder.zjRank = (TextView) convertView.findViewById(R.id.specialist_zjrank);
			holder.UserPhoto = (ImageView) convertView.findViewById(R.id.image_spcialist);
			holder.percentage = (TextView) convertView
					.findViewById(R.id.specialist_percentage);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// Every view in the holder is set on each call, new or recycled, so no text or image
		// request from an earlier position stays on a reused row.
		accfy = accinfo.get(position);

		holder.realname.setText("用户名:" + accfy.getRealname());
		holder.FinshPoint.setText("以解决问题:" + String.valueOf(accfy.getFinshPoint()));
		holder.zjRank.setText(accfy.getZjRank());
		imageLoader.DisplayImage(accfy.getUserPhoto(), holder.UserPhoto);
		holder.percentage.setText("采纳率:" + accfy.getBilv());
		return convertView;
	}

	public static class ViewHolder {

		public TextView FinshPoint;
		public TextView zjRank;
		public ImageView UserPhoto;
		public TextView realname;
		public TextView percentage;
	}

	public void removeItem(int position) {
		// get throws IndexOutOfBoundsException for a position outside the list, and a null entry
		// is left in place without a redraw.
		if (accinfo.get(position)!=null) {
			accinfo.remove(position);
			this.notifyDataSetChanged();

		}
	}
}
