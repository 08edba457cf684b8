/*
 * Follows the category levels the way a user does. Each tap's Intent is captured and used to start
 * the next screen, so ids must be handed down level by level. The final tabbed screen must hold
 * the top, second and third ids together in every tab.
 */
package com.seldelix.answer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static com.seldelix.answer.activity.AppHost.tap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

	@Test
	public void categoriesHandTheirIdsOnDownToTheQuestionTabs() {
		Activity classify = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
		// Row 4 of the top list is expected to be category 8, the parent of the second-level ids
		// 801 and 802 used below.
		Intent two = tap(classify, R.id.livstview_class_question, 4);
		assertEquals(TwoListActivity.class.getName(), two.getComponent().getClassName());
		assertEquals(8, two.getExtras().getInt("Cid"));

		Activity twoList = Robolectric.buildActivity(TwoListActivity.class, two).setup().get();
		// Row 2 (802) has no third level and goes straight to the answer tabs; row 1 (801) has
		// children and opens the third list.
		Intent direct = tap(twoList, R.id.livstview_twoclass_question, 2);
		assertEquals(ClassAnswerInfoActivity.class.getName(), direct.getComponent().getClassName());
		assertEquals(802, direct.getExtras().getInt("Sid"));
		Intent three = tap(twoList, R.id.livstview_twoclass_question, 1);
		assertEquals(ThreeListActivity.class.getName(), three.getComponent().getClassName());

		Activity threeList = Robolectric.buildActivity(ThreeListActivity.class, three).setup().get();
		Intent info = tap(threeList, R.id.livstview_threeclass_question, 1);
		ClassAnswerInfoActivity tabs = Robolectric.buildActivity(ClassAnswerInfoActivity.class, info).setup().get();
		for (String id : new String[] { "activity01", "activity02", "activity03" }) {
			Bundle extras = tabs.getLocalActivityManager().getActivity(id).getIntent().getExtras();
			assertEquals(8, extras.getInt("Cid"));
			assertEquals(801, extras.getInt("Sid"));
			assertEquals(8001, extras.getInt("Tid"));
		}
		assertSame(ExampleActivity.class, tabs.getLocalActivityManager().getActivity("activity01").getClass());
	}
}
