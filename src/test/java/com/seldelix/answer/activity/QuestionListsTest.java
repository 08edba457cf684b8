package com.seldelix.answer.activity;

import static com.seldelix.answer.activity.AppHost.replying;
import static com.seldelix.answer.activity.AppHost.tap;
import static com.seldelix.answer.activity.AppHost.waitUntil;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seldelix.answer.net.HttpUtil;
import com.seldelix.answer.stub.AnswerServer;
import com.seldelix.answer.utils.ConfigUrl;
import com.seldelix.answer.utils.MySqLiteHelp;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionListsTest {

	// each tab: its button, its list, the view it shows when there is nothing to list
	private static final int[][] CATEGORY = { { R.id.no_solved, R.id.livstview_example_question, R.id.no_examplecontext },
			{ R.id.yes_solved, R.id.r_livstview_example_question, R.id.r_no_examplecontext },
			{ R.id.vote, R.id.o_livstview_example_question, R.id.o_no_examplecontext } };
	private static final int[][] HOME = { { R.id.buyindexTab, R.id.livstview_news_question, R.id.newest_context },
			{ R.id.classcheTab, R.id.livstview_reward_question, R.id.reward_context },
			{ R.id.ganxingquTabs, R.id.interset_listview, R.id.interest_context } };
	/**
	 * Ranking tabs have no empty view, so each entry has only two ids. Both tabs share one list id
	 * because each list lives in its own child activity.
	 */
	private static final int[][] RANKS = { { R.id.buyexchangeTab, R.id.lv_price }, { R.id.exchangecheTab, R.id.lv_price } };

	/** A tab host started as the app starts it, with its tabs' views. */
	private static final class Tabs {
		final ActivityGroup group;
		final int[][] views;

		Tabs(Class<? extends ActivityGroup> host, Intent intent, int[][] views) {
			group = Robolectric.buildActivity(host, intent).setup().get();
			this.views = views;
		}

		/** Waits until each tab has its first reply on screen (its list or its empty view). */
		Tabs loaded() {
			for (int i = 0; i < views.length; i++) {
				// The hosts name their children activity01, activity02, and so on, in tab order.
				Activity tab = group.getLocalActivityManager().getActivity("activity0" + (i + 1));
				int[] v = views[i];
				// The last id is the empty view. For RANKS it is the list again, so a ranking tab
				// waits for its list only.
				waitUntil(() -> shown(tab, v[1]) || shown(tab, v[v.length - 1]));
			}
			return this;
		}

		/** Tab i, after a click on its button and the layout that follows. */
		Activity show(int i) {
			group.findViewById(views[i][0]).performClick();
			// Runs the page change and layout that the click posted, so the child's views are
			// current when read.
			shadowOf(Looper.getMainLooper()).idle();
			return group.getLocalActivityManager().getActivity("activity0" + (i + 1));
		}

		ListView list(int i) {
			return show(i).findViewById(views[i][1]);
		}

		boolean empty(int i) {
			// Empty means the empty view is shown and the list is not. Calling show(i) twice only
			// selects the same tab again.
			return shown(show(i), views[i][2]) && !shown(show(i), views[i][1]);
		}
	}

	@Before
	public void serve() {
		AppHost.serve();
	}

	/** Category 1 / 101 as TwoListActivity hands it on, or its level-3 category tid as ThreeListActivity does. */
	private static Intent category(int tid) {
		Intent i = new Intent().putExtra("Cid", 1).putExtra("Sid", 101);
		// With tid 0 the category name is sent. Otherwise the level-3 id is sent and no name.
		return tid == 0 ? i.putExtra("Sname", "会计从业资格") : i.putExtra("Tid", tid);
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The question titles of the rows the list shows. */
	private static List<String> titles(ListView list) {
		List<String> t = new ArrayList<String>();
		// Header and footer rows are skipped, so only question rows count.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.question_title);
			t.add(title.getText().toString().replaceFirst("^问：", ""));
		}
		return t;
	}

	/** Taps the list's "more" footer; waits until the footer is idle again or the screen shows a toast. */
	private static void more(ListView list) {
		// The "more" footer is the adapter's last item.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		View hint = footer.findViewById(R.id.xlistview_footer_hint_textview);
		// Reset first, so a toast from an earlier step cannot end the wait at once.
		ShadowToast.reset();
		footer.performClick();
		waitUntil(() -> hint.getVisibility() == View.VISIBLE || ShadowToast.getTextOfLatestToast() != null);
	}

	/** Pulls the list down to refresh it (page 1 again, 2 s later); waits until its header is idle again. */
	private static void pull(ListView list) {
		TextView hint = list.getAdapter().getView(0, null, list).findViewById(R.id.xlistview_header_hint_textview);
		ShadowToast.reset();
		// Down at y 0, then move and up at y 400: a 400 px drag down from the top, which is a full
		// pull for this list.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			list.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 0, e[1], 0));
		}
		// Advances the clock past the 2 s the list waits before it reloads page 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The header shows its normal hint again only once the reload has finished.
		waitUntil(() -> hint.getText().toString().equals(list.getContext().getString(R.string.xlistview_header_hint_normal)));
	}

	/** Tab i's first page shows, each "more" appends the next (10 rows a page, firsts[k] its first), then "no more". */
	private static void pages(Tabs t, int i, int total, String noMore, String... firsts) {
		for (int k = 0; k < firsts.length; k++) {
			if (k > 0) {
				more(t.list(i));
			}
			List<String> rows = titles(t.list(i));
			// After k "more" taps the list holds min(10k + 10, total) rows. For total 12 that is
			// 10, then 12.
			assertEquals(Math.min(10 * k + 10, total), rows.size());
			// Row 10k is the first row of the page just added.
			assertEquals(firsts[k], rows.get(10 * k));
		}
		more(t.list(i));
		// The no-more text differs between tabs (trailing space, 数 or 数据), so callers pass it
		// exactly.
		assertEquals(noMore, ShadowToast.getTextOfLatestToast());
		// A tap past the last page adds no rows.
		assertEquals(total, titles(t.list(i)).size());
		// the end of the list neither shows the empty view over the rows nor leaves the footer loading
		assertFalse(shown(t.show(i), t.views[i][2]));
		ListView list = t.list(i);
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals(View.VISIBLE, footer.findViewById(R.id.xlistview_footer_hint_textview).getVisibility());
	}

	/** Taps a row of tab i (header = 0 where the list has one) and returns the question id it opens. */
	private static String opens(Tabs t, int i, int position) {
		Intent next = tap(t.show(i), t.views[i][1], position);
		assertEquals(OtherQuestinContentActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("id");
	}

	@Test
	public void categoryTabsPageThroughTheirQuestionsAndALevel3CategoryOnlyItsOwn() {
		Tabs t = new Tabs(ClassAnswerInfoActivity.class, category(0), CATEGORY).loaded();
		// Twelve unsolved questions make a full page of 10 and then a page of 2.
		pages(t, 0, 12, "没有更多数据！ ", "错账更正方法有哪几种？", "支票的提示付款期限是多久？");
		pages(t, 2, 1, "没有更多数据！ ", "计提坏账准备应借记哪个科目？");
		// Position 11 is the eleventh question row, because the header takes position 0.
		assertEquals("2", opens(t, 0, 11));

		// tid 1001 and 1002 split category 101: unsolved 6 each, solved (13) and in vote (14) one each
		t = new Tabs(ClassAnswerInfoActivity.class, category(1001), CATEGORY).loaded();
		List<String> unsolved = titles(t.list(0));
		assertEquals(asList(6, "预算法中预算年度是如何规定的？"), asList(unsolved.size(), unsolved.get(0)));
		assertEquals(asList("会计从业资格证书的调转怎么办理？"), titles(t.list(1)));
		assertTrue(t.empty(2));
		t = new Tabs(ClassAnswerInfoActivity.class, category(1002), CATEGORY).loaded();
		unsolved = titles(t.list(0));
		assertEquals(asList(6, "错账更正方法有哪几种？"), asList(unsolved.size(), unsolved.get(0)));
		assertTrue(t.empty(1));
		assertEquals(asList("计提坏账准备应借记哪个科目？"), titles(t.list(2)));

		// once zhangsan accepts the answers to his questions 1-10 (as SelectedBaseActivity does), 11 are solved
		for (int answer = 1001; answer <= 1010; answer++) {
			new HttpUtil().getHtml(ConfigUrl.selectBaseUrl + "zhangsan&ansid=" + answer, "UTF-8");
		}
		t = new Tabs(ClassAnswerInfoActivity.class, category(0), CATEGORY).loaded();
		pages(t, 1, 11, "没有更多数据！ ", "会计从业资格证书的调转怎么办理？", "会计从业资格考试财经法规怎么复习？");
	}

	@Test
	public void homeTabsPageThroughNewestRewardAndInterestingQuestions() {
		Tabs t = new Tabs(IndexActivity.class, new Intent(), HOME).loaded();
		pages(t, 0, 30, "没有更多数！", "成人高考专升本考哪些科目？", "行测数量关系题有什么快速解法？", "固定资产折旧的计提方法有哪些？");
		pages(t, 1, 15, "没有更多数据！", "固定资产折旧的计提方法有哪些？", "预算法中预算年度是如何规定的？");
		pages(t, 2, 30, "没有更多数！", "自考本科毕业论文答辩要准备什么？", "预算法中预算年度是如何规定的？", "初级会计职称报名需要什么条件？");
		assertEquals(asList("20", "11", "11"), asList(opens(t, 0, 11), opens(t, 1, 11), opens(t, 2, 11)));
	}

	@Test
	public void rankingsListTheMostBoughtAndTheBestPaidQuestions() {
		Tabs t = new Tabs(ExchangActivity.class, new Intent(), RANKS).loaded();
		assertEquals(asList("申论大作文的结构怎么安排？", "报关单的填制规范有哪些要点？", "三级网络技术的子网划分怎么算？"), titles(t.list(0)));
		List<String> price = titles(t.list(1));
		assertEquals(asList(10, "申论大作文的结构怎么安排？", "固定资产折旧的计提方法有哪些？", "报关员考试的商品归类怎么学？"),
				asList(price.size(), price.get(0), price.get(1), price.get(9)));
		assertEquals(asList("27", "10"), asList(opens(t, 0, 1), opens(t, 1, 1)));
	}

	@Test
	public void anEmptyCategoryAServerThatStopsAndAServerErrorShowAsTheyShould() throws Exception {
		// a touch screen (no row selected): a list at its top shows its pull-to-refresh header
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// a category with no questions: each tab shows its empty view
		Intent none = new Intent().putExtra("Cid", 9).putExtra("Sid", 902);
		Tabs t = new Tabs(ClassAnswerInfoActivity.class, none, CATEGORY).loaded();
		for (int i = 0; i < 3; i++) {
			assertTrue(t.empty(i));
		}

		// the server stops as a list is pulled to refresh: the screen retries and gives up (Newest says so); with the
		// server back, "more" brings the page that failed, page 1, not a later one
		Tabs[] hosts = { new Tabs(ClassAnswerInfoActivity.class, category(0), CATEGORY).loaded(),
				new Tabs(IndexActivity.class, new Intent(), HOME).loaded() };
		String[] firsts = { "错账更正方法有哪几种？", "会计从业资格证书的调转怎么办理？", "计提坏账准备应借记哪个科目？",
				"成人高考专升本考哪些科目？", "固定资产折旧的计提方法有哪些？", "自考本科毕业论文答辩要准备什么？" };
		// i / 3 picks the host and i % 3 the tab. Steps 0-2 are the category tabs, 3-5 the home
		// tabs.
		for (int i = 0; i < 6; i++) {
			Tabs host = hosts[i / 3];
			AnswerServer.stop();
			// The server is restarted in finally, so a failed pull cannot leave it down for the
			// rest of the test.
			try {
				pull(host.list(i % 3));
			} finally {
				AnswerServer.start();
			}
			assertEquals(i == 3 ? "网络不稳定请检查网络" : null, ShadowToast.getTextOfLatestToast());
			// The failed refresh leaves the list with no rows.
			assertEquals(0, titles(host.list(i % 3)).size());
			// "More" must fetch page 1, the page that failed, so row 0 is that page's first
			// question.
			more(host.list(i % 3));
			assertEquals(firsts[i], titles(host.list(i % 3)).get(0));
		}

		// a server that replies "-1" (an error) to the home lists: each tab says so and goes on
		HttpServer error = replying("-1");
		try {
			ShadowToast.reset();
			// Not loaded(): with every reply an error, no list fills, so the wait is on the three
			// toasts instead.
			t = new Tabs(IndexActivity.class, new Intent(), HOME);
			waitUntil(() -> ShadowToast.shownToastCount() == 3);
			assertTrue(ShadowToast.showedToast("异常错误！"));
			for (int i = 0; i < 3; i++) {
				assertEquals(0, titles(t.list(i)).size());
			}
		} finally {
			error.stop(0);
			AnswerServer.start();
		}

		// a reply that is no JSON object (a proxy's error page): every tab stops loading, none closes
		error = replying("<html>502 Bad Gateway</html>");
		try {
			Tabs[] hosts2 = { new Tabs(ClassAnswerInfoActivity.class, category(0), CATEGORY), new Tabs(IndexActivity.class, new Intent(), HOME) };
			int[] bars = { R.id.exampleclassloutProgBar, R.id.r_exampleclassloutProgBar, R.id.o_exampleclassloutProgBar,
					R.id.newloutProgBar, R.id.rewardloutProgBar, R.id.interestloutProgBar };
			for (int i = 0; i < 6; i++) {
				Activity tab = hosts2[i / 3].group.getLocalActivityManager().getActivity("activity0" + (i % 3 + 1));
				int bar = bars[i];
				// A hidden progress bar means the tab stopped loading. The tab can still be read,
				// so it did not close.
				waitUntil(() -> !shown(tab, bar));
			}
		} finally {
			error.stop(0);
			AnswerServer.start();
		}
	}

	@Test
	public void myAnswersRetryTheFailedPageMyQuestionsShowTheirEmptyViewAndBothLetGoOfTheirReceivers() {
		// chenjing answered 15 questions and asked none; the first request for his answers fails once
		MySqLiteHelp.PreDataBase(RuntimeEnvironment.getApplication());
		AppHost.loggedIn("chenjing", "123456");
		// Only the first answers request gets status 500. The screen's retry gets the real page.
		AnswerServer.failNext("getmyanswerlist.ashx", 1);
		ActivityController<MyAnswerActivity> answers = Robolectric.buildActivity(MyAnswerActivity.class).setup();
		ActivityController<MyPuizActivitys> questions = Robolectric.buildActivity(MyPuizActivitys.class).setup();
		waitUntil(() -> !shown(answers.get(), R.id.myanswerloutProgBar) && !shown(questions.get(), R.id.puizloutProgBar));
		List<String> rows = AppHost.rows(answers.get(), R.id.livstview_myanswer_question, R.id.myanswer_title);
		// Fifteen answers, so the first page shows 10.
		assertEquals(asList(10, "初级会计职称报名需要什么条件？"), asList(rows.size(), rows.get(0)));
		assertTrue(shown(questions.get(), R.id.no_mypuizcontext));

		answers.destroy();
		questions.destroy();
		// After destroy, neither screen may leave its receiver registered.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(r -> r.broadcastReceiver instanceof MyAnswerActivity.MyReceiver || r.broadcastReceiver instanceof MyPuizActivitys.MyReceiver));
	}
}
