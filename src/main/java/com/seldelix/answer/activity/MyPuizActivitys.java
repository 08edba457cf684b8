/*
 * Lists the questions the stored user has posted, one page at a time, in an XListView. Each
 * request increments pageId and fetches ConfigUrl.mypuizUrl with the user name and page on a
 * worker thread. footHandler parses the "arr" array into Index items, appends them to listExper,
 * which backs the adapter, and switches between the progress, list, empty and login-prompt views.
 * Pull-to-refresh clears the list and starts again at page 1, and pull-up requests the next page.
 * pageId is advanced on worker threads and moved back or reset on the main thread. Broadcasts on
 * "android.intent.action.answer" either reload the list (i=0) or show the login prompt (i=1).
 */
package com.seldelix.answer.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldelix.answer.adapter.MyPuizAdapter;
import com.seldelix.answer.entity.Index;
import com.seldelix.answer.net.HttpUtil;
import com.seldelix.answer.utils.ConfigUrl;
import com.seldelix.answer.utils.DialogTool;
import com.seldelix.answer.utils.PubCon;
import com.seldelix.answer.utils.SharePreferenceUtil;
import com.seldelix.answer.views.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyPuizActivitys extends Activity implements XListView.IXListViewListener {
	private Handler footHandler;
	private String jsonStr;
	private Handler mHandler;
	private MyPuizAdapter mypuizAdapter;
	private int connCount = 0;
	/**
	 * Shared with the adapter, which is built over this same list. Clearing or appending here
	 * changes what the list shows after notifyDataSetChanged.
	 */
	List<Index> listExper = new ArrayList<Index>();
	private String userName;
	private SharePreferenceUtil spu;
	private Index index;
	/**
	 * Holds the last requested page. addExamFromWeb increments it before building the URL, so from
	 * 0 the first request asks for page=1.
	 */
	private int pageId = 0;
	private XListView mlistView;
	private LinearLayout no_mypuizcontext;
	private TextView mypuiz_login;
	private String pwd;
	private HttpUtil httpUtil = new HttpUtil();
	private MyReceiver receiver;
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.mypuiz);
		// 数据初始化化
		spu = new SharePreferenceUtil(this, "SxbAnswer");
		userName = spu.loadStringSharedPreference("UserName");
		pwd = spu.loadStringSharedPreference("Key");
		PubCon.puizloutProgBar = (LinearLayout) findViewById(R.id.puizloutProgBar);
		PubCon.puizloutshuju = (LinearLayout) findViewById(R.id.puizloutshuju);
		mlistView = (XListView) findViewById(R.id.livstview_mypuiz_question);
		no_mypuizcontext = (LinearLayout) findViewById(R.id.no_mypuizcontext);
		mypuiz_login = (TextView) findViewById(R.id.mypuiz_login);

		mContext = this;
		BinderHandler();
		mlistView.setPullLoadEnable(true);
		// The thread starts before the adapter exists. Its reply is handled on the main thread
		// only after onCreate returns, and by then the adapter is set.
		new Thread(new FootUpDateExam(footHandler, 4)).start();
		mypuizAdapter = new MyPuizAdapter(mContext, listExper);
		mlistView.setAdapter(mypuizAdapter);
		receiver = new MyReceiver();// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.answer");
		registerReceiver(receiver, filter);
		mlistView.setXListViewListener(this);
		mHandler = new Handler();
		// 登录重新登录逻辑
		mypuiz_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyPuizActivitys.this,
						LoginActivity.class);
				startActivity(intent);

			}
		});
		// listView Click Item事件
		mlistView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(MyPuizActivitys.this,
						QuestinContentActivity.class);
				// One is subtracted from the list position before indexing listExper, so position
				// 1 opens the first item.
				intent.putExtra("id", String.valueOf(listExper.get(position - 1)
						.getId()));
				startActivity(intent);
			}
		});
	}

	// 绑定事件
	private void BinderHandler() {
		footHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 4:
					if ((msg.obj != null)) {
						jsonStr = msg.obj.toString();
						Log.v("JsonStr", jsonStr);
						// A reply of 10 or more characters is parsed as a page. A shorter reply
						// means no more data when items are already shown, and shows the empty
						// view when the list is still empty.
						if (jsonStr.length() >= 10) {
							JSONObject jsObj;
							try {
								JSONTokener jsonParser = new JSONTokener(jsonStr);
								jsObj = (JSONObject) jsonParser.nextValue();
								List<Index> li = getPostList(jsObj, jsonStr);
								// Appends to the list, so a refresh or login reload must clear
								// listExper first.
								listExper.addAll(li);
								PubCon.puizloutProgBar.setVisibility(View.GONE);
								mlistView.setVisibility(View.VISIBLE);
								PubCon.puizloutshuju.setVisibility(View.GONE);
								no_mypuizcontext.setVisibility(View.GONE);

								onLoad();
							} catch (Exception e1) {
								e1.printStackTrace();
								PubCon.puizloutProgBar.setVisibility(View.GONE);
								onLoad();
							}

						} else if (jsonStr.length() < 10 && listExper.size() > 0) {
							DialogTool.showToash(getApplicationContext(),
									"没有更多数据！ ", 1000);
							onLoad();
						} else {

							PubCon.puizloutProgBar.setVisibility(View.GONE);
							no_mypuizcontext.setVisibility(View.VISIBLE);
							onLoad();

						}

						mypuizAdapter.notifyDataSetChanged();
						connCount = 0;
					} else {
						// 请求失败时最多重试两次，之后回退页码
						if (connCount == 2) {
							connCount = 0;
							pageId--;
							onLoad();
							PubCon.puizloutProgBar.setVisibility(View.GONE);

						} else {
							connCount = connCount + 1;
							pageId--;
							new Thread(new FootUpDateExam(footHandler, 4)).start();
							mypuizAdapter.notifyDataSetChanged();
						}

					}
					break;
				}
			}
		};
	}

	// JSON数组转页面数据
	public List<Index> getPostList(JSONObject jsobj, String jsonStr) {
		List<Index> list = new ArrayList<Index>();
		JSONObject temps;
		JSONArray jsonArray;
		try {
			jsonArray = jsobj.getJSONArray("arr");
			for (int i = 0; i < jsonArray.length(); i++) {
				temps = (JSONObject) jsonArray.get(i);
				index = new Index();
				index.setId(temps.getInt("id"));
				index.setTitle(temps.getString("title"));
				index.setAnswercounts(temps.getInt("Answercounts"));
				index.setPrice(temps.getInt("price"));
				index.setFeetype(temps.getInt("feetype"));
				index.setUsername(temps.getString("username"));
				index.setUserid(temps.getInt("userid"));
				index.setAddDate(temps.getString("addDate"));
				list.add(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;

	}

	// 线程任务
	class FootUpDateExam implements Runnable {
		Handler handler;
		int what;

		public FootUpDateExam(Handler handler, int what) {
			this.handler = handler;
			this.what = what;
		}

		public void run() {
			synchronized (this) {
				// Every caller in this class passes 4, so the web fetch branch runs.
				if (what == 3) {
					handler.sendEmptyMessage(3);
				} else {
					addExamFromWeb(handler, what);
				}
			}
		}
	}

	// 页面数据Web 初始化
	private void addExamFromWeb(Handler handler, int what) {
		// Reloaded on every request so that fetches after a login broadcast use the new name.
		userName = spu.loadStringSharedPreference("UserName");
		pageId++;
		String addrTempUrl = ConfigUrl.mypuizUrl + userName + "&page="
				+ pageId;
		Log.v("tag", addrTempUrl);
		httpUtil.getHtmlByThread(addrTempUrl, "UTF-8", handler, what);
	}

	/**
	 * 登陆,注销,广播
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// State 0 comes after a login and reloads from page 1. State 1 comes from logout in
			// MyAppActivity and shows the login prompt.
			int state = intent.getExtras().getInt("i");
			if (state == 0) {
				listExper.clear();
				mypuizAdapter.notifyDataSetChanged();
				pageId = 0;
				PubCon.puizloutshuju.setVisibility(View.GONE);

				PubCon.puizloutProgBar.setVisibility(View.VISIBLE);

				new Thread(new FootUpDateExam(footHandler, 4)).start();
			} else {
				if (state == 1) {
					PubCon.puizloutProgBar.setVisibility(View.GONE);

					PubCon.puizloutshuju.setVisibility(View.VISIBLE);

					no_mypuizcontext.setVisibility(View.GONE);

				}
			}

		}

	}

	/**
	 * 刷新
	 */
	public void onRefresh() {
		// Waits 2000 ms, then resets to page 1 and binds a new adapter over the cleared listExper.
		mHandler.postDelayed(new Runnable() {

			public void run() {
				pageId = 0;
				listExper.clear();
				new Thread(new FootUpDateExam(footHandler, 4)).start();
				mypuizAdapter = new MyPuizAdapter(mContext, listExper);
				mlistView.setAdapter(mypuizAdapter);
			}
		}, 2000);

	}

	/**
	 * 加载
	 */
	public void onLoadMore() {
		// Requests the page after pageId. The notify here only redraws the current items, since
		// the new page arrives later through footHandler.
		new Thread(new FootUpDateExam(footHandler, 4)).start();
		mypuizAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Ends both the refresh and load-more indicators. It is called on every reply path, so a pull
	 * gesture never stays open.
	 */
	private void onLoad() {
		mlistView.stopRefresh();
		mlistView.stopLoadMore();
		mlistView.setRefreshTime("刚刚");
	}
}
