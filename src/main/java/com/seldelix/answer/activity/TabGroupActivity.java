/*
 * Hosts child activities as pages of a ViewPager kept in step with a RadioGroup. Each tab id maps
 * by index to one child page: swiping checks the matching button, and checking a button moves the
 * pager. Subclasses call InItView once from onCreate, after super.onCreate. The page views and tab
 * ids it stores feed the pager adapter.
 */
package com.seldelix.answer.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import java.util.ArrayList;

/**
 * @function:标签页：RadioGroup的每个标签对应ViewPager的一页，每页是一个子Activity的界面
 */
public class TabGroupActivity extends ActivityGroup {

	private ViewPager viewPager;
	private RadioGroup radioGroup;
	private ArrayList<View> pageViews = new ArrayList<View>();
	/**
	 * tabIds[i] is checked when page i is shown, so the array needs at least as many entries as
	 * there are pages.
	 */
	private int[] tabIds;

	/**
	 * 以layout为界面，tabIds[i]标签显示pages[i]，extras交给每个子页面
	 */
	void InItView(int layout, int btnsId, int pagerId, int[] tabIds, Class<?>[] pages, Bundle extras) {
		setContentView(layout);
		this.tabIds = tabIds;
		viewPager = (ViewPager) findViewById(pagerId);
		radioGroup = (RadioGroup) findViewById(btnsId);
		for (int i = 0; i < pages.length; i++) {
			Intent intent = new Intent(this, pages[i]);
			if (extras != null) {
				intent.putExtras(extras);
			}
			// Each child is started under its own id ("activity01", "activity02" and so on), and
			// only its window's decor view is kept as the page.
			pageViews.add(getLocalActivityManager().startActivity("activity0" + (i + 1), intent).getDecorView());
		}

		viewPager.setAdapter(new myPagerView());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				radioGroup.check(TabGroupActivity.this.tabIds[position]);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < TabGroupActivity.this.tabIds.length; i++) {
					if (TabGroupActivity.this.tabIds[i] == checkedId) {
						viewPager.setCurrentItem(i);
					}
				}
			}
		});

		// Checking the first tab fires the change listener, which moves the pager to page 0.
		radioGroup.check(tabIds[0]);
	}

	class myPagerView extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}
	}
}
