/*
 * Builds each list row in code rather than from a layout. getView wraps one ClassifyShow in a new
 * horizontal LinearLayout that holds a single TextView with the item's name. convertView is never
 * reused, so every call creates fresh views.
 */
package com.seldelix.answer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldelix.answer.activity.R;
import com.seldelix.answer.entity.ClassifyShow;

import java.util.List;

public class MyAdapter extends BaseAdapter {
	private List<ClassifyShow> myList;
	private Context context;

	public MyAdapter(Context context, List<ClassifyShow> myList) {
		this.context = context;
		this.myList = myList;
	}

	public int getCount() {
		return myList.size();
	}

	public Object getItem(int position) {
		return myList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// get throws IndexOutOfBoundsException when position is outside the list.
		ClassifyShow myListItem = myList.get(position);
		return new MyAdapterView(context, myListItem);
	}

	/**
	 * An inner, non-static class, so each row view keeps a reference to its adapter.
	 */
	class MyAdapterView extends LinearLayout {
		public static final String LOG_TAG = "MyAdapterView";

		public MyAdapterView(Context context, ClassifyShow myListItem) {
			super(context);
			this.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Margins here are in pixels, so one pixel is set on every side of the name.
			params1.setMargins(1, 1, 1, 1);

			// The static View.inflate is called through TextView and inflates the
			// R.drawable.textview resource. The cast requires that resource's root to be a
			// TextView.
			TextView name = (TextView) TextView
					.inflate(context, R.drawable.textview, null);
			name.setText(myListItem.getName());
			this.addView(name, params1);

			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		}
	}
}
