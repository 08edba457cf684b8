/*
 * Lists questions for the user id passed as the "Userid" extra, loaded page by page from the
 * server with type=1. Each load runs FootUpDateExam on a new thread, which increments pageId and
 * calls addExamFromWeb. HttpUtil.getHtmlByThread reports back to pullHandler with what=4, and the
 * handler parses the "arr" array into Index items, appends them to indexs and rebuilds the
 * adapter. A null reply undoes the page increment and retries up to three times before a toast.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.seldelix.answer.adapter.AllAnswerMyListAdapter;
import com.seldelix.answer.entity.Index;
import com.seldelix.answer.net.HttpUtil;
import com.seldelix.answer.utils.ConfigUrl;
import com.seldelix.answer.utils.DialogTool;
import com.seldelix.answer.views.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 用户被采纳的问题列表页
 */
public class AcceptedAnswerActivity extends Activity {
	private HttpUtil httpUtil = new HttpUtil();// http请求对象
	private AllAnswerMyListAdapter allAnswerAdapter;// 适配器对象
	/**
	 * Counts consecutive failed loads and is reset to 0 after any non-null reply or after the
	 * warning toast.
	 */
	private int connCount;// 网络连接次数
	private List<Index> indexs = new ArrayList<Index>();// 问题信息集合
	private Handler pullHandler;// 加载更多的Handler
	private MyListView allanswerList;
	Context mContext;
	private LinearLayout acceptProgBar;// 加载中布局
	private LinearLayout accpettishi;// 无内容布局
	private String jsonStr;// 服务器得到的数据
	private int userid;// 用户ID
	/**
	 * Starts at 0, so the first load requests page 1.
	 */
	private int pageId;// 分页
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accpeted);
		init();// 实例化数据
		// Assumes the launching intent carries extras containing "Userid".
		userid = getIntent().getExtras().getInt("Userid");
		BinderHandler();// 数据绑定handle
		// 如果取得的数据小于10从服务器获取数据
		if(indexs.size()<10){
			new Thread(new FootUpDateExam(pullHandler,4)).start();
		}
		// 给listview添加点击事件
		allanswerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					Intent intent=new Intent();
					intent.setClass(AcceptedAnswerActivity.this,OtherQuestinContentActivity.class);
					// Assumes list position 0 is not a data row, so row p maps to indexs entry
					// p-1.
					intent.putExtra("id", String.valueOf(indexs.get(position-1).getId()));//ID
					startActivity(intent);
			}
		});
		allanswerList.setonRefreshListener(new MyListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The refresh indicator is closed after a fixed 2 s wait, not when the data
				// arrives.
				new AsyncTask<Void,Void,Void>(){

					@Override
					protected Void doInBackground(Void... params) {
						try {
							new Thread(new FootUpDateExam(pullHandler, 4)).start();
							Thread.sleep(2000);
						} catch (InterruptedException e) {

							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						allanswerList.onRefreshComplete();
					}
					
				}.execute();
			}
		});
	}
	//初始化方法
		private void init() {
		    mContext=this;
			allanswerList=(MyListView) findViewById(R.id.livstview_accpeted_question);
			acceptProgBar=(LinearLayout)findViewById(R.id.accpetloutProgBar);
			accpettishi=(LinearLayout)findViewById(R.id.accpettishi);
		}
		// 从网络中获取数据
		private void BinderHandler() {
			pullHandler = new Handler(){
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					// 加载问题列表
					case 4:
						if (msg.obj == null) {
							// 失败的页回退，重试或下次刷新仍请求这一页
							pageId--;
							// Failures step connCount 0→1→2→3, each with a retry. The fourth
							// consecutive failure shows the toast and resets the count.
							if (connCount == 3) {
								DialogTool.showToash(getApplicationContext(), "网络不稳定请检查网络 ",1000);
								connCount = 0;
							} else {
								connCount++;
								new Thread(new FootUpDateExam(pullHandler, 4)).start();
							}
							
						} else {
		                    //得到服务器返回的信息
							 jsonStr=msg.obj.toString();
							 Log.v("JsonStr",jsonStr);
							 // Replies of 10 characters or fewer count as empty. For example,
							 // {"arr":[]} is exactly 10 characters and shows the no-content view.
							 if (jsonStr.length()>10) {
							JSONTokener jsonParser = new JSONTokener(jsonStr);
						    JSONObject jsonObj;
						    
							try {
								jsonObj = (JSONObject) (jsonParser.nextValue());
								JSONArray jsonArray =jsonObj.getJSONArray("arr");
								for (int i = 0; i < jsonArray.length(); i++) {
									Index index=new Index();
									JSONObject temps=(JSONObject)jsonArray.get(i);
									index.setId(temps.getInt("askid"));//id
									index.setTitle(temps.getString("title"));//标题
									index.setAnswercounts(temps.getInt("Answercounts"));//回复
									index.setPrice(temps.getInt("price"));//价格
									index.setFeetype(temps.getInt("feetype"));//回答方式
									index.setUserid(temps.getInt("Askuserid"));//问题作者
									index.setUsername(temps.getString("AskUserName"));//问题作者名
									index.setAddDate(temps.getString("addDate"));//问题时间
									// Items are appended, so each refresh adds the next page after
									// the rows already shown.
									indexs.add(index);
								}
									//得到所有后台的数据，隐藏刷新小栏，显示刷新内容
								
									acceptProgBar.setVisibility(View.GONE);//隐藏进度条
									allanswerList.setVisibility(View.VISIBLE);//显示列表
									// A new adapter is built over the whole list on every
									// successful page.
									allAnswerAdapter=new AllAnswerMyListAdapter(mContext,indexs);
									allanswerList.setAdapter(allAnswerAdapter);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							 }else{
								 
								accpettishi.setVisibility(View.VISIBLE); 
								 //如果没有数据，则隐藏进度条
								 acceptProgBar.setVisibility(View.GONE); 
							 }
							 // Also reached when parsing fails, so a malformed reply is not
							 // retried.
							 connCount=0;
						}	
					}
				}
			};
		}
		// 辅助线程，使得不断从网络上获取数据
		class FootUpDateExam implements Runnable {
			Handler handler;// http回调Handler
			int what;// 添加数据标志

			public FootUpDateExam(Handler handler, int what) {
				this.handler = handler;
				this.what = what;
			}

			@Override
			public void run() {
				synchronized (this) {
					// Every caller here passes 4, so the else branch is the path taken.
					if (what==3) {
						handler.sendEmptyMessage(3);// 发出message到Handle
					} else {
						pageId++;
						addExamFromWeb(handler, what);// 更新Pageid，根据page数得到数据
					}
				}

			}
		}
		// 根据page数得到数据
		private void addExamFromWeb(Handler handler, int what) {
			// For example, userid 7 and pageId 2 give allanswerUrl followed by
			// "id=7&type=1&page=2".
			String url = ConfigUrl.allanswerUrl + "id=" + userid + "&type=" + 1 + "&page=" + pageId;

			Log.v("tag", url);

			httpUtil.getHtmlByThread(url, "UTF-8", handler, what);

		}

		/**
		 * 重写按后退键的方法
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back finishes the activity directly, and other keys go to the default handling.
			boolean flag = false;
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				finish();
				flag = true;
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
			return flag;
		}
}
