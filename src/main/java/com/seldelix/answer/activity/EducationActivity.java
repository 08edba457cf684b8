/*
 * Shows a paged list of accounts in one category, with a featured account in a header above it.
 * Fetching runs off the main thread: a FootUpDateExam runnable increments pageId and requests that
 * page, and the reply comes back to footHandler as message 4 on the main thread. The handler
 * parses the reply with getPostList, appends rows to listExper and refreshes the adapter. A null
 * reply rolls pageId back and retries. The first load and pull-to-refresh both go through the same
 * runnable, so each load asks for the page after the last one.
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

/**
 * 学历列表
 */

public class EducationActivity extends Activity {
	private MyListView accListVew;
	/**
	 * Consecutive failed requests. It is reset to 0 on any non-null reply, or when the third
	 * failure gives up.
	 */
	private int connCount = 0;
	private Handler footHandler;
	private String jsonStr;
	Context mContext;
	List<AccountInfo> listExper = new ArrayList<AccountInfo>();
	/**
	 * Last page requested. FootUpDateExam increments it before each request, so the first request
	 * asks for page 1.
	 */
	private int pageId = 0;
	private HttpUtil httpUtil = new HttpUtil();
	private AccountMyListAdapter accountlistAdapter;
	private AccountInfo accinfo;
	private TextView expert_title, head_name, headText, solve_text, help_text,
			income_text;
	private LinearLayout ac_homeloutProgBar, hot_accout;
	/**
	 * UserID of the featured account from element 0 of the last parsed reply. It is 0 until a
	 * reply arrives and is sent as the extra when the header is tapped.
	 */
	private int userid;
	private ImageView headImg;
	public ImageLoader imageLoader;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		this.mContext = this;
		init();
		imageLoader = new ImageLoader(this);
		BinderHandler();
		// listExper is still empty here, so this always starts the first fetch. It binds the
		// adapter to the same list object that getPostList later appends to.
		if (listExper.size() < 10) {
			new Thread(new FootUpDateExam(footHandler, 4)).start();
			accountlistAdapter = new AccountMyListAdapter(mContext, listExper);
			accListVew.setAdapter(accountlistAdapter);
		}
		// 条转具体的人的页面
		hot_accout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(EducationActivity.this,
						AccountReadActivity.class);
				intent.putExtra("userid", userid);
				startActivity(intent);
			}
		});
		// 点击刷新功能 的动态处理......

		accListVew
				.setonRefreshListener(new MyListView.OnRefreshListener() {

					public void onRefresh() {

						// The fetch runs on its own thread and reports to footHandler. The task
						// only waits two seconds before closing the refresh header, whether or not
						// the reply has arrived. Refreshing does not clear listExper, so it
						// appends the next page.
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {
								// simulate a background job
								try {
									new Thread(new FootUpDateExam(
											footHandler, 4)).start();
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
		// 条转具体的问题的页面 .........
		accListVew.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Intent intent = new Intent();
				intent.setClass(EducationActivity.this,
						AccountReadActivity.class);
				// MyListView occupies position 0 with its pull-to-refresh header, so the row index
				// is position - 1. A tap on position 0 itself would ask for index -1.
				intent.putExtra("userid", listExper.get(position - 1)
						.getUserId());
				startActivity(intent);
			}
		});

		expert_title.setText("学历类");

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
				case 4: {
					if (msg.obj != null) {
						jsonStr = msg.obj.toString();
						Log.v("JsonStr", jsonStr);
						// Replies shorter than 10 characters count as empty and only show a toast.
						if (jsonStr.length() >= 10) {
							JSONTokener jsonParser = new JSONTokener(jsonStr);
							try {
								JSONObject jsObj = (JSONObject) jsonParser
										.nextValue();
								getPostList(jsObj, jsonStr);
								// This runs even when getPostList stopped early, so rows parsed
								// before an exception still appear.
								accountlistAdapter.notifyDataSetChanged();

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							DialogTool.showToash(getApplicationContext(), "该页面无内容",
									3000);
						}
						ac_homeloutProgBar.setVisibility(View.GONE);
						connCount = 0;
					} else {
						// 其他的加载失败......
						// 失败的页回退，重试或下次刷新仍请求这一页
						pageId--;
						// connCount counts retries. Failures one and two start a new fetch, and
						// the third resets the counter and shows the network toast, so a page gets
						// at most three attempts. Each retry increments pageId again: if page 1
						// fails, pageId drops to 0 and the retry asks for 1 again.
						if (connCount == 2) {
							connCount = 0;
							DialogTool.showToash(getApplicationContext(), "网络不稳定请检查网络 ", 1000);
							ac_homeloutProgBar.setVisibility(View.GONE);
						} else {
							connCount++;
							new Thread(new FootUpDateExam(footHandler, 4))
									.start();
						}
					}
					break;
				}
				}
			}
		};
	}

	/**
	 * 解析json
	 * 
	 * @param jsobj
	 * @param jsonStr
	 */
	public void getPostList(JSONObject jsobj, String jsonStr) {
		// Element 0 of arr fills the header and userid, and only elements 1 onward become list
		// rows. A missing key or wrong type throws, is logged and ends parsing, keeping rows
		// already appended. An empty arr throws at get(0) and changes nothing.
		try {
			JSONArray jsonArray = jsobj.getJSONArray("arr");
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

	/**
	 * 从网络获取数据
	 * 
	 * @param handler
	 * @param what
	 */
	private void addExamFromWeb(Handler handler, int what) {

		String url = null;
		// pageId is read here on the worker thread, after run() has incremented it.
		url = ConfigUrl.educationUrl + "&page=" + pageId;
		Log.v("tag", url);
		// footHandler expects the reply as message what, with the body in obj, or null in obj on
		// failure.
		httpUtil.getHtmlByThread(url, "UTF-8", handler, what);

	}

	/**
	 * 更新线程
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
				// footHandler has no case for message 3, so it would be ignored there. Every
				// caller in this class passes 4.
				if (what == 3)
					handler.sendEmptyMessage(3);
				else {
					pageId++;
					addExamFromWeb(handler, what);
				}
			}
		}

	}

}
