/*
 * Tests posting an answer and a supplement through the two one-field forms and seeing them on the
 * question screens. post builds a form from its start intent, fills the field, taps
 * R.id.text_denglu, waits for the wait dialog to close and returns the latest toast. Logins are
 * stored directly with AppHost.loggedIn, and questions are opened with QuestionDetailTest's open
 * helper.
 */
package com.seldelix.answer.activity;

import static com.seldelix.answer.activity.AppHost.loggedIn;
import static com.seldelix.answer.activity.AppHost.waitUntil;
import static com.seldelix.answer.activity.QuestionDetailTest.open;
import static com.seldelix.answer.activity.QuestionDetailTest.row;
import static com.seldelix.answer.activity.QuestionDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AnswerFormsTest {

	@Before
	public void setUp() {
		AppHost.serve();
	}

	/** Fills the form's one field, submits it and returns the toast once the wait dialog closes. */
	private static String post(Class<? extends Activity> form, Intent start, int fieldId, String text) {
		Activity a = Robolectric.buildActivity(form, start).setup().get();
		((EditText) a.findViewById(fieldId)).setText(text);
		a.findViewById(R.id.text_denglu).performClick();
		// Read straight after the tap, before the looper runs; the loop below then pumps the
		// looper until this dialog is dismissed.
		AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
		waitUntil(() -> !wait.isShowing());
		// Toasts are not reset here, so callers compare the returned text with the exact reply
		// they expect.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void anAnswerPostedFromTheQuestionShowsOnIt() {
		loggedIn("lisi", "654321");
		OtherQuestinContentActivity q = open(OtherQuestinContentActivity.class, "25");
		q.findViewById(R.id.base_detail_footbar_commentlist).performClick();
		// The comment-list button passes the question's id "25" on as the extra "id".
		assertEquals("25", shadowOf(q).getNextStartedActivity().getStringExtra("id"));
		q.findViewById(R.id.other_news_detail_footbar_editebox).performClick();
		Intent answer = shadowOf(q).getNextStartedActivity();
		assertEquals(AnswerQuestionAddActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals("回答成功", post(AnswerQuestionAddActivity.class, answer, R.id.answer_content, "先背常用单词，再做真题。"));

		// the question, still open, reloads on the form's broadcast
		ListView answers = q.findViewById(R.id.other_list_answercontent);
		// Waits for more than one row, then requires exactly two: the existing answer and the new
		// one at position 1.
		waitUntil(() -> answers.getAdapter().getCount() > 1);
		assertEquals(2, answers.getAdapter().getCount());
		View row = row(q, R.id.other_list_answercontent, 1);
		assertEquals("用户名:lisi", text(row, R.id.other_baselist_name));
		assertEquals("先背常用单词，再做真题。", text(row, R.id.other_baselist_context));
	}

	@Test
	public void aSupplementPostedFromTheOwnersMenuShowsOnTheQuestion() {
		loggedIn("zhangsan", "123456");
		QuestinContentActivity q = open(QuestinContentActivity.class, "26");
		// The owner's refresh button opens a popup menu; its item 0 starts the supplement form.
		q.findViewById(R.id.news_detail_refresh).performClick();
		ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		items.performItemClick(null, 0, 0);
		Intent supplement = shadowOf(q).getNextStartedActivity();
		assertEquals(AssueInfoActivity.class.getName(), supplement.getComponent().getClassName());
		assertEquals("补充成功", post(AssueInfoActivity.class, supplement, R.id.buchong_answer_content, "考试在下个月。"));

		// Reopened so the supplement list is read from a fresh load of question 26.
		q = open(QuestinContentActivity.class, "26");
		assertEquals("补充1:考试在下个月。", text(row(q, R.id.list_buchong, 0), R.id.content_buchong));
	}

	@Test
	public void refusedPostsSayWhy() {
		loggedIn("lisi", "654321");
		// Unknown id 99 is refused as a missing question before any answer check.
		assertEquals("问题不存在", post(AnswerQuestionAddActivity.class, new Intent().putExtra("id", "99"), R.id.answer_content, "答"));
		// question 22 is closed; question 26 is zhangsan's
		assertEquals("回答失败", post(AnswerQuestionAddActivity.class, new Intent().putExtra("id", "22"), R.id.answer_content, "答"));
		// lisi may not supplement question 26, which belongs to zhangsan.
		assertEquals("补充失败", post(AssueInfoActivity.class, new Intent().putExtra("id", "26"), R.id.buchong_answer_content, "补"));
	}
}
