/*
 * Shows the signed-in user's answers as a paged XListView loaded from the server. Each load runs a
 * FootUpDateExam on a new thread: it increments pageId and has HttpUtil fetch that page, and the
 * reply reaches footHandler as message 4. There the JSON "arr" entries become MyAnswer items that
 * are stored through anspush, appended to listExper, and shown by the adapter. Pull-to-refresh,
 * load-more and the "android.intent.action.answer" broadcast all restart this cycle, sharing
 * pageId, listExper and connCount.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldelix.answer.adapter.MyAnswerAdapter;
import com.seldelix.answer.dao.imp.AnsPushDaoImp;
import com.seldelix.answer.entity.MyAnswer;
import com.seldelix.answer.entity.TaskInfo;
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

public class MyAnswerActivity extends Activity implements
		XListView.IXListViewListener {

	private Handler mHandler;
	private String jsonStr;
	private MyAnswerAdapter myanswerAdapter;
	private Handler footHandler;
	private XListView mlistView;
	Context mContext;
	/**
	 * Counts consecutive failed fetches of the same page; it is reset to 0 after any reply that
	 * has a body.
	 */
	private int connCount = 0;
	private TextView myanswer_login;
	private String userName;
	private AnsPushDaoImp anspush;
	Handler answerHandler = null;
	List<MyAnswer> listExper = new ArrayList<MyAnswer>();
	private LinearLayout no_myanswercontext;
	private MyAnswer myAnswer;
	/**
	 * Last requested page number; FootUpDateExam raises it before each request, so the first
	 * request asks for page 1.
	 */
	private int pageId = 0;
	private HttpUtil httpUtil = new HttpUtil();
	private List<TaskInfo> list = new ArrayList<TaskInfo>();
	private SharePreferenceUtil spu;
	private MyReceiver receiver;
	 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.myanswer);
		
		PubCon.myanswerloutProgBar=(LinearLayout)findViewById(R.id.myanswerloutProgBar) ;
		PubCon.myanswershuju=(LinearLayout)findViewById(R.id.myanswershuju);

		spu = new SharePreferenceUtil(MyAnswerActivity.this, "SxbAnswer");
		anspush = new AnsPushDaoImp();
		no_myanswercontext = (LinearLayout) findViewById(R.id.no_myanswercontext);;
		mlistView = (XListView) findViewById(R.id.livstview_myanswer_question);

		myanswer_login = (TextView) findViewById(R.id.myanswer_login);
		mContext = this;
		
		BinderHandler();

		mlistView.setPullLoadEnable(true);
		
		PubCon.myanswershuju.setVisibility(View.GONE);
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.answer");
		registerReceiver(receiver, filter);
		new Thread(new FootUpDateExam(footHandler, 4)).start();
		myanswerAdapter = new MyAnswerAdapter(mContext, listExper);
		mlistView.setAdapter(myanswerAdapter);

		mlistView.setXListViewListener(this);
		mHandler = new Handler();

		myanswer_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAnswerActivity.this,LoginActivity.class);
				MyAnswerActivity.this.startActivity(intent);
			}

		});

		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Intent intent = new Intent();
				intent.setClass(MyAnswerActivity.this,OtherQuestinContentActivity.class);
				// List position 0 is not a data row, so position - 1 indexes listExper.
				intent.putExtra("id", String.valueOf(listExper.get(position - 1).getAskid()));
				MyAnswerActivity.this.startActivity(intent);

			}

		});

	}
	
	private void BinderHandler() {
		footHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				case 4:

					// A null body means the fetch failed, so the same page is retried: pageId is
					// lowered and the new thread raises it again. With connCount at 0 and 1 there
					// are two retries, and the third failure resets connCount and leaves pageId
					// one lower, ending the load.
					if (msg.obj == null) {

						if (connCount == 2) {
							connCount = 0;
							pageId = pageId - 1;
							onLoad();
							PubCon.myanswerloutProgBar.setVisibility(View.GONE);
							break;
							
						}else{
						connCount++;
						pageId--;
						new Thread(new FootUpDateExam(footHandler, 4)).start();
						}
						myanswerAdapter.notifyDataSetChanged();
					} else {
						jsonStr = msg.obj.toString();

						Log.v("JsonStr", jsonStr);
						// Replies shorter than 10 characters count as empty: with items already
						// listed this is the last page, and with none the empty view is shown.
						if (jsonStr.length() >= 10) {

							JSONTokener jsonParser = new JSONTokener(jsonStr);
							try {
								JSONObject jsObj = (JSONObject) jsonParser.nextValue();

								// Only items parsed before any parse error are appended.
								List<MyAnswer> li = getPostList(jsObj, jsonStr);
								listExper.addAll(li);

								PubCon.myanswerloutProgBar.setVisibility(View.GONE);
								mlistView.setVisibility(View.VISIBLE);
								 no_myanswercontext.setVisibility(View.GONE);

								onLoad();
							} catch (Exception e) {
								e.printStackTrace();
								PubCon.myanswerloutProgBar.setVisibility(View.GONE);
								onLoad();
							}
						} else if (jsonStr.length() < 10 && listExper.size() > 0) {
							
							DialogTool.showToash(getApplicationContext(), "没有更多数据！ ",
									1000);
							onLoad();
						} else {
							no_myanswercontext.setVisibility(View.VISIBLE);
							PubCon.myanswerloutProgBar.setVisibility(View.GONE);
							onLoad();
						}
						myanswerAdapter.notifyDataSetChanged();

						connCount = 0;
					}
					break;

				default:
					break;

				}

			}
		};
	}

	/**
	 * Parses each "arr" element into a MyAnswer; a missing or mistyped key ends the loop, and the
	 * items built before it are still returned.
	 */
	public List<MyAnswer> getPostList(JSONObject jsobj, String jsonStr) {
		
		List<MyAnswer> list = new ArrayList<MyAnswer>();
		try {
			JSONArray jsonArray = jsobj.getJSONArray("arr");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject temp = (JSONObject) jsonArray.get(i);
				myAnswer = new MyAnswer();
				myAnswer.setId(temp.getInt("id"));
				myAnswer.setTitle(temp.getString("title"));
				myAnswer.setAnswercounts(temp.getInt("Answercounts"));
				myAnswer.setAskid(temp.getInt("askid"));
				myAnswer.setAnsAddDate(temp.getString("AnsAddDate"));
				myAnswer.setAskstatus(temp.getInt("askstatus"));
				myAnswer.setUserid(temp.getInt("userid"));
				myAnswer.setIscheck(temp.getInt("ischeck"));
				myAnswer.setStatus(temp.getInt("status"));
				myAnswer.setUserName(temp.getString("UserName"));

				list.add(myAnswer);
				// list holds i + 1 entries here, so each parsed item is also passed to
				// anspush.sava.
				if (i < list.size()) {
					anspush.sava(myAnswer);
				}

			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;

	}
	private void addExamFromWeb(final Handler handler, int what) {
		userName=spu.loadStringSharedPreference("UserName");
		// Request URL is the configured prefix plus the saved user name, then "&page=" and the
		// current pageId.
		String url=ConfigUrl.myanswerUrl + userName + "&page=" + pageId;
		
		Log.v("tag",url);
		
		httpUtil.getHtmlByThread(url, "UTF-8", handler, what);

	}

	@Override
	public void onRefresh() {
		// After a 2000 ms delay it restarts from page 0 with an emptied list and a fresh adapter.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				pageId = 0;
				listExper.clear();
				new Thread(new FootUpDateExam(footHandler,
						4)).start();

				myanswerAdapter = new MyAnswerAdapter(mContext, listExper);
				mlistView.setAdapter(myanswerAdapter);
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {

		new Thread(new FootUpDateExam(footHandler, 4))
				.start();
		myanswerAdapter.notifyDataSetChanged();

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void onLoad() {
		mlistView.stopRefresh();
		mlistView.stopLoadMore();
		mlistView.setRefreshTime("刚刚");
	}

	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Requires the broadcast to carry extras; "i" equal to 0 reloads the list from the
			// first page, and 1 hides the list and shows the other panel.
			int state = intent.getExtras().getInt("i");
			if (state == 0) {
				listExper.clear();
				myanswerAdapter.notifyDataSetChanged();
				pageId = 0;

				PubCon.myanswershuju.setVisibility(View.GONE);
				PubCon.myanswerloutProgBar.setVisibility(View.VISIBLE);
				new Thread(new FootUpDateExam(footHandler,
						4)).start();
			} else if (state == 1) {
				mlistView.setVisibility(View.GONE);
				PubCon.myanswershuju.setVisibility(View.VISIBLE);
				no_myanswercontext.setVisibility(View.GONE);

				PubCon.myanswerloutProgBar.setVisibility(View.GONE);
			}

		}
	}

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

				// Message code 3 is sent straight to the handler, which ignores it; every other
				// code fetches the next page.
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
