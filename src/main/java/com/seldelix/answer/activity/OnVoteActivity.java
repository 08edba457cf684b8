/*
 * Shows a paged list of vote entries (type 3) for one subject, loaded over HTTP. Each fetch runs a
 * FootUpDateExam on a new thread, which advances pageId and builds the URL from cid, sid and tid.
 * footHandler, message code 4, then parses the JSON reply into Index items, appends them to
 * O_listExper and refreshes the adapter. Pull-to-refresh resets the page and the list, and
 * load-more asks for the next page. pageId and O_listExper are shared by these threads and the UI
 * handler.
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
 * 投 票
 */
public class OnVoteActivity extends Activity implements XListView.IXListViewListener {
	private LinearLayout exampleProgBar;
	private LinearLayout no_examplecontext;
	private ImageView example;// 导航条
	private XListView classListo;
	private NewsQuestionAdapter<Index> oexamplemylistAdapter;
	private Handler footHandler, mHandler;
	/**
	 * Consecutive failed requests; it goes back to 0 after any reply that has content.
	 */
	private int connCount = 0;
	private String jsonStr;// json格式字符串

	private int cid;
	private int sid, tid;
	private String Sname;
	List<Index> O_listExper = new ArrayList<Index>(); // 练习list
	private Index index;
	Context mContext; // 上下文
	/**
	 * Number of the last page requested; FootUpDateExam adds one before each request, so the first
	 * fetch asks for page 1.
	 */
	private int pageId = 0;
	// 查询练习和答疑列表
	private HttpUtil httpUtil = new HttpUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无title
		setContentView(R.layout.onvote);
		no_examplecontext = (LinearLayout) findViewById(R.id.o_no_examplecontext);
		example = (ImageView) findViewById(R.id.o_exampleTitleImg);
		classListo = (XListView) findViewById(R.id.o_livstview_example_question);
		exampleProgBar = (LinearLayout) findViewById(R.id.o_exampleclassloutProgBar);
		mContext = this;
		BinderHandler();
		classListo.setPullLoadEnable(true);
		// The launching intent must carry extras; Cid, Sid and Tid read as 0 when absent, which
		// changes which URL form is used.
		Bundle bundle = this.getIntent().getExtras();
		cid = bundle.getInt("Cid"); // 科目ID
		Sname = bundle.getString("Sname");
		
		sid = bundle.getInt("Sid");
		tid = bundle.getInt("Tid");
		new Thread(new FootUpDateExam(footHandler, 4))
				.start();

		oexamplemylistAdapter = new NewsQuestionAdapter<Index>(
				mContext, O_listExper);
		classListo.setAdapter(oexamplemylistAdapter);
		classListo.setXListViewListener(this);
		mHandler = new Handler();

		classListo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(OnVoteActivity.this,
						OtherQuestinContentActivity.class);
				// The clicked position is shifted down by one, so row 1 opens the first list item.
				intent.putExtra("id", String.valueOf(O_listExper.get(position - 1)
						.getId()));
				OnVoteActivity.this.startActivity(intent);
			}
		});

		example.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnVoteActivity.this.finish();
			}
		});

	}

	private void BinderHandler() {
		footHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 4:
					// A null reply counts as a failure. From connCount 0 the request is retried,
					// then retried again at 1, and gives up at 2, so there are at most three
					// attempts. pageId is stepped back each time so that the retry's increment
					// asks for the same page again.
					if (msg.obj == null) {
						if (connCount == 2) {
							connCount = 0;
							pageId--;
							onLoad();
						} else {
							// 请求失败时重试
							connCount++;
							pageId--;
							new Thread(new FootUpDateExam(footHandler, 4)).start();
						}
					} else {
						jsonStr = msg.obj.toString();
						Log.v("JsonStr", jsonStr);
						// Replies of 10 characters or more are parsed as a JSON object. A shorter
						// reply shows the empty view if nothing has been loaded yet; otherwise it
						// shows a no-more-data toast.
						if (jsonStr.length() >= 10) {

							JSONTokener jsonParser = new JSONTokener(jsonStr);
							JSONObject jsonObject;
							try {
								jsonObject = (JSONObject) jsonParser
										.nextValue();
								List<Index> li = getPostList(jsonObject,
										jsonStr);
								O_listExper.addAll(li);
								oexamplemylistAdapter.notifyDataSetChanged();
								exampleProgBar.setVisibility(View.GONE);
								classListo.setVisibility(View.VISIBLE);
								onLoad();
							} catch (Exception e) {
								e.printStackTrace();
								exampleProgBar.setVisibility(View.GONE);
								onLoad();
							}

						} else if (jsonStr.length() >= 0
								&& O_listExper.size() == 0) {
							exampleProgBar.setVisibility(View.GONE);
							no_examplecontext.setVisibility(View.VISIBLE);
						} else if (jsonStr.length() < 10) {
							DialogTool.showToash(getApplicationContext(),
									"没有更多数据！ ", 1000);
							onLoad();
						}
						connCount = 0;
					}
					break;
				}
			}
		};
	}

	/**
	 * Reads each object in the "arr" array into an Index. If a field is missing or an entry fails,
	 * the loop stops, and only the entries before it are returned.
	 */
	public List<Index> getPostList(JSONObject jsobj, String jsonStr) {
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

	/**
	 * 根据科目ID，教材ID， 获取网络数据
	 * 
	 * @param examHandler
	 */
	private void addExamFromWeb(Handler examHandler, int what) {
		// The second form adds tid to the query string; cid is appended straight after the base
		// URL, so that URL must end with the parameter for it.
		String url=null;
		// A non-zero tid takes precedence over sid; tid is added to the query whenever it is set.
		// With both 0 the url stays null.
		if(sid!=0&&tid==0){
			 url = ConfigUrl.exampleclassfyUrl + cid + "&sid=" + sid + "&type=3"
				+ "&page=" + pageId;
		}else if(tid!=0){
			 url = ConfigUrl.exampleclassfyUrl + cid + "&sid=" + sid + "&tid="+tid + "&type=3"
				+ "&page=" + pageId;
		}
		
		System.out.println("投票中：" + url);
		Log.v("tag", url);
		// footHandler's code 4 branch consumes the result.
		httpUtil.getHtmlByThread(url, "UTF-8", examHandler, what);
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
				// Code 3 only posts an empty message; every other code advances the page and
				// starts a network request.
				if (what == 3)// 刷新
				{
					handler.sendEmptyMessage(3);
				} else {
					pageId = pageId + 1;
					addExamFromWeb(handler, what);
				}
			}
		}
	}

	// 下拉刷新数据
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 2 seconds after the pull. It starts again from page 0, which the fetch
				// turns into page 1, and binds a new adapter to the cleared list.
				pageId = 0;
				O_listExper.clear();
				new Thread(new FootUpDateExam(footHandler,
						4)).start();
				oexamplemylistAdapter = new NewsQuestionAdapter<Index>(
						mContext, O_listExper);
				classListo.setAdapter(oexamplemylistAdapter);

			}
		}, 2000);

	};// 刷新

	@Override
	public void onLoadMore() {
		// Requests the page after pageId; the reply is appended to the list in footHandler.
		new Thread(new FootUpDateExam(footHandler, 4))
				.start();
		oexamplemylistAdapter.notifyDataSetChanged();
	}// 加载

	/**
	 * 刷新和加载完成；更新刷新时间
	 */
	private void onLoad() {
		// Ends both the refresh and load-more indicators, whichever one started the fetch.
		classListo.stopRefresh();
		classListo.stopLoadMore();
		classListo.setRefreshTime("刚刚");
	}
}
