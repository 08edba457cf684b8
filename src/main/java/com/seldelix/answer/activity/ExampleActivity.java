/*
 * Lists example questions for the category passed in the Intent extras, loading them page by page
 * into an XListView that supports pull-to-refresh and load-more. Each load starts a FootUpDateExam
 * thread that increments pageId and requests that page. footHandler receives the reply as message
 * 4 on the main thread, appends the parsed rows to listExper and stops the list's loading
 * indicators. Refresh resets pageId and the list before loading again, while load-more just
 * fetches the next page. Failed requests roll pageId back and retry.
 */
package com.seldelix.answer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 范例列表界面
 */

public class ExampleActivity extends Activity implements XListView.IXListViewListener {
	private XListView classList;
	private int connCount = 0;
	private Handler footHandler;
	private String jsonStr;
	Context mContext;
	List<Index> listExper = new ArrayList<Index>();
	private int pageId = 0;
	private HttpUtil httpUtil = new HttpUtil();
	private NewsQuestionAdapter examplemylistAdapter;
	private Index index;
	/**
	 * Category ids read from the extras Cid, Tid and Sid. They choose which URL form
	 * addExamFromWeb builds.
	 */
	private int cid, tid, sid;
	private String Sname;

	private LinearLayout exampleProgBar;
	private LinearLayout no_examplecontext;
	private ImageView example;

	private Handler mHandler;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.example);
		no_examplecontext = (LinearLayout) findViewById(R.id.no_examplecontext);
		example = (ImageView) findViewById(R.id.exampleTitleImg);
		classList = (XListView) findViewById(R.id.livstview_example_question);
		exampleProgBar = (LinearLayout) findViewById(R.id.exampleclassloutProgBar);
		mContext = this;

		BinderHandler();

		classList.setPullLoadEnable(true);
		// getExtras is used without a null check, so the caller must supply extras. getInt yields
		// 0 for an id that is missing.
		Bundle bundle = this.getIntent().getExtras();
		cid = bundle.getInt("Cid");
		Sname = bundle.getString("Sname");
		sid = bundle.getInt("Sid");
		tid = bundle.getInt("Tid");

		// First load. The runnable increments pageId to 1 before it sends the request.
		new Thread(new FootUpDateExam(footHandler, 4)).start();

		examplemylistAdapter = new NewsQuestionAdapter<Index>(mContext,
				listExper);
		classList.setAdapter(examplemylistAdapter);
		classList.setXListViewListener(this);
		// Created on the main thread, so the delayed work in onRefresh runs there too.
		mHandler = new Handler();

		classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Intent intent = new Intent();
				intent.setClass(ExampleActivity.this,
						OtherQuestinContentActivity.class);
				// XListView puts its header at position 0, so the row index is position - 1.
				intent.putExtra("id",
						String.valueOf(listExper.get(position - 1).getId()));
				startActivity(intent);
			}
		});

		example.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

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
						if (jsonStr.length() >= 10) {
							JSONTokener jsonParser = new JSONTokener(jsonStr);
							try {
								JSONObject jsObj = (JSONObject) jsonParser
										.nextValue();
								List<Index> li = getPostList(jsObj, jsonStr);
								listExper.addAll(li);
								examplemylistAdapter.notifyDataSetChanged();
								exampleProgBar.setVisibility(View.GONE);
								classList.setVisibility(View.VISIBLE);
								onLoad();
							} catch (Exception e) {
								e.printStackTrace();
								exampleProgBar.setVisibility(View.GONE);
								onLoad();
							}
						} else if (jsonStr.length() >= 0
								&& listExper.size() == 0) {
							exampleProgBar.setVisibility(View.GONE);
							no_examplecontext.setVisibility(View.VISIBLE);
						} else if (jsonStr.length() < 10) {
							DialogTool.showToash(getApplicationContext(),
									"没有更多数据！ ", 1000);
							onLoad();
						}
						connCount = 0;
					} else {
						// Both branches undo the increment the failed run made. Failures one and
						// two retry the same page. The third stops the indicators without a toast
						// and leaves pageId one below the failed page, so the next load-more asks
						// for that page again.
						if (connCount == 2) {
							connCount = 0;
							pageId--;
							onLoad();
						} else {
							connCount++;
							pageId--;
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
	 * @return
	 */
	public List<Index> getPostList(JSONObject jsobj, String jsonStr) {
		// Builds a fresh list for the caller to append. A missing key or wrong type throws, is
		// logged, and the rows parsed before it are returned. A missing arr returns an empty list.
		List<Index> list = new ArrayList<Index>();
		try {
			JSONArray jsonArray = jsobj.getJSONArray("arr");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject temp = (JSONObject) jsonArray.get(i);
				index = new Index();
				index.setId(temp.getInt("id"));
				index.setTitle((temp.getString("title")));
				index.setAnswercounts(temp.getInt("Answercounts"));
				index.setPrice(temp.getInt("price"));
				index.setFeetype(temp.getInt("feetype"));
				index.setUsername(temp.getString("username"));
				index.setUserid(temp.getInt("userid"));
				index.setAddDate(temp.getString("addDate"));
				index.setUserphoto(temp.getString("userphoto"));
				list.add(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;

	}

	private void addExamFromWeb(Handler handler, int what) {

		String url = null;
		// tid takes priority over sid. When both are 0, url stays null and is passed on as null.
		if (sid != 0 && tid == 0) {
			url = ConfigUrl.exampleclassfyUrl + cid + "&sid=" + sid
					+ "&type=0" + "&page=" + pageId;
			System.out.println("feilei" + url);
		} else if (tid != 0) {
			url = ConfigUrl.exampleclassfyUrl + cid + "&sid=" + sid
					+ "&tid=" + tid + "&type=0" + "&page=" + pageId;
			System.out.println("feilei" + url);
		}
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
				if (what == 3)
					handler.sendEmptyMessage(3);
				else {
					pageId++;
					addExamFromWeb(handler, what);
				}
			}
		}

	}

	@Override
	public void onRefresh() {
		// This runs two seconds later on the main thread. The new adapter is stored in
		// examplemylistAdapter before footHandler can handle the reply, because both run on the
		// same looper.
		mHandler.postDelayed(new Runnable() {

			public void run() {
				// Reset to 0 so the runnable's increment requests page 1 again.
				pageId = 0;
				listExper.clear();
				new Thread(new FootUpDateExam(footHandler, 4)).start();
				examplemylistAdapter = new NewsQuestionAdapter<Index>(mContext,
						listExper);
				classList.setAdapter(examplemylistAdapter);
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		new Thread(new FootUpDateExam(footHandler, 4)).start();
		// This only redraws the current rows. New rows are announced when footHandler handles the
		// reply.
		examplemylistAdapter.notifyDataSetChanged();
	}

	/**
	 * Called on success, on a parse exception, on a short reply after rows exist and on the third
	 * failure, so the indicators stop. It is not called when the empty-state view is shown.
	 */
	private void onLoad() {
		classList.stopRefresh(); // 关闭刷新
		classList.stopLoadMore(); // 关闭更多
		classList.setRefreshTime("刚刚");
	}

}
