/*
 * Opens each question or answer form with an id extra, leaves a required field empty and presses
 * submit. It expects the form's refusal toast, no dialog, and the form still open. Where a field
 * is filled, the check must still refuse because another required field is empty.
 */
package com.seldelix.answer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FormsTest {

	private void refused(Class<? extends Activity> form, int filledId, int submitId, String toast) {
		Activity a = Robolectric.buildActivity(form, new Intent().putExtra("id", "1")).setup().get();
		// Zero marks a form with a single required field, so nothing is filled.
		if (filledId != 0) {
			((EditText) a.findViewById(filledId)).setText("一个问题");
		}
		a.findViewById(submitId).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(a.isFinishing());
	}

	@Test
	public void eachFormRefusesAnEmptyRequiredFieldBeforeAnyRequest() {
		refused(MyWantPuizActivity.class, R.id.title, R.id.text_denglu, "标题、内容、悬赏和时间不能为空");
		refused(AnonymityActivity.class, R.id.nimin_content, R.id.other_text_denglu, "标题、内容、悬赏、时间和邮箱不能为空");
		refused(AnswerQuestionAddActivity.class, 0, R.id.text_denglu, "回答内容不能为空");
		refused(AssueInfoActivity.class, 0, R.id.text_denglu, "补充内容不能为空");
	}
}
