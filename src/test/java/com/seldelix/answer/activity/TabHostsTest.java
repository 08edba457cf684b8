/*
 * Builds each tab-host activity group with the extras it needs. It then checks that the pager
 * holds one page per child activity, that a tab click shows the matching page and child, and that
 * moving the pager checks the matching radio button.
 */
package com.seldelix.answer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabHostsTest {

	@Test
	public void eachTabHostShowsItsChildrenAndSwitchesPagesOnATabClick() {
		check(new Intent(), IndexActivity.class, R.id.rg_index_btns, R.id.index_vPager,
				new int[] { R.id.buyindexTab, R.id.classcheTab, R.id.ganxingquTabs },
				NewestActivity.class, RewardActivity.class, InterestActivity.class);
		check(new Intent(), ExchangActivity.class, R.id.rg_exchange_btns, R.id.exchange_vPager,
				new int[] { R.id.buyexchangeTab, R.id.exchangecheTab },
				PurchaseActivity.class, PriceActivity.class);
		check(new Intent().putExtra("userid", 11), AccountReadActivity.class, R.id.rg_accread_btns, R.id.accread_vPager,
				new int[] { R.id.buyaccreadTab, R.id.accreadcheTab },
				AllAnswersActivity.class, AcceptedAnswerActivity.class);
		check(new Intent().putExtra("Cid", 8).putExtra("Sid", 801), ClassAnswerInfoActivity.class,
				R.id.classanswerinfo_btns, R.id.classanswerinfo_vPager,
				new int[] { R.id.no_solved, R.id.yes_solved, R.id.vote },
				ExampleActivity.class, ResolvedActivity.class, OnVoteActivity.class);
	}

	private void check(Intent intent, Class<? extends ActivityGroup> host, int btnsId, int pagerId, int[] tabs,
			Class<?>... children) {
		ActivityGroup group = Robolectric.buildActivity(host, intent).setup().get();
		ViewPager pager = group.findViewById(pagerId);
		RadioGroup btns = group.findViewById(btnsId);
		assertEquals(children.length, pager.getAdapter().getCount());
		// Clicking from the last tab down to the first makes each click go to a different tab from
		// the one clicked before it.
		for (int i = children.length - 1; i >= 0; i--) {
			group.findViewById(tabs[i]).performClick();
			assertEquals(i, pager.getCurrentItem());
			Activity child = group.getLocalActivityManager().getActivity("activity0" + (i + 1));
			assertSame(children[i], child.getClass());
			// The child's decor view is a direct child of the pager, so the pager hosts the
			// child's screen itself.
			assertSame(pager, child.getWindow().getDecorView().getParent());
		}
		// Checks the reverse direction: a page change alone, with no click, must check that page's
		// radio button.
		pager.setCurrentItem(tabs.length - 1);
		assertEquals(tabs[tabs.length - 1], btns.getCheckedRadioButtonId());
	}
}
