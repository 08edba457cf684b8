/*
 * Renders Ranklist items as question rows: the poster's name, the question title after a green
 * question marker, the date and a rounded avatar loaded through ImageLoaders. The adapter builds
 * its own ImageLoaders and exposes it through getImageLoader. setFlagBusy records a flag that
 * getView checks before each avatar load. removeItem edits the caller's list in place and
 * refreshes the list.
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
import com.seldelix.answer.entity.Ranklist;
import com.seldelix.answer.utils.ImageLoaders;
import com.seldelix.answer.views.RoundAngleImageView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RanklistsAdapter<T> extends BaseAdapter {
	private  List<Ranklist> indexs;
	private Context mContext;
	private boolean mBusy = false;
	private ImageLoaders  mImageLoader;
	/**
	 * One image loader is built per adapter and shared by every row it binds.
	 */
	public RanklistsAdapter(Context mContext, List<Ranklist> indexs) {
		this.mContext = mContext;
		this.indexs = indexs;
		mImageLoader = new ImageLoaders(mContext);
	}
	
	public ImageLoaders getImageLoader(){
		return mImageLoader;
	}
	
	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}
	
	@Override
	public int getCount() {
		return indexs.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Ranklist index;
		index = indexs.get(position);
	     // A fresh row and ViewHolder are made on each call, and the holder is not stored as the
	     // view's tag.
	     View view =LayoutInflater.from(mContext).inflate(R.layout.question_listview_item, null);
         ViewHolder holder = new ViewHolder();
         holder.question_title = (TextView) view.findViewById(R.id.question_title);
		 holder.question_time = (TextView) view.findViewById(R.id.question_time);
		 holder.question_username = (TextView) view.findViewById(R.id.question_username);
		 holder.UserPhoto = (RoundAngleImageView) view.findViewById(R.id.userphoto);
		
	    // The username must be non-null. The literal "anonymity" is replaced with a fixed guest
	    // label.
	    if (index.getUsername().equals("anonymity")) {
	    	holder.question_username.setText("游客");
		}else{
			holder.question_username.setText(index.getUsername());
		}		
	        // The pattern is the same literal as the prefix, so it always matches at 0..2. For
	        // title "abc" the text is "问：abc" and its first two characters turn green. Any later
	        // "问：" inside the title is colored too.
	        SpannableString ss = new SpannableString("问："+index.getTitle().toString());  
            Pattern p = Pattern.compile("问：");  
            Matcher m = p.matcher(ss);  
            while (m.find()) {  
                int start = m.start();  
                int end = m.end();  
                ss.setSpan(new ForegroundColorSpan(Color.rgb(57, 137, 47)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
            } 
		holder.question_title.setText(ss);
		holder.question_time.setText(index.getAddDate());
		 if (!mBusy) {
			mImageLoader.DisplayImage(index.getUserphoto(),holder.UserPhoto, false);
		} else {
			mImageLoader.DisplayImage(index.getUserphoto(),holder.UserPhoto, false);
		}

		return view;
	}
	/**
	 * An out-of-range position throws from get before anything changes. A removal shifts later
	 * items down by one, and notifyDataSetChanged redraws the list.
	 */
	public void removeItem(int position){
		if(indexs.get(position)!=null){
			indexs.remove(position);
			this.notifyDataSetChanged();
		}	
		
		
	}
	public static class ViewHolder {
		 public TextView question_title;
		 public TextView question_time;
		 public TextView question_username;
		 public RoundAngleImageView UserPhoto;
		}
}
