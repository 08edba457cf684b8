/*
 * Shows a header profile and a list of accounts loaded page by page from ConfigUrl.offUrl.
 * FootUpDateExam runs on a new thread, raises pageId and calls addExamFromWeb, which asks HttpUtil
 * for that page with message code 4 and footHandler. footHandler is bound on the main thread in
 * BinderHandler. It retries null replies and passes replies of ten or more characters to
 * getPostList. getPostList fills the header from the first array entry and appends the rest to
 * listExper, the list behind accountlistAdapter. Pull-to-refresh starts another load without
 * resetting pageId, so it fetches the next page.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldelix.answer.adapter.AccountMyListAdapter;
import com.seldelix.answer.entity.AccountInfo;
import com.seldelix.answer.net.HttpUtil;
import com.seldelix.answer.utils.ConfigUrl;
import com.seldelix.answer.utils.DialogTool;
import com.seldelix.answer.utils.ImageLoader;
import com.seldelix.answer.views.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OfficailActivity extends Activity {


    private LinearLayout hot_accout;
	LinearLayout ac_homeloutProgBar;
	Context mContext;
	private TextView solve_text;
	private TextView help_text;
	private TextView income_text;
	private TextView head_name;
	private ImageView headImg;
	private TextView headText;
	private TextView expert_title;
	public ImageLoader imageLoader;
	private MyListView accListVew;
	private AccountMyListAdapter accountlistAdapter;
	private Handler footHandler;
    private AccountInfo accinfo;

	/**
	 * User ID of the header entry. It is 0 until a page is parsed, and the header click passes it
	 * on.
	 */
	private int userid;

	/**
	 * Retries made for the current page. It is reset to 0 on any non-null reply or when the
	 * handler gives up.
	 */
	private int connCount = 0;
	private String jsonStr;
	List<AccountInfo> listExper = new ArrayList<>();
	/**
	 * Last page requested. run raises it before each request, so the first request asks for page
	 * 1.
	 */
	private int pageId = 0;
	private HttpUtil httpUtil = new HttpUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.account);

		mContext = this;
		init();
		imageLoader = new ImageLoader(this);
		// Must run before the load thread below is created, because that thread is handed
		// footHandler.
		this.BinderHandler();
		// listExper is still empty here, so this branch always runs on create.
		if (listExper.size() < 10) {
			// The reply is handled on the main thread only after onCreate returns, so the adapter
			// set just below is in place by then.
			new Thread(new FootUpDateExam(footHandler, 4)).start();
			accountlistAdapter = new AccountMyListAdapter(mContext, listExper);
			accListVew.setAdapter(accountlistAdapter);

		}
		hot_accout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(OfficailActivity.this,
						AccountReadActivity.class);
				// Sends the header user's ID, taken from the most recently parsed page.
				intent.putExtra("userid", userid);
				startActivity(intent);

			}
		});
		accListVew.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// doInBackground only starts the load and then waits 2000 ms. onRefreshComplete
				// then runs on the main thread, whether or not the reply has arrived.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							// pageId is not reset, so a refresh asks for the page after the last
							// one, and its rows are appended to listExper.
							new Thread(new FootUpDateExam(footHandler, 4)).start();
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						accListVew.onRefreshComplete();
					}
				}.execute();
			}
		});
		accListVew.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent();
				intent.setClass(OfficailActivity.this,
						AccountReadActivity.class);
				// Subtracts one, so list position 1 reads listExper entry 0.
				intent.putExtra("userid", listExper.get(position - 1)
						.getUserId());
				startActivity(intent);
			}

		});

		expert_title.setText("公务员");


	}

	private void init() {

		expert_title = (TextView) findViewById(R.id.expert_title);
		ac_homeloutProgBar = (LinearLayout) findViewById(R.id.ac_homeloutProgBar);
		headImg = (ImageView) findViewById(R.id.head_Img);
		headText = (TextView) findViewById(R.id.head_text);
		solve_text = (TextView) findViewById(R.id.solve_text);
		help_text = (TextView) findViewById(R.id.help_text);
		income_text = (TextView) findViewById(R.id.income_text);
		head_name = (TextView) findViewById(R.id.head_name);
		accListVew = (MyListView) findViewById(R.id.livstview_account_question);
        hot_accout = (LinearLayout) findViewById(R.id.hot_account);
	}

	private void BinderHandler() {
		footHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

					case 4:
						// A null result is retried twice. After a third failure it gives up with a
						// toast and hides the progress bar.
						if (msg.obj == null) {
							// step back to the failed page, for the retry or the next refresh
							pageId--;
							// retry the request until the second failure
							if (connCount == 2) {
								connCount = 0;
								DialogTool.showToash(getApplicationContext(), "网络不稳定请检查网络 ", 1000);
								ac_homeloutProgBar.setVisibility(View.GONE);
							} else {
								connCount++;
								new Thread(new FootUpDateExam(OfficailActivity.this.footHandler, 4)).start();
							}
						} else {
							jsonStr = msg.obj.toString();
							Log.v("JsonStr", jsonStr);
							// Replies shorter than ten characters are treated as an empty page and
							// only get a toast. For example, "0" has length 1.
							if (jsonStr.length() >= 10) {
								JSONTokener jsonParser = new JSONTokener(jsonStr);
								try {
									// nextValue yields a JSONObject only for a reply that starts
									// with a brace. Anything else fails the cast and is caught
									// below.
									JSONObject jsObj = (JSONObject) jsonParser
											.nextValue();
									getPostList(jsObj, jsonStr);
									accountlistAdapter.notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								DialogTool.showToash(getApplicationContext(),
										"该页面无内容", 3000);
							}
							// Runs after both parsed and short replies, so any non-null reply ends
							// the progress display and the retry count.
							ac_homeloutProgBar.setVisibility(View.GONE);
							connCount = 0;

						}
						break;

				}

			}
		};
	}

	/**
	 * Any JSON error ends the method. With an empty "arr", get(0) throws before the header or the
	 * list changes. A bad entry in the loop keeps the entries added before it.
	 */
	public void getPostList(JSONObject jsobj, String jsonStr) {

		try {

			JSONArray jsonArray = jsobj.getJSONArray("arr");
			// the first entry fills the header, the rest go into the list
			JSONObject temps = (JSONObject) jsonArray.get(0);
			head_name.setText(temps.getString("realname"));
			headText.setText(temps.getString("zjRank"));
			help_text.setText("以解决问题:" + temps.getString("FinshPoint"));
			solve_text.setText("帮助总人数:" + temps.getString("AnswerCounts"));
			income_text.setText("获得的收益:" + temps.getString("AllMoney"));
			imageLoader.DisplayImage(temps.getString("UserPhoto"), headImg);
			userid = temps.getInt("UserID");
			// Starts at 1 because entry 0 filled the header. AllMoney is read as a double here but
			// as text for the header.
			for (int i = 1; i < jsonArray.length(); i++) {

				JSONObject temp = (JSONObject) jsonArray.get(i);
                // accinfo is a field, reused for each entry; each new object is added to
                // listExper.
                accinfo = new AccountInfo();
                accinfo.setUserName(temp.getString("UserName"));
                accinfo.setUserId(temp.getInt("UserID"));
                accinfo.setRealname(temp.getString("realname"));
                accinfo.setAnswerCounts(temp.getInt("AnswerCounts"));
                accinfo.setFinshPoint(temp.getInt("FinshPoint"));
                accinfo.setZjlv(temp.getInt("zjlv"));
                accinfo.setSetAskPrice(temp.getInt("setAskPrice"));
                accinfo.setAllMoney(temp.getDouble("AllMoney"));
                accinfo.setCID(temp.getInt("CID"));
                accinfo.setCName(temp.getString("CName"));
                accinfo.setCID1(temp.getString("CID1"));
                accinfo.setCName1(temp.getString("CName1"));
                accinfo.setCID2(temp.getString("CID2"));
                accinfo.setCName2(temp.getString("CName2"));
                accinfo.setCID3(temp.getString("CID3"));
                accinfo.setCName3(temp.getString("CName3"));
                accinfo.setBilv(temp.getString("bilv"));
                accinfo.setUserPhoto(temp.getString("UserPhoto"));
                accinfo.setZjRank(temp.getString("zjRank"));
                listExper.add(accinfo);
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Leaves pageId as it is. run raises it before calling here, so pageId 2 gives a URL ending in
	 * "&page=2".
	 */
	private void addExamFromWeb(Handler handler, int what) {
		String strUrl = ConfigUrl.offUrl + "&page=" + pageId;
		Log.v("tag", strUrl);
		httpUtil.getHtmlByThread(strUrl, "UTF-8", handler, what);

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

				// A what of 3 sends an empty message 3 and makes no request. footHandler has a
				// case only for 4, so that message changes nothing. Every call in this class
				// passes 4.
				if (this.what == 3) {
					handler.sendEmptyMessage(3);
				} else {
					pageId++;
					addExamFromWeb(handler, what);
				}

			}

		}

	}

}
