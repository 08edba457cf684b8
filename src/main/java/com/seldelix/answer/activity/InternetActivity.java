/*
 * Shows one person's summary in a header above a paged list of accounts fetched from
 * ConfigUrl.netUrl. Each request runs on a new thread through FootUpDateExam, which raises pageId
 * and calls HttpUtil. The reply reaches footHandler on the main thread as message 4. getPostList
 * fills the header views and userid from the first array entry and appends the other entries to
 * listExper, the list behind accountlistAdapter. Pull-to-refresh and failed requests both start
 * FootUpDateExam again, and tapping the header or a row opens AccountReadActivity with a user id.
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

public class InternetActivity extends Activity {
	private Handler footHandler;
	/**
	 * Failed attempts since the last reply with a body.
	 */
	private int connCount = 0;
	List<AccountInfo> listExper = new ArrayList<AccountInfo>();
	LinearLayout ac_homeloutProgBar;
	/**
	 * Page last requested; FootUpDateExam raises it before each request, and the handler lowers it
	 * after a failure.
	 */
	private int pageId = 0;
	private HttpUtil httpUtil = new HttpUtil();
	private MyListView accListVew;
	private String jsonStr;
	private AccountMyListAdapter accountlistAdapter;
	/**
	 * Set from the header entry of each parsed page; stays 0 until a page parses.
	 */
	private int userid;
	private LinearLayout hot_accout;
	// 头部
	private ImageView headImg;
	private TextView headText;
	private TextView solve_text;
	private TextView help_text;
	private TextView income_text;
	private TextView head_name;
	private TextView expert_title; 

	public ImageLoader imageLoader;
	private AccountInfo accinfo;
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		mContext = this;
		init();
		imageLoader = new ImageLoader(this);
		BinderHandler();
		// listExper is new at this point, so the check holds on create: the first page is
		// requested and the adapter is bound.
		if (listExper.size() < 10) {
			new Thread(new FootUpDateExam(footHandler, 4)).start();
			accountlistAdapter = new AccountMyListAdapter(mContext, listExper);
			accListVew.setAdapter(accountlistAdapter);
		}
		hot_accout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(InternetActivity.this, AccountReadActivity.class);
				// Sends the user id of the header entry from the last parsed page.
				intent.putExtra("userid", userid);
				startActivity(intent);

			}
		});
		accListVew.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The worker thread only starts the request. The two-second sleep decides how long
				// the refresh header shows, not when the reply arrives. Neither pageId nor
				// listExper is reset, so each pull appends the next page.
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						try {
							new Thread(new FootUpDateExam(footHandler, 4)).start();
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return null;
					}

					protected void onPostExecute(Void result) {
						accListVew.onRefreshComplete();
					}

				}.execute();

			}

		});
		accListVew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(InternetActivity.this, AccountReadActivity.class);
				// The row position is shifted down by one before indexing listExper, so row 1
				// opens the first account.
				intent.putExtra("userid", listExper.get(position - 1).getUserId());
				startActivity(intent);
			}
		});
		expert_title.setText("计算机类");
	}

	private void init() {
		expert_title = (TextView) findViewById(R.id.expert_title);
		ac_homeloutProgBar = (LinearLayout) this.findViewById(R.id.ac_homeloutProgBar);
		headImg = (ImageView) this.findViewById(R.id.head_Img);
		headText = (TextView) findViewById(R.id.head_text);
		solve_text = (TextView) findViewById(R.id.solve_text);
		help_text = (TextView) findViewById(R.id.help_text);
		income_text = (TextView) findViewById(R.id.income_text);
		head_name = (TextView) findViewById(R.id.head_name);
		accListVew = (MyListView) this.findViewById(R.id.livstview_account_question);
		hot_accout = (LinearLayout) findViewById(R.id.hot_account);
	}

	private void BinderHandler() {
		footHandler = new Handler() {

			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				switch (msg.what) {

				case 4:

					if (msg.obj != null) {

						jsonStr = msg.obj.toString();
						Log.v("JsonStr", jsonStr);
						// Replies shorter than 10 characters count as an empty page; anything
						// longer must parse as a JSON object.
						if (jsonStr.length() >= 10) {
							JSONTokener jsonParser = new JSONTokener(jsonStr);
							try {
								JSONObject jsObj = (JSONObject) jsonParser.nextValue();
								getPostList(jsObj, jsonStr);
								accountlistAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							DialogTool.showToash(getApplicationContext(), "该页面无内容", 3000);
						}

						// The progress bar hides on every reply with a body, whether it parsed or
						// not.
						ac_homeloutProgBar.setVisibility(View.GONE);
						connCount = 0;
					} else {
						// 请求失败时重试，超过次数则放弃
						// FootUpDateExam increments pageId again, so the retry, or after the last one
						// the next refresh, asks the failed page.
						pageId--;
						// A page gets a first try and two retries. The first two failures raise
						// connCount to 1 and then 2, and the third gives up with a toast and
						// resets the count.
						if (connCount == 2) {
							connCount = 0;
							DialogTool.showToash(getApplicationContext(), "网络不稳定请检查网络 ", 1000);
							ac_homeloutProgBar.setVisibility(View.GONE);
						} else {
							connCount++;
							new Thread(new FootUpDateExam(footHandler, 4)).start();
						}
					}

					break;
				}
			};
		};
	}

	public void getPostList(JSONObject jsobj, String jsonStr) {

		try {
			JSONArray jsonArray = jsobj.getJSONArray("arr");

			// Element 0 describes the person in the header, and listed accounts start at index 1,
			// so an arr of n entries adds n - 1 rows. An empty arr throws here before anything is
			// set.
			JSONObject temps = (JSONObject) jsonArray.get(0);

			head_name.setText(temps.getString("realname"));
			headText.setText(temps.getString("zjRank"));
			help_text.setText("以解决问题:" + temps.getString("FinshPoint"));
			solve_text.setText("帮助总人数:" + temps.getString("AnswerCounts"));
			income_text.setText("获得的收益:" + temps.getString("AllMoney"));
			imageLoader.DisplayImage(temps.getString("UserPhoto"), headImg);
			userid = temps.getInt("UserID");
			for (int i = 1; i < jsonArray.length(); i++) {

				JSONObject temp = (JSONObject) jsonArray.get(i);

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

	private void addExamFromWeb(Handler handler, int what) {

		// pageId is read here but set by FootUpDateExam.run; the first request reads 1.
		String url = ConfigUrl.netUrl + "&page=" + pageId;
		Log.v("tag", url);
		httpUtil.getHtmlByThread(url, "UTF-8", handler, what);
	}

	class FootUpDateExam implements Runnable {
		Handler handler;
		int what;

		public FootUpDateExam(Handler handler, int what) {
			this.handler = handler;
			this.what = what;
		}

		/**
		 * A what of 3 only posts an empty message 3, which footHandler has no case for. The lock
		 * is on this instance, and each request builds a new one.
		 */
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
