/*
 * Shows a paged list of question entries fetched from the server, with pull-to-refresh and
 * load-more. Each request runs on a new thread through FootUpDateExam, which raises pageId and
 * calls HttpUtil. The reply comes back to pullHandler on the main thread as message 4. The handler
 * appends the parsed rows to indexs, the list behind newsAdapter, and closes the list's header and
 * footer. pageId and connCount are shared between the request path and the handler, so a failed
 * page can be asked for again.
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

public class InterestActivity extends Activity implements
		XListView.IXListViewListener {

	private HttpUtil httpUtil = new HttpUtil();
	private LinearLayout interestProgbor;
	private LinearLayout interest_context;
	private Handler pullHandler;
	private String jsonStr;
	private XListView mylistView;
	/**
	 * Reused by getPostLists as scratch, but each loop pass assigns a new Index, so the returned
	 * entries are distinct objects.
	 */
	private Index index;
	private NewsQuestionAdapter newsAdapter;
	/**
	 * Backs newsAdapter; pages are appended here and it is emptied only by onRefresh.
	 */
	private List<Index> indexs = new ArrayList<Index>();
	private Handler mHandler;
	Context mContext;
	/**
	 * Counts failed attempts for the current page; any reply with a body resets it to 0.
	 */
	private int connCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interest);
		init();
		mContext = this;
		BinderHandler();
		mylistView.setPullLoadEnable(true);
		// Requests the first page; addExamFromWeb moves pageId from 0 to 1.
		new Thread(new FootUpDateExam(pullHandler, 4)).start();
		newsAdapter = new NewsQuestionAdapter<Index>(InterestActivity.this,
				indexs);
		mylistView.setAdapter(newsAdapter);
		mylistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(InterestActivity.this,
						OtherQuestinContentActivity.class);
				// The row position is shifted down by one before indexing indexs, so row 1 opens
				// the first entry.
				intent.putExtra("id",
						String.valueOf(indexs.get(position - 1).getId()));
				startActivity(intent);
			}

		});
		mylistView.setXListViewListener(this);

		mHandler = new Handler();

	}

	private void init() {
		interest_context = (LinearLayout) findViewById(R.id.interest_context);
		interestProgbor = (LinearLayout) findViewById(R.id.interestloutProgBar);
		mylistView = (XListView) findViewById(R.id.interset_listview);
	}

	private void BinderHandler() {
		pullHandler = new Handler() {
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				switch (msg.what) {
				case 4:
					if (msg.obj != null) {

						jsonStr = msg.obj.toString();
						Log.v("JsonStr", jsonStr);
						// A reply is either a status string (-1 for an error, 0 for no more rows)
						// or a JSON object holding an arr array.
						if (jsonStr.equals("-1")) {
							DialogTool.showToash(getApplicationContext(),
									"异常错误！", 1000);
							onLoad();
							
							
						} else if(jsonStr.equals("0")) {
							// interest_context is shown only when no page has loaded at all.
							if (indexs.size() == 0)
								interest_context.setVisibility(View.VISIBLE);
							interestProgbor.setVisibility(View.GONE);
							DialogTool.showToash(getApplicationContext(),
									"没有更多数！", 1000);
							onLoad();
							
						}else{

							JSONTokener jsonParser = new JSONTokener(jsonStr);
							try {
								JSONObject jsObj = (JSONObject) jsonParser
										.nextValue();
								List<Index> lis = getPostLists(jsObj);
								indexs.addAll(lis);
								newsAdapter.notifyDataSetChanged();
								interestProgbor.setVisibility(View.GONE);
								mylistView.setVisibility(View.VISIBLE);
								onLoad();
							} catch (JSONException | ClassCastException e) {
								e.printStackTrace();
								interestProgbor.setVisibility(View.GONE);
								onLoad();
							}
						}
						connCount = 0;
					} else {
						// 请求失败时重试，超过次数则放弃本页
						if (connCount == 3) {
							connCount = 0;
							pageId--;
							onLoad();
						} else {
							connCount++;
							pageId--;
							new Thread(new FootUpDateExam(pullHandler, 4)).start();
						}
					}
					break;
				}

			};
		};
	}

	/**
	 * Last page number requested; 0 means none yet.
	 */
	int pageId = 0;

	private void addExamFromWeb(Handler handler, int what) {
		pageId++;
		// Example: the first call makes pageId 1, and the URL ends in 2&page=1.
		String url = ConfigUrl.webHomeUrl+"2"+"&page="+ pageId;
		Log.v("tag", url);
		System.out.println("url"+url);
		httpUtil.getHtmlByThread(url, "UTF-8", handler, what);
	}

	public  List<Index> getPostLists(JSONObject jsobj) {

		 List<Index> list = new ArrayList<Index>();
		try {
			
			JSONArray jsonArray = jsobj.getJSONArray("arr");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject temp = (JSONObject) jsonArray.get(i);
				index = new Index();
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
			
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	@Override
	public void onRefresh() {
		// Runs on the main thread after two seconds. The reply is handled on that same thread
		// later, so it always lands in the new adapter bound below.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageId = 0;
				indexs.clear();
				new Thread(new FootUpDateExam(pullHandler, 4)).start();
				newsAdapter = new NewsQuestionAdapter<Index>(
						InterestActivity.this, indexs);
				mylistView.setAdapter(newsAdapter);
				

			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		new Thread(new FootUpDateExam(pullHandler, 4)).start();
		newsAdapter.notifyDataSetChanged();
	}

	/**
	 * Closes both the pull header and the load-more footer, whether the request succeeded or not.
	 */
	private void onLoad() {
		mylistView.stopRefresh();
		mylistView.stopLoadMore();
		mylistView.setRefreshTime("刚刚");



	}

	/**
	 * Runs on a worker thread. A what of 3 only posts an empty message 3, which pullHandler has no
	 * case for; any other value starts a page request. The lock is on this instance, and each
	 * request builds a new one.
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
				} else if (3 != what) {
					addExamFromWeb(handler, what);
				}
			}
		}
	}

}
