/*
 * Shows an expert's page as two swipeable tabs, all answers and accepted answers, passing the
 * expert's id from the launching intent to both child pages.
 */
package com.seldelix.answer.activity;

import android.os.Bundle;

/**
 * @function:专家的单页：全部回答、被采纳的回答
 */
public class AccountReadActivity extends TabGroupActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 专家ID，子页面读取的键为 "Userid"
		Bundle bundle = new Bundle();
		// The incoming key is lowercase "userid", and getInt yields 0 when that key is absent.
		bundle.putInt("Userid", getIntent().getExtras().getInt("userid"));
		InItView(R.layout.accread, R.id.rg_accread_btns, R.id.accread_vPager,
				new int[] { R.id.buyaccreadTab, R.id.accreadcheTab },
				new Class<?>[] { AllAnswersActivity.class, AcceptedAnswerActivity.class },
				bundle);
	}
}
