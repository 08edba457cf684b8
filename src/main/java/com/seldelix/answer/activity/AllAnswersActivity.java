/*
 * Lists the questions for one user, whose id arrives in the starting intent under "Userid",
 * loading them page by page as JSON. A FootUpDateExam on a new thread raises pageId and hands the
 * page URL, pullHandler and code 4 to HttpUtil, and pullHandler reads the replies under case 4 on
 * the main thread. Each element of the reply's "arr" becomes an Index appended to indexs. Tapping
 * a row opens OtherQuestinContentActivity with that entry's id. Pull-to-refresh asks for the next
 * page and appends it.
 */
package com.seldelix.answer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.seldelix.answer.adapter.AllAnswerMyListAdapter;
import com.seldelix.answer.entity.Index;
import com.seldelix.answer.net.HttpUtil;
import com.seldelix.answer.utils.ConfigUrl;
import com.seldelix.answer.utils.DialogTool;
import com.seldelix.answer.views.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AllAnswersActivity extends Activity {
	private int userid;

	private LinearLayout allProgBar,alltishi;
	private Handler pullHandler;
	private MyListView allanswerList;
	/**
	 * Both start at 0; pageId is raised before each request, so the first asks for page 1, and
	 * connCount counts retries after null replies.
	 */
	private int connCount,pageId;
	private String jsonStr;
	private HttpUtil httpUtil = new HttpUtil();
	/**
	 * Only ever appended to, so pages pile up across refreshes.
	 */
	private List<Index> indexs = new ArrayList<Index>();
	Context mContext;
	private AllAnswerMyListAdapter allAnswerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_answer);

		init();

		// getExtras() must return a Bundle, so the starting intent needs extras; a missing
		// "Userid" key gives 0.
		userid = getIntent().getExtras().getInt("Userid");
		Log.v("Userid",""+userid);
		BinderHandler();

		// indexs is empty here, so the first page is always requested.
		if (indexs.size() < 10) {

			new Thread(new FootUpDateExam(pullHandler, 4)).start();

		}
		

		allanswerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(AllAnswersActivity.this, OtherQuestinContentActivity.class);
				// Position 1 maps to indexs index 0, and the id is sent as a String.
				intent.putExtra("id",
						String.valueOf(indexs.get(position - 1).getId()));
				startActivity(intent);
			}
		});
		allanswerList.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The fetch runs on its own thread, and the indicator closes after a fixed
				// 2-second sleep, whatever the fetch's outcome.
				new AsyncTask<Void, Void, Void>() {
					@SuppressWarnings("unchecked")
					@Override
					protected Void doInBackground(final Void... params) {
						try {
							new Thread(new FootUpDateExam(pullHandler, 4)).start();
							Thread.sleep(2000);

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(final Void result) {
						allanswerList.onRefreshComplete();
					}
				}.execute();
			}
		});

	}

	private void init() {
		mContext = this;
		allanswerList = (MyListView) findViewById(R.id.livstview_allanswer_question);
		allProgBar = (LinearLayout) findViewById(R.id.allloutProgBar);
		alltishi = (LinearLayout) findViewById(R.id.alltishi);
	}

	private void BinderHandler() {
		pullHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				JSONArray jsonArray;
				switch (msg.what) {

				case 4:
					//do parse json and other operator
					if (msg.obj != null) {

						jsonStr = msg.obj.toString();
						Log.v("JsonStr", jsonStr);
						// Replies of 10 characters or fewer count as no content, so the hint
						// layout alltishi is shown instead of the list.
						if (jsonStr.length() > 10) {
							JSONTokener jsonParser = new JSONTokener(jsonStr);
							try {

								JSONObject jsObj = (JSONObject) jsonParser
								.nextValue();

								jsonArray = jsObj.getJSONArray("arr");

								for (int i = 0; i < jsonArray.length(); i++) {
									Index index = new Index();
									JSONObject temp = (JSONObject) jsonArray
									.get(i);
									index.setId(temp.getInt("askid"));
									index.setTitle(temp.getString("title"));
									index.setAnswercounts(temp
											.getInt("Answercounts"));
									index.setPrice(temp.getInt("price"));
									index.setFeetype(temp.getInt("feetype"));
									index.setUserid(temp.getInt("Askuserid"));
									index.setUsername(temp
											.getString("AskUserName"));
									index.setAddDate(temp.getString("addDate"));
									indexs.add(index);
								}
								allProgBar.setVisibility(View.GONE);
								allanswerList.setVisibility(View.VISIBLE);
						// A new adapter over the whole of indexs is set after each parsed page. If
						// parsing throws first, entries already appended stay, and the progress
						// bar and list keep their visibility.
						allAnswerAdapter = new AllAnswerMyListAdapter(mContext,indexs);
							allanswerList.setAdapter(allAnswerAdapter);

							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							alltishi.setVisibility(View.VISIBLE);
							allProgBar.setVisibility(View.GONE);
						}

						// Reset for every non-null reply, including empty or unparsable ones.
						connCount = 0;
					} else {

						// After 3 retries (4 attempts in all) a toast is shown and fetching stops
						// until the next refresh. pageId steps back, so the retry or that refresh
						// asks the failed page again.
						pageId--;
						if (connCount == 3) {
							DialogTool.showToash(getApplicationContext(),
									"网络不稳定请检查网络 ", 1000);
							connCount = 0;
							return;
						} else {
							connCount++;
							new Thread(new FootUpDateExam(pullHandler, 4)).start();
						}
					}
					break;

				default:
					break;
				}
			}

		};
	}

	// 抓取后台接口数据
	private void addExamFromWeb(Handler handler, int what) {
					// For userid 5 and pageId 2 the URL ends in "id=5&type=0&page=2".
					String url = ConfigUrl.allanswerUrl + "id="
						+ userid + "&type=0"+ "&page="+pageId;
		Log.v("tag", url);
		httpUtil.getHtmlByThread(url, "UTF-8", handler, what);
	}

	/**
	 * One fetch step per new thread. A what of 3 only sends an empty message 3, which pullHandler
	 * ignores, and any other value raises pageId and requests that page.
	 */
	class FootUpDateExam implements Runnable {

		Handler handler;
		int what;

		public FootUpDateExam(Handler handler, int what) {
			this.handler = handler;
			this.what = what;
		}

		@Override
		public void run() {
			synchronized (this) {
				if (what == 3) {
					handler.sendEmptyMessage(3);
				} else {
					pageId++;
					addExamFromWeb(handler, what);	
				}
			}
		}
	}

}
