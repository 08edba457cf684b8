/*
 * Drives the search screen, the new-answer notification service and the full-screen image screen
 * under Robolectric, each test building its activity or service and then using waitUntil for
 * replies handled after they come back from the network. AppHost.serve runs before each test. The
 * notice test also prepares the local database and a login. The error case swaps in a server from
 * replying for a while and starts AnswerServer again afterwards.
 */
package com.seldelix.answer.activity;

import static com.seldelix.answer.activity.AppHost.loggedIn;
import static com.seldelix.answer.activity.AppHost.serve;
import static com.seldelix.answer.activity.AppHost.replying;
import static com.seldelix.answer.activity.AppHost.tap;
import static com.seldelix.answer.activity.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldelix.answer.service.MessageService;
import com.seldelix.answer.stub.AnswerServer;
import com.seldelix.answer.utils.MySqLiteHelp;
import com.sun.net.httpserver.HttpServer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Search, the new-answer notice and the full-screen image. */
@RunWith(RobolectricTestRunner.class)
public class SearchNoticeImageTest {

	@Before
	public void setUp() {
		serve();
	}

	/**
	 * If the view with that id is not a TextView, the cast throws ClassCastException, so a wrong
	 * id fails the test at once.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void aTypedKeywordListsTheMatchingTitlesAndATapOpensTheQuestion() throws Exception {
		Activity search = Robolectric.buildActivity(SearchAnswerActivity.class).setup().get();
		ListView list = search.findViewById(R.id.search_listview);
		((EditText) search.findViewById(R.id.search_key)).setText("报关");
		search.findViewById(R.id.title_btn_right).performClick();
		// The list gets its adapter once the search reply has been handled, so a non-null adapter
		// marks the first results as shown.
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("报关单的填制规范有哪些要点？", text(list.getAdapter().getView(0, null, list), R.id.search_title));
		assertEquals("报关员考试的商品归类怎么学？", text(list.getAdapter().getView(1, null, list), R.id.search_title));
		// Position 1 is the second row checked just above, and it must open question 26.
		Intent question = tap(search, R.id.search_listview, 1);
		assertEquals(OtherQuestinContentActivity.class.getName(), question.getComponent().getClassName());
		assertEquals("26", question.getStringExtra("id"));

		((EditText) search.findViewById(R.id.search_key)).setText("区块链");
		search.findViewById(R.id.title_btn_right).performClick();
		// No question title contains this keyword, so the screen shows the no-data toast instead
		// of rows.
		waitUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("没有数据！", ShadowToast.getTextOfLatestToast());

		// a search whose reply cannot be read keeps the rows shown, and a tap still opens the row tapped
		AnswerServer.stop();
		HttpServer error = replying("<html>502 Bad Gateway</html>");
		try {
			((EditText) search.findViewById(R.id.search_key)).setText("会计");
			search.findViewById(R.id.title_btn_right).performClick();
			waitUntil(() -> "查找错误！".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			error.stop(0);
			AnswerServer.start();
		}
		// The rows from the earlier search are still listed after the failed one, so row 1 still
		// opens question 26.
		assertEquals("26", tap(search, R.id.search_listview, 1).getStringExtra("id"));
	}

	@Test
	public void aNewAnswerToTheUsersQuestionPostsANoticeThatOpensTheQuestion() {
		// As MainActivity3 does at the app's start; then My answers loaded twice stores each askid twice in answer_push.
		MySqLiteHelp.PreDataBase(RuntimeEnvironment.getApplication());
		loggedIn("zhangsan", "123456");
		for (int i = 0; i < 2; i++) {
			Activity mine = Robolectric.buildActivity(MyAnswerActivity.class).setup().get();
			// The empty view turning GONE marks the list as loaded. Each pass builds a new
			// activity, so the answers are fetched and stored a second time.
			waitUntil(() -> mine.findViewById(R.id.no_myanswercontext).getVisibility() == View.GONE);
		}
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Creates the service and delivers one start command (flags 0, start id 1). The wait ends
		// once the service has posted its first notification.
		Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
		waitUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());

		// others gave zhangsan's questions 15 answers (1001-1010, 1013, 1014, 1020, 1028, 1036): one notice each, the newest last
		List<Notification> notices = shadowOf(nm).getAllNotifications();
		assertEquals(15, notices.size());
		Notification last = shadowOf(nm).getNotification(1014);
		assertEquals("新消息", shadowOf(last).getContentTitle());
		assertEquals("fengtao回答了您的报关员考试的商品归类怎么学？提问", shadowOf(last).getContentText());
		// The notice's PendingIntent keeps the intent it was built with, which is the one opening
		// the notice would start.
		Intent open = shadowOf(last.contentIntent).getSavedIntent();
		assertEquals(QuestinContentActivity.class.getName(), open.getComponent().getClassName());

		Activity question = Robolectric.buildActivity(QuestinContentActivity.class, open).setup().get();
		// The title view stays empty until the question's reply has been handled, so the test
		// waits for non-empty text before comparing.
		waitUntil(() -> text(question.getWindow().getDecorView(), R.id.answer_detail_title).length() > 0);
		assertEquals("借贷记账法的记账规则是什么？", text(question.getWindow().getDecorView(), R.id.answer_detail_title));
	}

	@Test
	public void theImageScreenShowsTheBitmapItIsGiven() {
		// A 4 by 3 bitmap filled with blue is passed as the bitmap extra. sameAs compares size,
		// config and pixels, so the screen must show exactly that image, not a scaled or
		// recoloured copy.
		Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		Activity show = Robolectric.buildActivity(ImageShowActivity.class, new Intent().putExtra("bitmap", bitmap)).setup().get();
		ImageView image = show.findViewById(R.id.image_url_show);
		assertTrue(bitmap.sameAs(((BitmapDrawable) image.getDrawable()).getBitmap()));
	}
}
