/*
 * Builds the home screen as three tabs, newest, reward and interesting questions, each a child
 * activity that receives the launching intent's extras.
 */
package com.seldelix.answer.activity;

import android.os.Bundle;

/**
 * @function:首页：最新、悬赏、感兴趣的问题
 */
public class IndexActivity extends TabGroupActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InItView(R.layout.index, R.id.rg_index_btns, R.id.index_vPager,
				new int[] { R.id.buyindexTab, R.id.classcheTab, R.id.ganxingquTabs },
				new Class<?>[] { NewestActivity.class, RewardActivity.class, InterestActivity.class },
				getIntent().getExtras());
	}
}
