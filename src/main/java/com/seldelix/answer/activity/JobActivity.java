/*
 * Shows a list of experts loaded page by page from a web service, with the first expert of each
 * response shown in a header area. onCreate builds footHandler first and then starts a
 * FootUpDateExam thread, which increments pageId and asks HttpUtil to fetch that page. The
 * response comes back to footHandler as message 4, where getPostList parses it and appends rows to
 * listExper, the list the adapter reads. On a failed request the handler steps pageId back and
 * retries up to two more times. Pull-to-refresh starts the same request, so each refresh appends
 * the next page.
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

public class JobActivity extends Activity {
	
	private MyListView accListVew;//listview
	private Handler footHandler;//刷新
	/**
	 * Counts consecutive failed requests; it is reset to 0 after a successful response or after
	 * the handler gives up at 2.
	 */
	private int connCount = 0;//次数，防止一直刷新。
	/**
	 * Holds the rows of every page loaded so far, in arrival order; the adapter reads this same
	 * list, so new rows appear only after notifyDataSetChanged.
	 */
	List<AccountInfo> listExper = new ArrayList<AccountInfo>();
	private AccountMyListAdapter accountlistAdapter;
	/**
	 * Taken from the first element of the latest response; it stays 0 until a load succeeds, and
	 * that is the value the hot nav click sends.
	 */
	private int userid;
	private String jsonStr;//json数据
	private ImageView headImg;
	private TextView headText;
	private TextView solve_text,help_text,income_text,head_name;
	private AccountInfo accinfo;
	private TextView expert_title;//标题
	LinearLayout ac_homeloutProgBar;//进度条
	private LinearLayout hot_accout;
	public ImageLoader imageLoader;
	Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		this.mContext = this;
		init();//初始化ui
		imageLoader = new ImageLoader(this);
		
		// The handler must exist before any FootUpDateExam is built, because the runnable keeps
		// the footHandler reference it is given.
		BinderHandler();
		//联网获取列表数据，利用handler进行获取，刷新listview。
		if(listExper.size()<10){
			new Thread(new FootUpDateExam(footHandler,4)).start();
		    accountlistAdapter = new AccountMyListAdapter(mContext,listExper);
		    accListVew.setAdapter(accountlistAdapter);
		}
		//点击热门nav
		hot_accout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(JobActivity.this, AccountReadActivity.class);
				intent.putExtra("userid", userid);
				startActivity(intent);
			}
		});
		//下拉刷新
		accListVew.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {		
					@Override
					protected Void doInBackground(Void... params) {
						try {
							// The refresh does not clear listExper; the runnable moves pageId
							// forward, so the next page is appended below the current rows.
							new Thread(new FootUpDateExam(footHandler,4)).start();//刷新就是重新请求接口
							// The refresh indicator is closed after this fixed 2 second wait,
							// whether or not the response has arrived.
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						accListVew.onRefreshComplete(); //刷新完毕
					}
				}.execute();
			}
		});
		//列表点击事件
		accListVew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(JobActivity.this, AccountReadActivity.class);
				// The clicked position is offset by one, so position 1 opens the expert at
				// listExper index 0.
				intent.putExtra("userid", listExper.get(position-1).getUserId());
				startActivity(intent);
			}
		});
		expert_title.setText("职业资格");
	}
	//初始化ui
	private void init() {
		expert_title = (TextView)findViewById(R.id.expert_title);
		ac_homeloutProgBar = (LinearLayout)findViewById(R.id.ac_homeloutProgBar);
		headImg = (ImageView)findViewById(R.id.head_Img);
		headText = (TextView)findViewById(R.id.head_text);
		solve_text = (TextView)findViewById(R.id.solve_text);
		help_text = (TextView)findViewById(R.id.help_text);
		income_text = (TextView)findViewById(R.id.income_text);
		head_name = (TextView)findViewById(R.id.head_name);
		accListVew = (MyListView) findViewById(R.id.livstview_account_question);
		hot_accout = (LinearLayout)findViewById(R.id.hot_account);
	}
	//刷新监听获取得到的数据。
	private void BinderHandler() {
		footHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 4:
					if (msg.obj == null) {
						// The retry runnable increments pageId again, so stepping back here makes
						// it request the same page: if page 3 fails, pageId drops to 2 and the
						// retry sets it back to 3.
						pageId--;//失败的页回退，重试或下次刷新仍请求这一页
						// With every attempt failing, connCount goes 0 to 1, then 1 to 2, and the
						// third failure shows the toast, so a page gets three attempts at most.
						if (connCount == 2) {
							connCount = 0;
							DialogTool.showToash(getApplicationContext(), "网络不稳定请检查网络 ", 1000);
							ac_homeloutProgBar.setVisibility(View.GONE);
						} else {
							connCount++;
							new Thread(new FootUpDateExam(footHandler,4))
									.start();
						}
					} else {
						jsonStr = msg.obj.toString();
						Log.v("JsonStr",jsonStr);
						// Responses shorter than 10 characters are treated as an empty page, not
						// as a failure, so no retry is made.
						if (jsonStr.length() >= 10) {
							JSONTokener jsonParser = new JSONTokener(jsonStr);
							try {
								// If the response is not a JSON object, the cast throws and is
								// caught below, which skips notifyDataSetChanged.
								JSONObject jsObj = (JSONObject) jsonParser.nextValue();
								getPostList(jsObj, jsonStr);
								accountlistAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							DialogTool.showToash(getApplicationContext(),"该页面无内容", 3000);
						}
						ac_homeloutProgBar.setVisibility(View.GONE);
						connCount = 0;
					}
				}
			}
		};
	}
	/**
	 * 获取json数据
	*/
	public void getPostList(JSONObject jsobj, String jsonStr) {
		try {
			// Element 0 only fills the header views and is never added to the list; list rows
			// start at index 1. A missing key throws and is caught below, but rows already
			// appended stay in listExper.
			JSONArray jsonArray = jsobj.getJSONArray("arr");
			JSONObject temps = (JSONObject)jsonArray.get(0);
			head_name.setText(temps.getString("realname"));//姓名
			headText.setText(temps.getString("zjRank"));//等级
			help_text.setText("以解决问题:"+temps.getString("FinshPoint"));//解决点
			solve_text.setText("帮助总人数:"+temps.getString("AnswerCounts"));//帮助的人数
			income_text.setText("获得的收益:"+temps.getString("AllMoney"));//收益
			//显示头像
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
				//加入到list中
				listExper.add(accinfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private int pageId = 0;
	private HttpUtil httpUtil = new HttpUtil();
	/**
	 * Reads pageId as it is, so the caller must increment it first, as FootUpDateExam.run does.
	 */
	private void addExamFromWeb(Handler handler, int what) {
		String url = ConfigUrl.jobUrl + "&page="
				+ pageId;
		Log.v("tag", url);
		// The result is expected back on handler under code what, which is the message the case 4
		// branch reads.
		httpUtil.getHtmlByThread(url, "UTF-8", handler, what);
	}
	
	class FootUpDateExam implements Runnable {
		Handler handler;
		int what;

		public FootUpDateExam(Handler handler, int what) {
			super();
			this.handler = handler;
			this.what = what;
		}
		@Override
		public void run() {
			synchronized (this) {
				// A what of 3 only posts an empty message 3 and makes no request; every other code
				// moves to the next page and fetches it.
				if (what == 3) {
					handler.sendEmptyMessage(3);
				} else {
					pageId++;
					addExamFromWeb(this.handler, this.what);
				}
			}
		}
	}
}
