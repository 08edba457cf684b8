/*
 * Shows one expert's profile in a header and a paged list of further expert entries, loaded as
 * JSON page by page. Each fetch runs a FootUpDateExam on a new thread, which raises pageId and
 * hands the page URL, footHandler and the code 4 to HttpUtil. footHandler reads replies under case
 * 4 on the main thread. A parsed reply goes through getPostList, which fills the header views and
 * userid from the first array element and appends the rest to listExper, the list the adapter
 * shows. Pull-to-refresh asks for the next page and appends it, and null replies step pageId back
 * and retry, counted in connCount.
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

public class AccountActivity extends Activity {
	Context mContext;
	LinearLayout ac_homeloutProgBar;
	
	private TextView solve_text, help_text, income_text, head_name,
			expert_title;
	private LinearLayout hot_accout;
	private ImageView headImg;
	private AccountInfo accinfo;
	private Handler footHandler;
	/**
	 * Text of the latest reply received by footHandler, kept for logging and parsing.
	 */
	private String jsonStr;
	private MyListView accListVew;
	private AccountMyListAdapter accountlistAdapter;
	private TextView headText;
	/** 防止无限次联网 */
	private int connCount = 0;

	/**
	 * Rows shown by accountlistAdapter; getPostList only appends to it, so pages pile up across
	 * refreshes and no entry is ever removed.
	 */
	List<AccountInfo> listExper = new ArrayList<AccountInfo>();

	public ImageLoader imageLoader;
	/**
	 * Shared by the fetch threads and footHandler; it is raised before each request, so starting
	 * from 0 the first request asks for page 1.
	 */
	private int pageId = 0;
	private HttpUtil httpUtil = new HttpUtil();
	/**
	 * Id from the first element of the latest parsed reply; it stays 0 until a reply is parsed, so
	 * a tap on hot_accout before then passes 0.
	 */
	private int userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		mContext = this;
		init();
		imageLoader = new ImageLoader(this);
		BinderHandler();
		// listExper is still empty here, so the first fetch always starts. The adapter is attached
		// after the thread starts, but messages sent to footHandler are handled on this main
		// thread only after onCreate returns, so the adapter exists when notifyDataSetChanged
		// runs.
		if (listExper.size() < 10) {
			new Thread(new FootUpDateExam(footHandler, 4)).start();
			accountlistAdapter = new AccountMyListAdapter(mContext,
					listExper);
			accListVew.setAdapter(accountlistAdapter);

		}
		hot_accout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AccountActivity.this,
						AccountReadActivity.class);
				intent.putExtra("userid", userid);
				startActivity(intent);
			}
		});
		accListVew.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The fetch runs on its own thread, and the refresh indicator closes after a fixed
				// 2-second sleep, not when the reply arrives.
				new AsyncTask<Void, Void, Void>() {
					@SuppressWarnings("unchecked")
					@Override
					protected Void doInBackground(final Void... params) {
						try {
							new Thread(new FootUpDateExam(footHandler, 4)).start();
							Thread.sleep(2000);

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(final Void result) {
						accListVew.onRefreshComplete();
					}
				}.execute();
			}
		});
		accListVew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(AccountActivity.this,
						AccountReadActivity.class);
				// Rows are offset by one: list position 1 maps to listExper index 0.
				intent.putExtra("userid", listExper.get(position - 1).getUserId());
				startActivity(intent);

			}

		});
		expert_title.setText("财会类");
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

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 4:
					if (msg.obj != null) {
						jsonStr = msg.obj.toString();
						Log.v("JsonStr", jsonStr);
						// Replies shorter than 10 characters count as an empty page: a 9-character
						// reply shows the toast, while a 10-character one is parsed.
						if (jsonStr.length() >= 10) {
							JSONTokener jsonParser = new JSONTokener(jsonStr);
							JSONObject jsObj;
							try {
								// Failures in parsing, filling or notifying are only logged; the
								// progress bar is still hidden and connCount reset below.
								jsObj = (JSONObject) jsonParser.nextValue();
								getPostList(jsObj, jsonStr);
								accountlistAdapter.notifyDataSetChanged();

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							DialogTool.showToash(getApplicationContext(),
									"该页面无内容", 3000);
						}
						ac_homeloutProgBar.setVisibility(View.GONE);
						connCount = 0;
					} else {

						// pageId steps back, so the retry, or after the last one the next refresh,
						// asks the failed page again. After 2 retries (3 attempts in all) it gives up
						// with a toast and hides the progress bar.
						pageId--;
						if (connCount == 2) {
							connCount = 0;
							DialogTool.showToash(getApplicationContext(), "网络不稳定请检查网络 ", 1000);
							ac_homeloutProgBar.setVisibility(View.GONE);
							return;
						} else {
							connCount++;
							new Thread(new FootUpDateExam(footHandler, 4))
									.start();
						}
					}

					break;
				default:
					break;
				}
			}

		};
	}

	/**
	 * Element 0 of "arr" is the expert shown in the header and also sets userid; each element from
	 * index 1 becomes an AccountInfo appended to listExper. A one-element array changes only the
	 * header, and an empty one throws at get(0) so nothing changes. Any JSON error stops the work
	 * at that point, and views already set and entries already appended stay.
	 */
	public void getPostList(JSONObject jsobj, String jsonStr) {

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

	/** 抓取后台接口数据 */
	private void addExamFromWeb(Handler handler, int what) {

		// For pageId 3 the URL is accountUrl followed by "&page=3"; handler and what are passed on
		// so the reply comes back to footHandler under case 4.
		String url = ConfigUrl.accountUrl + "&page=" + pageId;
		Log.v("tag", url);
		httpUtil.getHtmlByThread(url, "UTF-8", handler, what);

	}

	/**
	 * One fetch step; each new thread gets a new instance. A what of 3 only sends an empty message
	 * 3, which footHandler's default branch ignores, and any other value raises pageId and
	 * requests that page.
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
