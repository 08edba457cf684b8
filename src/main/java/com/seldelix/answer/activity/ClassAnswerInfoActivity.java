/*
 * Shows one category's questions in three tabs, unsolved, solved and voting, and forwards all
 * extras of the launching intent unchanged to each tab page.
 */
package com.seldelix.answer.activity;

import android.os.Bundle;

/**
 * @function:分类下的问题：待解决、已解决、投票中
 */
public class ClassAnswerInfoActivity extends TabGroupActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cid、Sid、Tid、Sname 交给每个子页面
		InItView(R.layout.classanswerinfo, R.id.classanswerinfo_btns, R.id.classanswerinfo_vPager,
				new int[] { R.id.no_solved, R.id.yes_solved, R.id.vote },
				new Class<?>[] { ExampleActivity.class, ResolvedActivity.class, OnVoteActivity.class },
				getIntent().getExtras());
	}
}
