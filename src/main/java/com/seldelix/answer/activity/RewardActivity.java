/*
 * Shows the reward question list in a pull-to-refresh XListView, loading pages from the server and
 * opening a question's detail screen on tap. Each load starts a FootUpDateExam thread that
 * increments pageId and requests that page, and the reply reaches pullHandler on the UI thread as
 * code 4. The handler treats a null reply as a failed attempt to retry, and the bodies "-1" and
 * "0" as error and end-of-data markers. Anything else is parsed as a JSON object whose "arr" rows
 * are appended to indexs. onRefresh restarts from page one, and onLoadMore asks for the next page.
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
import android.widget.AdapterView;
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

/**
 * 
 * 悬赏问题列表
 * 
 */
public class RewardActivity extends Activity implements XListView.IXListViewListener {
	Context mContext;
	private LinearLayout rewarProgBar, reward_context;// 进度条
	private NewsQuestionAdapter newsAdapter;
	private String jsonStr;
	private HttpUtil httpUtil = new HttpUtil();
	private List<Index> indexs = new ArrayList<Index>();
	private Index index;
	/**
	 * Consecutive null replies, compared with 3, so a page is tried at most four times. It is
	 * reset only after a reply that goes to the parsing branch.
	 */
	private int connCount;
	private XListView pullRewardList;
	/**
	 * The last page requested. It is incremented on the worker thread in addExamFromWeb and
	 * decremented on the UI thread after failed replies.
	 */
	int pageId = 0;
	private Handler pullHandler;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reward);
		mContext = this;
		init();
		BinderHandler();
		pullRewardList.setPullLoadEnable(true);
		new Thread(new FootUpDateExam(pullHandler, 4)).start();
		newsAdapter = new NewsQuestionAdapter<Index>(this, indexs);
		pullRewardList.setAdapter(newsAdapter);
		pullRewardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(RewardActivity.this, OtherQuestinContentActivity.class);
				// XListView puts a header row at position 0, so position-1 is the index into
				// indexs.
				intent.putExtra("id", String.valueOf(indexs.get(position-1).getId()));
				startActivity(intent);
			}
		});
		pullRewardList.setXListViewListener(this);
		mHandler = new Handler();
	}

	private void init() {
		reward_context = (LinearLayout) findViewById(R.id.reward_context);// 判断没有内容
		rewarProgBar = (LinearLayout) findViewById(R.id.rewardloutProgBar);
		pullRewardList = (XListView) findViewById(R.id.livstview_reward_question);
	}

	private void BinderHandler() {
		pullHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 4:// 加入练习问题
					if (null == msg.obj) {
						// Trace: three null replies in a row raise connCount to 3, with a retry
						// each time. The fourth resets it, rolls pageId back so the next load-more
						// requests that page again, and stops the indicators.
						if (connCount == 3) {
							connCount = 0;
							pageId--;
							onLoad();
						} else {
							connCount++;
							// Roll back first because addExamFromWeb increments again, so the
							// retry asks for the same page.
							pageId--;
							new Thread(new FootUpDateExam(pullHandler, 4)).start();
						}
					} else {
						jsonStr = msg.obj.toString();
						Log.v("JsonStr", jsonStr);
						if (jsonStr.equals("-1")) {
							rewarProgBar.setVisibility(View.GONE);
							DialogTool.showToash(getApplicationContext(), "异常错误！", 1000);
							onLoad();
						} else if (jsonStr.equals("0")) {
							rewarProgBar.setVisibility(View.GONE);
							// Only an empty list shows the no-content layout. With rows already
							// shown, "0" just means there are no further pages.
							if (indexs.size() == 0)
								reward_context.setVisibility(View.VISIBLE);
							DialogTool.showToash(getApplicationContext(), "没有更多数据！", 1000);
							onLoad();
						} else {
							String jsonStr = msg.obj.toString();
							JSONTokener jsonParser = new JSONTokener(jsonStr);
							try {
								// A reply that is not a JSON object makes this cast throw
								// ClassCastException. Either failure hides the progress bar and
								// stops the indicators without adding rows.
								JSONObject obj = (JSONObject) jsonParser.nextValue();
								List<Index> lis = getPostLists(obj);
								indexs.addAll(lis);
								newsAdapter.notifyDataSetChanged();
								rewarProgBar.setVisibility(View.GONE);
								pullRewardList.setVisibility(View.VISIBLE);
								onLoad();
							} catch (JSONException | ClassCastException e) {
								e.printStackTrace();
								rewarProgBar.setVisibility(View.GONE);
								onLoad();
							}
							connCount = 0;
						}
					}
					;
					break;
				}
			}
		};
	}

	// 加载悬赏问题网址
	private void addExamFromWeb(Handler handler, int what) {
		// Incremented here, before the URL is built, so pageId 0 yields page=1 on the first
		// request.
		pageId += 1;
		String url = ConfigUrl.webHomeUrl + "1" + "&page=" + pageId;
		Log.v("tag", url);
		System.out.println(url);
		httpUtil.getHtmlByThread(url, "UTF-8", handler, what);
	}

	public List<Index> getPostLists(JSONObject jsobj) {
		List<Index> list = new ArrayList<Index>();
		try {
			JSONArray jsonArray = jsobj.getJSONArray("arr");
			for (int i = 0; i < jsonArray.length(); i++) {
				// A missing key or a non-numeric int field ends the loop through the catch,
				// returning the rows parsed before it.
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
				list.add(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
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
			// Code 3 just posts an empty message back; every other code performs a page fetch.
			if (what == 3) {
				handler.sendEmptyMessage(3);
			} else {
				addExamFromWeb(handler, what);// 从网站加入练习
			}
		}
	}

	// 实现刷新的方法
	@Override
	public void onRefresh() {
		// Wait 2000 ms on the UI thread, then reset to page 0 and clear the rows, so the fetch
		// started next loads page 1 into a new adapter over the same list.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageId = 0;
				indexs.clear();
				new Thread(new FootUpDateExam(pullHandler, 4)).start();
				newsAdapter = new NewsQuestionAdapter<Index>(mContext, indexs);
				pullRewardList.setAdapter(newsAdapter);
			}
		}, 2000);
	}

	// 实现加载的方法
	@Override
	public void onLoadMore() {
		// The fetch finishes later through pullHandler; this notify only redraws rows already
		// present.
		new Thread(new FootUpDateExam(pullHandler, 4)).start();
		newsAdapter.notifyDataSetChanged();
	}

	/**
	 * Stops both XListView indicators and sets the refresh time label. pullHandler calls it on
	 * each path that ends a load, but not when it retries.
	 */
	private void onLoad() {
		pullRewardList.stopRefresh();
		pullRewardList.stopLoadMore();
		pullRewardList.setRefreshTime("刚刚");
	}
}
