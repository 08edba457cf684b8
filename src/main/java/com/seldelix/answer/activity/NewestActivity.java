/*
 * Shows a paged list of the newest questions that grows on load-more and restarts from the first
 * page on pull-to-refresh. Each load runs FootUpDateExam on a new thread, which raises pageId and
 * asks HttpUtil for that page with message code 4 and footHandler. footHandler was created on the
 * main thread. It retries null replies, stops on "0", and otherwise parses the reply into Index
 * rows that it appends to indexs, the list behind the adapter. Handled replies end with onLoad,
 * which stops the list's refresh and load-more states.
 */
package com.seldelix.answer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.seldelix.answer.adapter.NewsQuestionAdapter;
import com.seldelix.answer.entity.Index;
import com.seldelix.answer.net.HttpUtil;
import com.seldelix.answer.utils.ConfigUrl;
import com.seldelix.answer.utils.DialogTool;
import com.seldelix.answer.views.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NewestActivity extends Activity implements XListView.IXListViewListener
{

	private Handler footHandler;
	HttpUtil httpUtil;
	String jsonStr;
	Context mContext;
	private Handler mHandler;
    private LinearLayout newsparbor, newest_context;

    XListView newsQuestion;
    private BaseAdapter newsQuestionAdapter;
    private Index index;
    /**
     * Retries made for the current page. It is reset to 0 after a parsed reply or when the handler
     * gives up.
     */
    int connCount = 0;
    List<Index> indexs = new ArrayList<Index>();
    /**
     * Last page requested. addExamFromWeb raises it before each request, so the first request asks
     * for page 1, and a null reply lowers it again.
     */
    int pageId = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.newest);
		mContext = this;

		
		// Must run before the first load thread starts, because that thread is handed footHandler.
		BinderHandler();


		httpUtil = new HttpUtil();
        newest_context=(LinearLayout)findViewById(R.id.newest_context);
        newsparbor = (LinearLayout) findViewById(R.id.newloutProgBar);

        newsQuestion = (XListView) findViewById(R.id.livstview_news_question);
		newsQuestion.setPullLoadEnable(true);

		// The thread starts before the adapter is set. Its reply is handled on the main thread
		// only after onCreate returns, so the adapter exists by then.
		new Thread(new FootUpDateExam(footHandler, 4)).start();

		newsQuestionAdapter = new NewsQuestionAdapter<>(mContext, indexs);
		newsQuestion.setAdapter(newsQuestionAdapter);
		newsQuestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent();

				intent.setClass(NewestActivity.this,
						OtherQuestinContentActivity.class);
				// Subtracts one, so list position 1 reads indexs entry 0.
				intent.putExtra("id",
						String.valueOf(indexs.get(position - 1).getId()));
				 startActivity(intent);
			}
		});


		newsQuestion.setXListViewListener(NewestActivity.this);
		mHandler = new Handler();
	}

	private void BinderHandler() {

		footHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {

					case 4:
						// Lowering pageId before each retry makes the retry ask for the same page
						// again. Trace from page 1: the first failure sets connCount to 1 and
						// retries page 1; the second sets it to 2 and retries page 1; the third
						// shows the toast and leaves pageId at 0.
						if (msg.obj == null) {

							// retry the request until the second failure
							if (connCount == 2) {
								DialogTool.showToash(getApplicationContext(),
										"网络不稳定请检查网络", 1000);
								connCount = 0;
								pageId--;
                                onLoad();

							} else {

								connCount++;
								pageId--;

								Thread thread = new Thread(new FootUpDateExam(
										NewestActivity.this.footHandler, 4));
								thread.start();

							}
						} else {

                            jsonStr = msg.obj.toString();
                            // "-1" only shows a toast. It then falls through and is parsed as
                            // JSON, which throws and is caught, ending the load.
                            if (jsonStr.equals("-1")) {
                                DialogTool.showToash(getApplicationContext(),
                                        "异常错误！", 1000);
                            }
                            // "0" means the server has no more rows. The spinner is hidden, the
                            // empty view shows only when no rows are listed, and the connCount
                            // reset does not run.
                            if (jsonStr.equals("0")) {



                                newsparbor.setVisibility(View.GONE);
                                if (indexs.size() == 0)
                                    newest_context.setVisibility(View.VISIBLE);
                                DialogTool.showToash(getApplicationContext(),
                                        "没有更多数！", 1000);
                                onLoad();
                                break;

                            }
                            if (jsonStr != null) {
								JSONTokener jsonParser = new JSONTokener(jsonStr);
								try {
									// nextValue yields a JSONObject only for a reply that starts
									// with a brace. Any other value fails the cast and lands in
									// the catch below.
									JSONObject jsObj = (JSONObject) jsonParser
											.nextValue();
									List<Index> lis = getPostLists(jsObj);

									// Appends rather than replaces, so pages accumulate until
									// onRefresh clears indexs.
									indexs.addAll(lis);
									newsQuestionAdapter.notifyDataSetChanged();
                                    newsparbor.setVisibility(View.GONE);
									newsQuestion.setVisibility(View.VISIBLE);
                                    onLoad();

								} catch (JSONException | ClassCastException e) {
									e.printStackTrace();
									newsparbor.setVisibility(View.GONE);
									onLoad();
								}

							}
                            connCount = 0;
                            break;
						}

				}

			}
		};
	}

	/**
	 * Builds one Index per entry of the "arr" array. The catch wraps the whole loop, so a missing
	 * key or wrong type keeps the rows read before it and drops the rest. A missing "arr" gives an
	 * empty list.
	 */
	public List<Index> getPostLists(JSONObject jsobj) {
		List<Index> aList = new ArrayList<Index>();

		try {

			JSONArray jsonArray = jsobj.getJSONArray("arr");
			for (int i = 0; i < jsonArray.length(); i++) {
				index = new Index();
				JSONObject temp = (JSONObject) jsonArray.get(i);

				index.setId(temp.getInt("id"));
				index.setTitle(temp.getString("title"));
				index.setAnswercounts(temp.getInt("Answercounts"));
				index.setPrice(temp.getInt("price"));
				index.setFeetype(temp.getInt("feetype"));
				index.setUsername(temp.getString("username"));
				index.setUserid(temp.getInt("userid"));
				index.setAddDate(temp.getString("addDate"));
				index.setUserphoto(temp.getString("userphoto"));
				aList.add(index);

			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		return aList;

	}


	/**
	 * Runs on the worker thread and raises pageId first, so with pageId at 2 the URL ends in
	 * "&page=3".
	 */
	private void addExamFromWeb(Handler handler, int tabType) {
        pageId++;
        String strUrl = ConfigUrl.webHomeUrl + "0" + "&page=" + pageId;

		httpUtil.getHtmlByThread(strUrl, "UTF-8", handler, tabType);
	}

	class FootUpDateExam implements Runnable {

		Handler handler;
		int what;

		public FootUpDateExam(Handler handler, int what) {
			super();
			this.handler = handler;
			this.what = what;
		}

		public void run() {
			synchronized (this) {

				addExamFromWeb(handler, what);

			}

		}

	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
                // Runs on the main thread after a 2000 ms delay. Resetting pageId to 0 makes the
                // next request ask for page 1.
                pageId = 0;

				indexs.clear();
				Thread thread = new Thread(new FootUpDateExam(footHandler,
						4));
				thread.start();
				// A new adapter over the cleared list replaces the old one. The new rows reach
				// indexs later, through footHandler.
				newsQuestionAdapter = new NewsQuestionAdapter<>(mContext,
						indexs);
				newsQuestion.setAdapter(newsQuestionAdapter);
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {

		Thread thread = new Thread(new FootUpDateExam(footHandler,
				4));
		thread.start();
		// This notify runs before the new page arrives. The rows appear when footHandler appends
		// them and notifies again.
		newsQuestionAdapter.notifyDataSetChanged();
	}

	/**
	 * Ends both the pull-to-refresh and load-more states, whichever one is active.
	 */
	private void onLoad() {
		newsQuestion.stopRefresh();
		newsQuestion.stopLoadMore();
		newsQuestion.setRefreshTime("刚刚");
	}

}
