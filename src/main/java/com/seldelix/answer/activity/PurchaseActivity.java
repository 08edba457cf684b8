/*
 * Shows a ranked list of question entries fetched over HTTP and opens a detail screen when a row
 * is tapped. onCreate sets up a UI-thread Handler, starts a worker thread whose runnable requests
 * the ranklist URL, and binds a RanklistsAdapter to the shared list. The reply comes back as
 * message 4. A null payload triggers a bounded retry. A payload of at least ten characters is
 * parsed from its "arr" array into Ranklist rows, which are appended to the list before the
 * adapter is notified.
 */
package com.seldelix.answer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldelix.answer.adapter.RanklistsAdapter;
import com.seldelix.answer.entity.Ranklist;
import com.seldelix.answer.net.HttpUtil;
import com.seldelix.answer.utils.ConfigUrl;
import com.seldelix.answer.utils.DialogTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PurchaseActivity extends Activity {
	private ListView lv_price;
	private int pageId = 1;
	private View footerView;
	private TextView tv_showMore;
	private LinearLayout lloutProgBar;// 进度条
	private ProgressBar flashBar;
	private HttpUtil httpUtil = new HttpUtil();
	private String jsonStr;
	private Handler footHandler;
	/**
	 * Counts consecutive null replies. With the check against 2 in the handler, a load is tried at
	 * most three times, and any non-null reply resets it to 0.
	 */
	int connCount = 0;
	private BaseAdapter RanklistAdapter;
	/**
	 * Backing data for the adapter; in this class it is only appended to, on the UI thread, so row
	 * positions stay valid for the click handler.
	 */
	private List<Ranklist> list = new ArrayList<Ranklist>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.price);
		lv_price = (ListView) findViewById(R.id.lv_price);
		footerView = LayoutInflater.from(this).inflate(R.layout.foot, null);// 加载页底

		lloutProgBar = (LinearLayout) findViewById(R.id.lloutProgBar);// 提示加载进度条
		BinderHandler();
		// The list is still empty here, so the first fetch starts now. The thread starts before
		// the adapter is set, but its reply is handled on this UI thread and cannot run until
		// onCreate returns, so the adapter exists by then.
		if (list.size() < 10) {
			new Thread(new FootUpDateExam(footHandler, 4)).start();
			RanklistAdapter = new RanklistsAdapter<Ranklist>(
					PurchaseActivity.this, list);
			lv_price.setAdapter(RanklistAdapter);
		}
		lv_price.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postion,
					long id) {
				Intent intent = new Intent(PurchaseActivity.this,OtherQuestinContentActivity.class);
				// A plain ListView without header rows, so the click position indexes the list
				// directly.
				intent.putExtra("id", list.get(postion).getId().toString());
				startActivity(intent);
			}
		});
	}

	private void BinderHandler() {
		// Created with no looper argument on the UI thread, so handleMessage runs there and may
		// touch views and the adapter.
		footHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 3:
					RanklistAdapter.notifyDataSetChanged();
					break;
				case 4:
					if (null == msg.obj) {
						// Trace: the first null reply raises connCount to 1 and retries, and the
						// second raises it to 2 and retries. The third finds 2, resets it to 0 and
						// stops after refreshing the list.
						if (connCount == 2) {
							connCount = 0;
							RanklistAdapter.notifyDataSetChanged();
						} else {
							connCount++;
							new Thread(new FootUpDateExam(footHandler, 4)).start();
							RanklistAdapter.notifyDataSetChanged();
						}

					} else {
						jsonStr = msg.obj.toString();
						// Replies shorter than ten characters are treated as carrying no rows and
						// only show a toast.
						if (jsonStr.length() >= 10) {
							String jsonStr = msg.obj.toString();
							JSONTokener jsonParser = new JSONTokener(jsonStr);
							try {
								// Rows are collected in a local list and added only after the
								// whole array parses. A missing key therefore throws JSONException
								// and leaves the shown list unchanged.
								JSONObject obj = (JSONObject) jsonParser.nextValue();
								JSONArray jar = obj.getJSONArray("arr");
								List<Ranklist> lists = new ArrayList<Ranklist>();
								for (int i = 0; i < jar.length(); i++) {
									Ranklist rl = new Ranklist();
									JSONObject temp = (JSONObject) jar.get(i);
									rl.setId(temp.getString("id"));
									rl.setTitle(temp.getString("title"));
									rl.setAnswercounts(temp.getString("Answercounts"));
									rl.setPrice(temp.getString("price"));
									rl.setFeetype(temp.getString("feetype"));
									rl.setUsername(temp.getString("username"));
									rl.setUserid(temp.getString("userid"));
									rl.setAddDate(temp.getString("addDate"));
									rl.setClassid(temp.getString("classid"));
									rl.setCName(temp.getString("CName"));
									rl.setSubclassid(temp.getString("subclassid"));
									rl.setSCName(temp.getString("SCName"));
									rl.setUserphoto(temp.getString("userphoto"));
									lists.add(rl);
								}
								list.addAll(lists);
								RanklistAdapter.notifyDataSetChanged();
								lloutProgBar.setVisibility(View.GONE);
								lv_price.setVisibility(View.VISIBLE);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							DialogTool.showToash(getApplicationContext(), "该页面无内容",3000);
						}
						connCount = 0;
					}
					break;
				}
			}
		};
	}

	class FootUpDateExam implements Runnable {
		Handler handler;
		int what;

		public FootUpDateExam(Handler handler, int what) {
			this.handler = handler;
			this.what = what;
		}

		@Override
		synchronized public void run() {
			PurchaseActivity.this.pageId++;
			addExamFromWeb(handler, what);// 从网站加入练习
		}
	}

	private void addExamFromWeb(Handler handler, int what) {
		// The URL carries no page number, so each call asks for the same query with fixed type and
		// Time parameters.
		String url = ConfigUrl.ranklistUrl + "type=2&Time=1";
		System.out.println("分类：" + url);
		httpUtil.getHtmlByThread(url, "UTF-8", handler, what);

	}

}
