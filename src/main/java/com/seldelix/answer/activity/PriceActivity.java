/*
 * Lists ranked questions from the server and opens OtherQuestinContentActivity for a tapped row.
 * onCreate builds footHandler, then starts a FootUpDateExam thread that increments pageId and
 * calls addExamFromWeb. The response returns to footHandler with code 4, is parsed into Ranklist
 * objects and is appended to the list that RanklistsAdapter displays.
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

public class PriceActivity extends Activity {
	private ListView lv_price;
	private View footerView;
	private ProgressBar flashBar;
	private TextView tv_showMore;
	private LinearLayout lloutProgBar;
	/**
	 * Starts at 1 and is incremented once before each fetch.
	 */
	private int pageId = 1; 

	private HttpUtil httpUtil = new HttpUtil();
	private BaseAdapter RanklistAdapter;

	/**
	 * Counts consecutive null responses: after 0 it rises to 1 and then 2, each time with a
	 * refetch, and the third failure resets it to 0 without retrying.
	 */
	int connCount = 0;
	private String jsonStr;

	private Handler footHandler;
	private List<Ranklist> list = new ArrayList<Ranklist>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.price);
		lv_price = (ListView) findViewById(R.id.lv_price);	
		footerView = LayoutInflater.from(this).inflate(R.layout.foot, null);
		lloutProgBar = (LinearLayout) findViewById(R.id.lloutProgBar);
		// Must run before the thread is constructed, since FootUpDateExam captures the current
		// footHandler.
		BinderHandler();
		if (list.size()<10) {
			new Thread(new FootUpDateExam(footHandler, 4)).start();
			// The adapter wraps this same list object, so the handler's addAll plus
			// notifyDataSetChanged is enough to show new rows.
			RanklistAdapter = new RanklistsAdapter<Ranklist>(PriceActivity.this, list);
			lv_price.setAdapter(RanklistAdapter);
		}
		lv_price.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {

				Intent intent = new Intent(PriceActivity.this,OtherQuestinContentActivity.class);

				// The row position indexes the list directly, and the question id is passed as a
				// string extra.
				intent.putExtra("id", list.get(postion).getId().toString());

				startActivity(intent);


			}
		});

	}

	
	private void BinderHandler() {
		footHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Code 3 only refreshes the adapter without fetching.
				case 3:
					 RanklistAdapter.notifyDataSetChanged();
					break;
				case 4:
					if (msg.obj == null) {

						if (connCount == 2) {

							connCount = 0;

							RanklistAdapter.notifyDataSetChanged();

						} else {
							connCount++;

							new Thread(new FootUpDateExam(footHandler, 4))
							.start();

							RanklistAdapter.notifyDataSetChanged();

						}

					} else {
						jsonStr = msg.obj.toString();
						// Responses shorter than 10 characters count as an empty page and only
						// show the "no content on this page" toast.
						if (jsonStr.length() >= 10) {

							JSONTokener jsonParser = new JSONTokener(jsonStr);


							JSONObject arr;
							JSONArray jar;

							try {

								arr = (JSONObject) jsonParser.nextValue();

								jar = arr.getJSONArray("arr");
								// Parsed rows are collected in a temporary list first, so a
								// JSONException from a missing key leaves the displayed list
								// unchanged.
								List<Ranklist> lists = new ArrayList<Ranklist>();
								for (int i = 0; i < jar.length(); i++) {

									

									Ranklist rl = new Ranklist();

									JSONObject temp = (JSONObject) jar.get(i);

									
									rl.setId( temp.getString("id"));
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
								// Rows are appended rather than replaced, so each successful fetch
								// grows the list.
								list.addAll(lists);
								
								RanklistAdapter.notifyDataSetChanged();
								lloutProgBar.setVisibility(View.GONE);
								
								lv_price.setVisibility(View.VISIBLE);

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						else{
							DialogTool.showToash(getApplicationContext(),"该页面无内容", 3000);
						}

						// Reset after any non-null response, whether or not it held content.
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

		public void run() {
			synchronized (this) {

				pageId++;

				addExamFromWeb(handler, what);

			}

		}

	}

	private void addExamFromWeb(Handler handler, int what) {
		// The request always uses type=1 and Time=1 appended to the configured rank-list URL.
		String url = ConfigUrl.ranklistUrl+"type=1&Time=1";
		httpUtil.getHtmlByThread(url, "UTF-8", handler, what);
	}

}
