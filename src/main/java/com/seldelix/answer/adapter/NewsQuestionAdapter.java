/*
 * Turns a list of Index questions into rows showing the asker's name, a title with a coloured
 * prefix, the time, and the asker's photo loaded through ImageLoaders. Each getView call inflates
 * a new row and ignores convertView. setFlagBusy sets a flag that getView reads, but both branches
 * call DisplayImage with the same arguments, so the flag does not change what is shown. removeItem
 * changes the caller's list and notifies observers.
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
import com.seldelix.answer.entity.Index;
import com.seldelix.answer.utils.ImageLoaders;
import com.seldelix.answer.views.RoundAngleImageView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsQuestionAdapter<T> extends BaseAdapter {

	private boolean mBusy = false;
	private ImageLoaders mImageLoader;
	private Context mContext;
	private List<Index> indexs;
	public NewsQuestionAdapter(Context context,List<Index> indexs) {
		mContext = context;
		this.indexs = indexs;
		// A single loader is created per adapter and used by every row it builds.
		mImageLoader = new ImageLoaders(context);
	}
	/**
	 * Exposes the loader created in the constructor so callers can reach the same instance the
	 * rows use.
	 */
	public ImageLoaders getImageLoader() {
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
	
		// Returns the position boxed as an Integer, not the Index element.
		return position;
	}
	@Override
	public long getItemId(int position) {
	
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Index other = indexs.get(position);
		View view = null;
		view = LayoutInflater.from(mContext).inflate(R.layout.question_listview_item,null);
		ViewHolder holder = new ViewHolder();
		holder.question_title = (TextView) view.findViewById(R.id.question_title);
		holder.question_time = (TextView) view.findViewById(R.id.question_time);
		holder.question_username = (TextView) view.findViewById(R.id.question_username);
		holder.UserPhoto = (RoundAngleImageView) view.findViewById(R.id.userphoto);
		// A user named "anonymity" is shown with a guest label instead of the stored name.
		if(other.getUsername().equals("anonymity")){
			holder.question_username.setText("游客");
		}else {
			holder.question_username.setText(other.getUsername());
		}
		// The prefix is added to the front of the title, and then the pattern searches the
		// combined string. Every match is coloured, including matches inside the title itself: for
		// a title "A问：B", two spans are added, one at 0–2 and one at 3–5.
		SpannableString	ss	=	new SpannableString("问："	+	other.getTitle().toString());
		Pattern	p	=	Pattern.compile("问：");
		Matcher	m	=	p.matcher(ss);
		while	(m.find())	{
				int start = m.start();
				int end = m.end();
				// With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge of a span is not
				// coloured.
				ss.setSpan(new ForegroundColorSpan(Color.rgb(0x39, 0x89,0x2f)),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		holder.question_title.setText(ss);
		
		holder.question_time.setText(other.getAddDate());
		// Both branches make the same call, so the value of mBusy has no effect on the photo.
		if (!mBusy){
		mImageLoader.DisplayImage(other.getUserphoto(), holder.UserPhoto,false);
	}else{
		mImageLoader.DisplayImage(other.getUserphoto(), holder.UserPhoto,false);
	}
		
		return view;
	}
	public	static	class	ViewHolder	{
		public RoundAngleImageView UserPhoto;
		public	TextView	question_title;
		public	TextView	question_time;
		public	TextView	question_username;
	}
	public void removeItem(int position) {  //刪除集合中某個元素  
	    // A position out of range throws; a null entry is kept without a notify.
	    if (indexs.get(position) != null) {  
	    	indexs.remove(position);  
	    	notifyDataSetChanged();  
	    }  
	}
}
