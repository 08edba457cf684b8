/*
 * Shows a list of strings in a PopupWindow anchored below a view. addItems appends to the backing
 * list and notifies the adapter. showAsDropDown opens the window, taking its width and vertical
 * offset from dimension resources. A tapped row passes its position to the listener before the
 * window closes, so setOnItemClickListener must be called before the menu is shown.
 */
package com.seldelix.answer.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldelix.answer.activity.R;

import java.util.ArrayList;

/**
 * Drop-down menu (layout popmenu, rows pomenu_item) in a PopupWindow: a tapped row calls back
 * with its index, then the menu closes.
 */
public class PopMenu {

	/**
	 * Backing data for PopAdapter; items are only appended, so the index given to the listener is
	 * the item's insertion order.
	 */
	private ArrayList<String> itemList = new ArrayList<String>();
	private Context context;
	private PopupWindow popupWindow;
	private ListView listView;
	private PopAdapter adapter;
	private OnItemClickListener listener;

	public PopMenu(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		listView = (ListView) view.findViewById(R.id.listView);
		adapter = new PopAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(position);
				dismiss();
			}
		});
		popupWindow = new PopupWindow(view,
				context.getResources().getDimensionPixelSize(R.dimen.popmenu_width),
				LayoutParams.WRAP_CONTENT);
		// 有背景才能点外面或返回键关闭
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// Outside touches and focus let a tap outside or the back key close the window; focus also
		// lets the list take key events.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Appends to the rows already there rather than replacing them; duplicate strings are kept.
	 */
	public void addItems(String[] items) {
		for (String s : items) {
			itemList.add(s);
		}
		adapter.notifyDataSetChanged();
	}

	public void showAsDropDown(View parent) {
		// An x offset of 0 lines the menu's left edge up with the anchor's.
		popupWindow.showAsDropDown(parent, 0,
				context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public interface OnItemClickListener {
		public void onItemClick(int index);
	}

	private final class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is its position, the same index handed to the listener.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused and only their text is rebound.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.pomenu_item, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.textView);
			textView.setText(itemList.get(position));
			return convertView;
		}
	}
}
