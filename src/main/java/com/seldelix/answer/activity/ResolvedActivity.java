/*
 * Lists solved questions for a category chosen by the caller, loading them page by page into a
 * pull-to-refresh XListView. Category ids arrive as Intent extras. Each load runs a FootUpDateExam
 * on a new thread that advances pageId and requests that page, and the reply returns to
 * footHandler on the UI thread with code 4. The handler appends parsed rows, retries null replies
 * on the same page, and shows an empty layout or a toast for short replies. onRefresh restarts
 * from page one with a new adapter, and onLoadMore fetches the next page.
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
 * 已解决问题列表显示
 * 
 */
public class ResolvedActivity extends Activity implements XListView.IXListViewListener {
	private ImageView example;
	private LinearLayout no_examplecontext;// 没有问题
	private LinearLayout exampleProgBar;// 进度条
	private int cid, tid, sid;
	private String  Sname;
	private Index index;
	/**
	 * Consecutive null replies for the current page. It is compared with 2 in the handler, so a
	 * page is tried at most three times.
	 */
	private int connCount = 0;
	private String jsonStr;

	private XListView classListr;
	List<Index> R_listExper = new ArrayList<Index>();
	private NewsQuestionAdapter rexamplemylistAdapter;
	/**
	 * The last page requested. It starts at 0 because the runnable increments it before building
	 * the URL, which makes the first request page 1.
	 */
	private int pageId = 0;
	private HttpUtil httpUtil = new HttpUtil();
	private Handler mHandler;
	private Handler footHandler;
	Context mContext;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.resolved);
		no_examplecontext = (LinearLayout) findViewById(R.id.r_no_examplecontext);
		example = (ImageView) findViewById(R.id.r_exampleTitleImg);
		// listView控件
		classListr = (XListView) findViewById(R.id.r_livstview_example_question);
		exampleProgBar = (LinearLayout) findViewById(R.id.r_exampleclassloutProgBar);// 正在加载的显示
		mContext = this;
		BinderHandler();
		classListr.setPullLoadEnable(true);

		// The launching Intent must carry extras. getInt gives 0 for a missing Cid, Sid or Tid,
		// and 0 for both Sid and Tid leaves the URL unset.
		Bundle bun = getIntent().getExtras();
		cid = bun.getInt("Cid");
		Sname = bun.getString("Sname");
		sid = bun.getInt("Sid");
		tid = bun.getInt("Tid");
		new Thread(new FootUpDateExam(footHandler, 4)).start();
		rexamplemylistAdapter = new NewsQuestionAdapter<Index>(mContext, R_listExper);
		classListr.setAdapter(rexamplemylistAdapter);
		classListr.setXListViewListener(this);
		mHandler = new Handler();

		classListr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(ResolvedActivity.this, OtherQuestinContentActivity.class);
				// XListView adds a header row at position 0, so position-1 maps the click to the data
				// index.
				intent.putExtra("id", String.valueOf(R_listExper.get(position-1).getId()));
				startActivity(intent);
			}

		});
		example.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void BinderHandler()// 绑定各种动作的handler
	{
		footHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 4:
					if (null == msg.obj) {
						if (connCount == 2) {
							connCount = 0;
							// Undo the increment made by the failed run so the next load-more asks
							// for this page again. For example, pageId 3 failing three times drops
							// back to 2, and the next run requests 3.
							pageId = pageId - 1;
							onLoad();
						} else {
							connCount++;
							// Decrement before retrying because the new runnable increments again,
							// so the retry requests the same page.
							pageId--;
							new Thread(new FootUpDateExam(footHandler, 4)).start();
						}
					} else {
						jsonStr = msg.obj.toString();
						Log.v("JsonStr", jsonStr);
						// Ten characters is the line between a row payload and a short reply with
						// no rows.
						if (jsonStr.length() >= 10) {
							String jsonStr = msg.obj.toString();
							JSONTokener jsonParser = new JSONTokener(jsonStr);
							try {
								JSONObject jsObj = (JSONObject) jsonParser.nextValue();
								// getPostList catches its own per-entry errors, so rows parsed
								// before a bad entry are still appended. This catch handles a
								// reply that is not a JSON object.
								List<Index> li = getPostList(jsObj, jsonStr);
								R_listExper.addAll(li);
								rexamplemylistAdapter.notifyDataSetChanged();
								exampleProgBar.setVisibility(View.GONE);
								classListr.setVisibility(View.VISIBLE);
								onLoad();
							} catch (Exception e) {
								e.printStackTrace();
								exampleProgBar.setVisibility(View.GONE);
								onLoad();
							}
						} else if (jsonStr.length() < 10 && jsonStr.length() >= 0 && R_listExper.size() == 0) {
							exampleProgBar.setVisibility(View.GONE);
							no_examplecontext.setVisibility(View.VISIBLE);
						} else if (jsonStr.length() < 10) {
							DialogTool.showToash(getApplicationContext(), "没有更多数据！ ",1000);
							onLoad();
						}
						connCount = 0;
					}
					break;
				}
			}
		};

	}

	public List<Index> getPostList(JSONObject jsobj, String jsonStr) {
		// Reads id, answer count, price, fee type and user id as ints. The first entry that lacks
		// a key or holds a non-numeric value ends the loop, and the rows read so far are returned.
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
			// Code 3 only posts an empty message back; any other code advances the page and
			// fetches it.
			if (what == 3) {
				handler.sendEmptyMessage(3);
			} else {
				ResolvedActivity.this.pageId++;
				addExamFromWeb(handler, what);// 从网站加入练习
			}
		}
	}

	// 从网站上加入练习
	private void addExamFromWeb(Handler handler, int what) {
		String url = null;
		// tid takes priority over sid. If both are 0, url stays null and is still passed to Log.v
		// and getHtmlByThread.
		if (sid != 0 && tid == 0) {
			// Example: cid 5, sid 2, tid 0 and pageId 1 give exampleclassfyUrl followed by
			// 5&sid=2&type=1&page=1.
			url = ConfigUrl.exampleclassfyUrl + cid + "&sid=" + sid + "&type=1" + "&page=" + pageId;
		} else if (tid != 0) {
			url = ConfigUrl.exampleclassfyUrl + cid + "&sid=" + sid + "&tid=" + tid + "&type=1" + "&page=" + pageId;
		}
		System.out.println("已解决:" + url);
		Log.v("tag", url);
		httpUtil.getHtmlByThread(url, "UTF-8", handler, what);
	}

	// 实现刷新的方法
	@Override
	public void onRefresh() {
		// The reset runs on the UI thread after 2000 ms. Clearing the list and setting pageId to 0
		// makes the new load request page 1, and a new adapter is bound over the same list.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageId=0;
				R_listExper.clear();
				new Thread(new FootUpDateExam(footHandler, 4)).start();
				rexamplemylistAdapter = new NewsQuestionAdapter<Index>(mContext, R_listExper);
				classListr.setAdapter(rexamplemylistAdapter);
			}
		}, 2000);
	}

	// 实现加载的方法
	@Override
	public void onLoadMore() {
		// The fetch finishes later through footHandler, so this notify only redraws the rows
		// already loaded.
		new Thread(new FootUpDateExam(footHandler, 4)).start();
		rexamplemylistAdapter.notifyDataSetChanged();
	}

	/**
	 * Stops both the refresh and the load-more indicators of the XListView and updates its refresh
	 * time label.
	 */
	private void onLoad() {
		classListr.stopRefresh();
		classListr.stopLoadMore();
		classListr.setRefreshTime("刚刚");
	}
}
