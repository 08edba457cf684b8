/*
 * Shows the trade-category expert page: it fetches expert pages over the network on a background
 * thread and renders them in a pull-to-refresh list. Each fetch runs through FootUpDateExam, which
 * increments pageId and calls addExamFromWeb. The reply reaches footHandler as message 4 on the
 * main thread. There the JSON goes to getPostList, which fills the header views from the first
 * array element and appends the rest to listExper, the list behind accountlistAdapter. pageId,
 * connCount and userid are shared by these steps, and every fetch advances the page, so refreshes
 * append further pages rather than replacing the list.
 */
package com.seldelix.answer.activity;

import android.annotation.SuppressLint;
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

public class TradeActivity extends Activity {

	Context mContext;

	LinearLayout ac_homeloutProgBar;

	private TextView expert_title;
	private int userid;

	/**
	 * Retries made for the current failed request; reset to 0 after success or after the second
	 * retry.
	 */
	private int connCount = 0;

	/** 资料列表项 */

	private ImageView headImg;
	private TextView headText,head_name;
	private TextView solve_text,help_text;
	private TextView income_text;
	private MyListView accListVew;
	private LinearLayout hot_accout;

	/** 专家类列表项对象 */
	private AccountInfo accinfo;
	/** 专家类列表适配器对象 */
	private AccountMyListAdapter accountlistAdapter;
	/** 专家类数据存放集合 */
	List<AccountInfo> listExper = new ArrayList<AccountInfo>();

	/**
	 * Last page number requested; it starts at 0 and FootUpDateExam increments it before each
	 * request, so the first request asks for page 1.
	 */
	private int pageId = 0;

	/** 访问网络 */
	private HttpUtil httpUtil = new HttpUtil();

	private Handler footHandler;

	/** 访问网络返回的数据 */
	private String jsonStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.account);

		mContext = this;
		init();
		// Created before any reply is handled, because getPostList uses it to load the header
		// photo.
		imageLoader = new ImageLoader(this);
		BinderHandler();

		/** 为适配器添加数据 */
		if (listExper.size() < 10) {
			// The fetch starts before the adapter exists. Its reply is handled on the main thread
			// only after onCreate returns, and by then the adapter below is attached.
			new Thread(new FootUpDateExam(footHandler, 4)).start();

			accountlistAdapter = new AccountMyListAdapter(mContext, listExper);
			accListVew.setAdapter(accountlistAdapter);
		}

		hot_accout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TradeActivity.this, AccountReadActivity.class);
				// userid stays 0 until getPostList has read the header element of a reply.
				intent.putExtra("userid", userid);
				startActivity(intent);
			}
		});

		// 下拉刷新--------------------------------------------------------------------
		accListVew.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							// Each refresh starts a new fetch, which advances pageId, so the next
							// page is appended below the rows already shown.
							new Thread(new FootUpDateExam(footHandler, 4))
									.start();
							// The refresh indicator is closed after a fixed 2 s wait, whether or
							// not the fetch has finished by then.
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {

						// Runs on the main thread after the wait, so the list view may be touched
						// here.
						accListVew.onRefreshComplete();
					}

				}.execute();
			}
		});
		// 列表项ListView点击事件
		accListVew.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				/**
				 * 显示点击的列表项，position - 1 为该项在listExper中的下标
				 */
				Intent intent = new Intent();
				intent.setClass(TradeActivity.this, AccountReadActivity.class);
				intent.putExtra("userid", listExper.get(position - 1).getUserId());
				startActivity(intent);
			}
		});
		expert_title.setText("外贸类");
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

	/**
	 * @Method: BinderHandler @Description: 消息机制更新ui
	 */
	@SuppressLint("HandlerLeak")
	private void BinderHandler() {
		footHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 4:

					// A null obj means the request failed. The handler retries it up to two more
					// times, then resets the counter, shows a toast and hides the progress bar.
					if (msg.obj == null) {
						// FootUpDateExam increments pageId again, so the retry, or after the last one
						// the next refresh, asks the failed page.
						pageId--;
						// 请求失败时重试，最多两次
						if (connCount == 2) {
							connCount = 0;
							DialogTool.showToash(getApplicationContext(), "网络不稳定请检查网络 ", 1000);
							ac_homeloutProgBar.setVisibility(View.GONE);
						} else {
							connCount++;
							new Thread(new FootUpDateExam(footHandler, 4)).start();
						}
					} else {
						jsonStr = msg.obj.toString();
						Log.v("JsonStr", jsonStr);
						// Replies shorter than 10 characters are taken as an empty page and only
						// shown as a toast.
						if (jsonStr.length() >= 10) {
							JSONTokener jsonParser = new JSONTokener(jsonStr);
							try {
								JSONObject jsObj = (JSONObject) jsonParser
										.nextValue();
								getPostList(jsObj, jsonStr);
								// The adapter holds listExper itself, so this only redraws the
								// rows getPostList just appended.
								accountlistAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							DialogTool.showToash(getApplicationContext(),
									"该页面无内容", 3000);
						}

						// The progress bar is hidden and the retry count cleared even when parsing
						// threw.
						ac_homeloutProgBar.setVisibility(View.GONE);
						connCount = 0;
					}
					break;
				}

			}
		};
	}

	public void getPostList(JSONObject jsobj, String jsonStr) {

		try {
			JSONArray jsonArray = jsobj.getJSONArray("arr");
			// Element 0 is the expert's profile for the header, not a list row.
			JSONObject temps = (JSONObject) jsonArray.get(0);
			head_name.setText(temps.getString("realname"));
			headText.setText(temps.getString("zjRank"));
			help_text.setText("以解决问题:"+temps.getString("FinshPoint"));
			solve_text.setText("帮助总人数:"+temps.getString("AnswerCounts"));
			income_text.setText("获得的收益:"+temps.getString("AllMoney"));
			imageLoader.DisplayImage(temps.getString("UserPhoto"), headImg);
			// Kept for the header click, which opens AccountReadActivity for this user.
			userid = temps.getInt("UserID");
			// Starts at 1 to skip the header element. For an array of 5 elements, 4 rows are
			// appended.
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
			// A missing or mistyped key stops the loop here. Rows appended before the failing
			// element stay in listExper.
			e.printStackTrace();
		}

	}

	private void addExamFromWeb(Handler handler, int what) {

		// With pageId at 1 the request is tradeUrl followed by "&page=1". HttpUtil receives the
		// handler and message code, and the handler's case 4 then gets the body, or a null obj on
		// failure.
		String url = ConfigUrl.tradeUrl + "&page=" + pageId;
		Log.v("tag", url);
		httpUtil.getHtmlByThread(url, "UTF-8", handler, what);

	}

	/**
	 * Runnable that starts one fetch off the main thread; each call site creates a new instance.
	 */
	class FootUpDateExam implements Runnable {

		Handler handler;
		int what;

		public FootUpDateExam(Handler handler, int what) {
			this.handler = handler;
			this.what = what;
		}

		public void run() {
			synchronized (this) {
				if (what == 3) {
					handler.sendEmptyMessage(3);
				} else {
					// pageId is advanced before the URL is built, which is why the failure path in
					// the handler decrements it first.
					pageId++;
					addExamFromWeb(handler, what);
				}

			}
		}

	}

	// 获取图片类
	public ImageLoader imageLoader;

}
