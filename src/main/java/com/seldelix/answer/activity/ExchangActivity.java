/*
 * Shows the ranking screen as two tabs, purchase ranking and reward ranking, and forwards the
 * launching intent's extras to both pages.
 */
package com.seldelix.answer.activity;

import android.os.Bundle;

/**
 * @function:排行榜：购买排行、悬赏排行
 */
public class ExchangActivity extends TabGroupActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InItView(R.layout.exchange, R.id.rg_exchange_btns, R.id.exchange_vPager,
				new int[] { R.id.buyexchangeTab, R.id.exchangecheTab },
				new Class<?>[] { PurchaseActivity.class, PriceActivity.class },
				getIntent().getExtras());
	}
}
