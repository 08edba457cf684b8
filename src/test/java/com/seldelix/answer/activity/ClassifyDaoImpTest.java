/*
 * Reads the shipped category database through the DAO and checks each level's count and ids.
 * Second-level rows also carry the number of their third-level children, and a count of zero
 * matches a second level with no third list.
 */
package com.seldelix.answer.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.seldelix.answer.dao.imp.ClassifyDaoImp;
import com.seldelix.answer.entity.Classify;
import com.seldelix.answer.utils.MySqLiteHelp;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassifyDaoImpTest {

	@Test
	public void freshInstallReadsTheShippedCategoriesOfEveryLevel() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Preparing twice checks that an already prepared database still holds exactly the shipped
		// rows.
		MySqLiteHelp.PreDataBase(activity);
		MySqLiteHelp.PreDataBase(activity);
		ClassifyDaoImp dao = new ClassifyDaoImp(activity);

		List<Classify> one = dao.getOneClassifyAlls();
		assertEquals(6, one.size());
		assertEquals(1, one.get(0).getCID());
		assertEquals(12, one.get(5).getCID());

		List<Classify> two = dao.getTwoClassifyAlls(8);
		assertEquals(2, two.size());
		assertEquals(801, two.get(0).getSID());
		assertEquals(2, two.get(0).getTCIDCOUNT());
		assertEquals(0, two.get(1).getTCIDCOUNT());

		List<Classify> three = dao.getThreeClassifyAlls(8, 801);
		assertEquals(2, three.size());
		assertEquals(8001, three.get(0).getTID());
		// Asking for the children of a second level that has none yields an empty list rather than
		// null.
		assertEquals(0, dao.getThreeClassifyAlls(8, 802).size());
	}
}
