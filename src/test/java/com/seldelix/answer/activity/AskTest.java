/*
 * Tests asking a question while logged in through MyWantPuizActivity and anonymously through
 * AnonymityActivity, then finding it in the list screens. ask fills the form from id and text
 * pairs, taps submit and waits for the reply's toast; first builds a list screen and waits for its
 * first data row. Rows are read through AppHost.rows, which skips header and footer views.
 */
package com.seldelix.answer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.seldelix.answer.activity.AppHost.rows;
import static com.seldelix.answer.activity.AppHost.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AskTest {

	@Before
	public void setUp() {
		AppHost.serve();
	}

	/** Fills the form's fields (id, text, id, text, ...), taps submit and waits for the reply's toast. */
	private Activity ask(Activity a, int submitId, Object... fields) {
		// fields alternates a view id and its text, so an odd count throws at fields[i + 1].
		for (int i = 0; i < fields.length; i += 2) {
			((EditText) a.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		}
		// Reset so that the wait ends on this submit's toast, not an earlier one.
		ShadowToast.reset();
		a.findViewById(submitId).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return a;
	}

	/** The first row's texts of textIds once the screen's first page has come. */
	private String first(Class<? extends Activity> screen, Intent intent, int listId, int... textIds) {
		Activity a = Robolectric.buildActivity(screen, intent).setup().get();
		// Waits on the first textId only; the other columns are read from the same first row.
		waitUntil(() -> !rows(a, listId, textIds[0]).isEmpty());
		StringBuilder texts = new StringBuilder();
		for (int id : textIds) {
			// Joins the texts with " / ", e.g. title and user name become "问：… / zhangsan".
			texts.append(texts.length() > 0 ? " / " : "").append(rows(a, listId, id).get(0));
		}
		return texts.toString();
	}

	@Test
	public void aQuestionAskedLoggedInShowsInItsCategoryTheNewestListAndMyQuestions() {
		AppHost.loggedIn("zhangsan", "123456");
		Activity form = Robolectric.buildActivity(MyWantPuizActivity.class).setup().get();
		((Spinner) form.findViewById(R.id.spinner1)).setSelection(3); // 计算机类, cid 8
		// Idled so that the first spinner's selection refills the second before index 1 is chosen
		// from it.
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) form.findViewById(R.id.spinner2)).setSelection(1); // 软件水平考试, sid 802 (no level 3)
		ask(form, R.id.text_denglu, R.id.title, "程序员考试的算法题怎么练？", R.id.content, "<p>求方法</p>",
				R.id.add_dreward, "20", R.id.add_date, "7");
		assertEquals("提问成功", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());

		// Cid and Sid are passed as int extras, 8 and 802, matching the spinner choices above.
		assertEquals("问：程序员考试的算法题怎么练？", first(ExampleActivity.class,
				new Intent().putExtra("Cid", 8).putExtra("Sid", 802), R.id.livstview_example_question, R.id.question_title));
		assertEquals("问：程序员考试的算法题怎么练？ / zhangsan", first(NewestActivity.class, new Intent(),
				R.id.livstview_news_question, R.id.question_title, R.id.question_username));
		// MyPuizActivitys lists the title without the "问：" prefix and shows the reward, 20, in
		// money_value.
		assertEquals("程序员考试的算法题怎么练？ / 20", first(MyPuizActivitys.class, new Intent(),
				R.id.livstview_mypuiz_question, R.id.mypuiz_title, R.id.money_value));
	}

	@Test
	public void aQuestionAskedAnonymouslyShowsInTheNewestListAsAGuests() {
		Activity form = ask(Robolectric.buildActivity(AnonymityActivity.class).setup().get(), R.id.other_text_denglu,
				R.id.nimin_editText1, "财经法规第三章考什么？", R.id.nimin_content, "<p>谢谢</p>",
				R.id.email, "guest@mail.example", R.id.add_dreward, "0", R.id.add_date, "3");
		assertEquals("提问成功", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		assertEquals("问：财经法规第三章考什么？ / 游客", first(NewestActivity.class, new Intent(),
				R.id.livstview_news_question, R.id.question_title, R.id.question_username));
	}

	@Test
	public void theServersRefusalsAreShownAndTheFormStaysOpen() {
		Object[] fields = { R.id.title, "一个问题", R.id.content, "内容", R.id.add_dreward, "20", R.id.add_date, "7" };
		AppHost.loggedIn("lisi", "654321"); // 5 beans, 20 offered
		Activity poor = ask(Robolectric.buildActivity(MyWantPuizActivity.class).setup().get(), R.id.text_denglu, fields);
		assertEquals("提问失败", ShadowToast.getTextOfLatestToast());
		assertFalse(poor.isFinishing());
		// Key becomes the MD5 of "wrong", so the server cannot match lisi's login and refuses with
		// its own message.
		AppHost.loggedIn("lisi", "wrong");
		Activity wrong = ask(Robolectric.buildActivity(MyWantPuizActivity.class).setup().get(), R.id.text_denglu, fields);
		assertEquals("用户名不存在或用户名密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(wrong.isFinishing());
	}
}
