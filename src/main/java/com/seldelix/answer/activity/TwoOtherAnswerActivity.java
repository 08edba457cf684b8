/*
 * Shows the answers for one question, fetched from the server as JSON and rendered in a list.
 * onCreate reads the user name from preferences and the price and answer id from the starting
 * intent. It then starts a FootUpDateExam thread that calls addExamFromWeb, and the HTTP helper
 * posts the response to footHandler as message 4. The handler parses the "ZJAnswer" and
 * "OtherAnswer" sections into the shared list, downloads any attached recording, and installs a
 * new OtherAnswerMyListAdapter. A matching broadcast to OtherMyReceiver repeats the same fetch, so
 * the list is rebuilt on each response.
 */
package com.seldelix.answer.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldelix.answer.adapter.OtherAnswerMyListAdapter;
import com.seldelix.answer.entity.AnswerInfo;
import com.seldelix.answer.entity.Index;
import com.seldelix.answer.net.HttpDownloader;
import com.seldelix.answer.net.HttpUtil;
import com.seldelix.answer.utils.ConfigUrl;
import com.seldelix.answer.utils.PubCon;
import com.seldelix.answer.utils.SharePreferenceUtil;
import com.seldelix.answer.views.MyListView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TwoOtherAnswerActivity extends Activity {

	private int connCount = 0;//连接次数
	private int pageId=0;
	private HttpUtil httpUtil = new HttpUtil();
	/**
	 * Rows shown by the adapter. The list is cleared at the start of each non-null response and
	 * refilled in order, first from ZJAnswer and then from OtherAnswer.
	 */
	List<AnswerInfo> list =new ArrayList<AnswerInfo>();
	List<AnswerInfo> otherlist =new ArrayList<AnswerInfo>();
	private OtherAnswerMyListAdapter baselistAdapter;
	private Index index;
	private String jsonStr;
	/**
	 * Holds the row being filled. A fresh AnswerInfo is created for every JSON entry, so rows
	 * already added to list are not overwritten.
	 */
	private AnswerInfo answerinfo;
	private String recorderUrl;
	/**
	 * Starts true and nothing in this class changes it, so every AnswerInfo array is parsed.
	 */
	private boolean status = true;
	HttpDownloader httpDownLoader =new HttpDownloader();
	Context mContext;
	private LinearLayout no_othercontext;
	private LinearLayout otherloutProgBar;
	private MyListView classList;
	private String id;
	String userName;
	private SharePreferenceUtil spu;
	private TextView otherselect_monryvale;
	private LinearLayout otherbuy_answerinfo;
	/**
	 * Must be built before the first FootUpDateExam is constructed, because the runnable copies
	 * the reference it is given.
	 */
	private Handler footHandler;
	/**
	 * Passed unchanged to the adapter on every rebuild.
	 */
	private String price;
	private OtherMyReceiver receiver;
	
	//从网络地址加载图片
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			try {
				URL url = new URL(source);
				drawable = Drawable.createFromStream(url.openStream(), "");
			} catch (Exception e) {
				return drawable;
			}
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			return drawable;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.otheranswer);
		
		// Any broadcast with the action "com.seldelix.answer" and the int extra "i" equal to 2 reloads
		// the answers, until the activity is destroyed.
		receiver = new OtherMyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.seldelix.answer");
		registerReceiver(receiver, filter);
		
		// Preferences file "SxbAnswer". Its saved "UserName" value goes into every fetch URL.
		spu = new SharePreferenceUtil(this, "SxbAnswer"); 
		userName = spu.loadStringSharedPreference("UserName");
		
		Intent intent = getIntent();
		price = intent.getStringExtra("price");
		
		no_othercontext=(LinearLayout) findViewById(R.id.no_othercontext);
		otherloutProgBar =(LinearLayout) findViewById(R.id.otherloutProgBar);
		classList=(MyListView) findViewById(R.id.livstview_otheranswer_question);
		otherselect_monryvale =(TextView) findViewById(R.id.otherselect_monryvale);
		otherbuy_answerinfo = (LinearLayout) findViewById(R.id.otherbuy_answerinfo);
		mContext=this;
		
		// Same intent as above. Its "answerId" is used both in the request URL and by the adapter.
		Intent intents = getIntent();
		 id = intents.getStringExtra("answerId");
		
		
		// The empty-state view stays visible until a response yields rows.
		no_othercontext.setVisibility(View.VISIBLE);
	
		BinderHandler();	
		// Initial fetch. Message code 4 is the only one footHandler acts on.
		new Thread(new FootUpDateExam(footHandler, 4)).start();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate. Both must stay in these two callbacks
		// so the receiver never outlives the activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	public class OtherMyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// getInt returns 0 when "i" is absent, so only an explicit value of 2 triggers a
			// reload.
			if(intent.getExtras().getInt("i")==2){
				new Thread(new FootUpDateExam(footHandler, 4)).start();
			}
		}
		
	}
	
	private void BinderHandler() {

		
		// Created on onCreate's thread, so responses posted from the HTTP helper's thread are
		// handled on the UI thread, where the views may be changed.
		footHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				switch (msg.what) {
				case 4:
					
					if (msg.obj == null) {   //判断数据是否为空
						//为空时最多重试两次
						if (connCount == 2) {
							connCount = 0;
							break;
						}
						connCount++;
						new Thread(new FootUpDateExam(footHandler, 4)).start();
						
					}else {
						// Clearing first keeps a reload from duplicating the rows of the previous
						// response.
						list.clear();
						jsonStr = msg.obj.toString();
						Log.v("JsonStr", jsonStr);
						
						// A response of zero or one character counts as no data and shows the
						// empty view.
						if(jsonStr.length()>1){
							
							try {
							
								//解析JSON字串
								JSONTokener jsonTokener = new JSONTokener(jsonStr);//将Json字串转换为json对象
								JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();//把JSON对象中的数据按顺序取出并赋值给JSONObject对象
								// Expected shape: {"arr": {"ZJAnswer": [...] or "0",
								// "OtherAnswer": [...] or "0"}}.
								JSONObject jsonObject1 = jsonObject.getJSONObject("arr");	
		                           
									     // A section equal to "0" is skipped. Otherwise it is read
									     // as an array of groups.
									     if(!jsonObject1.getString("ZJAnswer").equals("0")){//防止有些字段为空
									    	 if(jsonObject1.length()>0){
									    		 JSONArray  jsonArray1= jsonObject1.getJSONArray("ZJAnswer");
									    		 for (int j = 0; j < jsonArray1.length(); j++) {
														
														// Each group holds an "AnswerInfo" array and, when
														// an entry has bcCount 1, a "buchong" array.
														JSONArray jar2 =jsonArray1.getJSONObject(j).getJSONArray("AnswerInfo");
														if(status){
															for(int a=0;a<jar2.length();a++){
																answerinfo = new AnswerInfo();
														
																 JSONObject temp=(JSONObject) jar2.get(a); 														
																 answerinfo.setUserPhoto(temp.getString("UserPhoto"));
																 answerinfo.setZjlv(temp.getInt("zjlv"));
														  		 answerinfo.setUsername(temp.getString("username"));
														  		 temp.getString("username");
														  		 answerinfo.setUserid(temp.getInt("userid"));
														  		 answerinfo.setAskusername(temp.getString("Askusername"));
														  		 temp.getString("Askusername");
														  		 answerinfo.setAskuserid(temp.getInt("Askuserid"));
														  		 answerinfo.setExp(temp.getInt("exp"));
														  		 answerinfo.setAddDate(temp.getString("AddDate"));
														  		 temp.getInt("IsBuy");
														  		 answerinfo.setIsBuy(temp.getInt("IsBuy"));
														  		
														  		 // The image and recording URLs are both extracted
														  		 // from the entry's "Context" text. A bitmap is
														  		 // stored only when an image URL is found.
														  		 String imgUrl = PubCon.getImageUrl(temp.getString("Context"));
														  		 if(imgUrl!=null){
														  		 answerinfo.setImage_net(PubCon.returnBitMap(imgUrl));
														  		 }
														  		 recorderUrl = PubCon.getRecrod(temp.getString("Context"));
														  		 answerinfo.setContext(temp.getString("Context"));
														  		 answerinfo.setBcCount(temp.getInt("bcCount"));
														  		 answerinfo.setFjCount(temp.getInt("fjCount"));
														  		 answerinfo.setIsTrue(temp.getInt("IsTrue"));
														  		 answerinfo.setId(temp.getInt("id"));
														  		 
															  	 if(recorderUrl != null){
																		// Result codes: 0 and 1 both store the file name as
																		// the recording path, and only 0 shows the success
																		// toast. -1 shows the failure toast, and any other
																		// value leaves the path unset.
																		int result = httpDownLoader.downfile(recorderUrl,"SxbAnswer/myRecorder/",
																				PubCon.getStrName(recorderUrl));
																		if (result == 0) {
																			answerinfo.setRecrodPath(PubCon.getStrName(recorderUrl));
																			Toast.makeText(TwoOtherAnswerActivity.this, "下载成功！", Toast.LENGTH_SHORT).show();
																		} else if (result == 1) {
																			answerinfo.setRecrodPath(PubCon.getStrName(recorderUrl));
																		} else if (result == -1) {
																			Toast.makeText(TwoOtherAnswerActivity.this, "下载失败！", Toast.LENGTH_SHORT).show();
																		}
																	}
														  		 // The supplements come from the enclosing group, not
														  		 // from the entry. Each element overwrites thisid,
														  		 // AddDate and the supplement text, so the last
														  		 // element wins and AddDate ends up as that
														  		 // supplement's date.
														  		 if(temp.getInt("bcCount")==1){
														  			 JSONArray jarbu =jsonArray1.getJSONObject(j).getJSONArray("buchong");
														  			 for(int c=0;c<jarbu.length();c++){
														  				JSONObject temp1=(JSONObject) jarbu.get(c); 
														  				answerinfo.setThisid(temp1.getInt("thisid"));
														  				answerinfo.setAddDate(temp1.getString("AddDate"));
															  		 	answerinfo.setBuchongContext(temp1.getString("Context"));
														  			 }
														  		 }
															  		list.add(answerinfo);
															  		
															
															}
															// These views are switched inside the group loop, so
															// they change only when a ZJAnswer group is
															// processed.
															otherloutProgBar.setVisibility(View.GONE);
															classList.setVisibility(View.VISIBLE);
															no_othercontext.setVisibility(View.GONE);
														}
														
													}
									    		 
									    	 }
													   
									     }
										
													
									 // OtherAnswer rows set fewer fields than ZJAnswer rows.
									 // Askusername, Askuserid, IsBuy and IsTrue are not set here.
									 if(!jsonObject1.getString("OtherAnswer").equals("0")){//防止有些字段为空
								    	 if(jsonObject1.length()>0){
								    		 JSONArray  jsonArray = jsonObject1.getJSONArray("OtherAnswer");
								    		 for (int j = 0; j < jsonArray.length(); j++) {
													
													JSONArray jar2 =jsonArray.getJSONObject(j).getJSONArray("AnswerInfo");
													if(status){
														for(int a=0;a<jar2.length();a++){
															
															answerinfo = new AnswerInfo();
													
															 JSONObject temp=(JSONObject) jar2.get(a); 
															 answerinfo.setUserPhoto(temp.getString("UserPhoto"));
															 answerinfo.setZjlv(temp.getInt("zjlv"));
													  		 answerinfo.setUsername(temp.getString("username"));
													  		 answerinfo.setUserid(temp.getInt("userid"));
													  		 answerinfo.setExp(temp.getInt("exp"));
													  		 answerinfo.setAddDate(temp.getString("AddDate"));
													  		
													  		 String context =  temp.getString("Context");
													  		 String imgUrl = PubCon.getImageUrl(context);
													  		 if(imgUrl!=null){
													  		 answerinfo.setImage_net(PubCon.returnBitMap(imgUrl));
													  		 }
													  		 recorderUrl = PubCon.getRecrod(temp.getString("Context"));
													  		 answerinfo.setContext(context);
													  		 answerinfo.setBcCount(temp.getInt("bcCount"));
													  		 answerinfo.setFjCount(temp.getInt("fjCount"));
													  		 answerinfo.setId(temp.getInt("id"));
													  		
														  	 if(recorderUrl != null){
																	int result = httpDownLoader.downfile(recorderUrl,"SxbAnswer/myRecorder/",
																			PubCon.getStrName(recorderUrl));
																	if (result == 0) {
																		answerinfo.setRecrodPath(PubCon.getStrName(recorderUrl));
																		Toast.makeText(TwoOtherAnswerActivity.this, "下载成功！", Toast.LENGTH_SHORT).show();
																	} else if (result == 1) {
																		answerinfo.setRecrodPath(PubCon.getStrName(recorderUrl));
																	} else if (result == -1) {
																		Toast.makeText(TwoOtherAnswerActivity.this, "下载失败！", Toast.LENGTH_SHORT).show();
																	}
																}
													  		 if(temp.getInt("bcCount")==1){
													  			 JSONArray jarbu =jsonArray.getJSONObject(j).getJSONArray("buchong");
													  			 for(int c=0;c<jarbu.length();c++){
													  				JSONObject temp1=(JSONObject) jarbu.get(c); 
													  				answerinfo.setThisid(temp1.getInt("thisid"));
													  				answerinfo.setAddDate(temp1.getString("AddDate"));
														  		 	answerinfo.setBuchongContext(temp1.getString("Context"));
													  			 }
													  		 }
													  		list.add(answerinfo);
														}
														
													}
												}
								    		 // Switched once after the loop, even when the section
								    		 // holds no groups.
								    		 otherloutProgBar.setVisibility(View.GONE);
								    		 classList.setVisibility(View.VISIBLE);
								    		 no_othercontext.setVisibility(View.GONE);
								    	 }
								     } 
									
									 // A new adapter is built on every response. It is given list,
									 // mode 2, the price and the answer id.
									 baselistAdapter = new OtherAnswerMyListAdapter(mContext, list, 2,price,id);
										classList.setAdapter(baselistAdapter);
	
	
							} catch (Exception e) {
								// A missing key or wrong type stops the parse at that point. Rows
								// already added stay in list, but no adapter is installed for this
								// response.
								e.printStackTrace();
							}
						}else{
							otherloutProgBar.setVisibility(View.GONE);
							no_othercontext.setVisibility(View.VISIBLE);
							
						}
						// Runs for every non-null response whatever the parse outcome. It hides
						// the progress bar and resets the retry counter.
						otherloutProgBar.setVisibility(View.GONE);
						connCount = 0;
					}
					break;
				}

			}

		};

	}
	
	/**
	 * 从网络获取回答信息
	 * @param handler
	 * @param what
	 */
	private void addExamFromWeb(Handler handler,int what){
		// The answer id is appended directly to answerInfoUrl, so that URL must end with its id
		// parameter. The user name comes from the "SxbAnswer" preferences and is URL-encoded; it
		// is sent as "null" if it was never saved.
		String InfoUrl =ConfigUrl.answerInfoUrl+id+"&username="+HttpUtil.encodeParam(userName);
		Log.v("InfoUrl",InfoUrl);
		httpUtil.getHtmlByThread(InfoUrl,"UTF-8",handler,what);
	}
	
	/*
	 * 刷新
	 */
	class FootUpDateExam implements Runnable{
		
		Handler handler;
		int what;
		
		public FootUpDateExam(Handler handler,int what){
			this.handler =handler;
			this.what=what;
		}
		
		/**
		 * Code 3 only sends an empty message 3, which footHandler's switch ignores. Any other code
		 * performs a fetch that replies with that code.
		 */
		public void run() {
			
			synchronized (this) {
				if(what == 3){
					handler.sendEmptyMessage(3);
				}else{
					addExamFromWeb(handler,what);
				}
			}
			
		}
	}
}
