/*
 * Shows the other answers and the best answer for one question and lets a logged-in user buy the
 * best answer. onCreate reads the question id and price from the launching intent, registers a
 * receiver and starts a FootUpDateExam thread; that thread calls addExamFromWeb, whose response
 * comes back to footHandler on the UI thread with code 4. The handler retries failed fetches,
 * parses the JSON into AnswerInfo items in the shared list, downloads voice recordings and decides
 * whether to show the buy panel. Buying runs SubmitAsynTask; on success it broadcasts an action
 * that OtherMyReceiver catches, which starts a new fetch.
 */
package com.seldelix.answer.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldelix.answer.adapter.BaseAnswerMyListAdapter;
import com.seldelix.answer.entity.AnswerInfo;
import com.seldelix.answer.entity.Index;
import com.seldelix.answer.net.HttpDownloader;
import com.seldelix.answer.net.HttpUtil;
import com.seldelix.answer.utils.ConfigUrl;
import com.seldelix.answer.utils.DialogTool;
import com.seldelix.answer.utils.PubCon;
import com.seldelix.answer.utils.SharePreferenceUtil;
import com.seldelix.answer.views.MyListView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OtherAnswerActivity extends Activity {
	private LinearLayout otherloutProgBar,no_othercontext,otherbuy_answerinfo;
	private String recorderUrl;// 录音的url地址
	HttpDownloader  httpDownLoader = new HttpDownloader();
	private AnswerInfo answerinfo;
	private BaseAnswerMyListAdapter baselistAdapter;
	String userName;
	Context mContext;
	private TextView otherselect_monryvale;
	private Button otherbuy_answer;
	private  MyListView classList;
	private Handler footHandler;
	/**
	 * Counts consecutive null responses; reset to 0 after a successful response or after the third
	 * failure in a row.
	 */
	private int connCount = 0; 
	private int pageId = 0; 
	private String jsonStr;
	private HttpUtil httpUtil = new HttpUtil();
	/**
	 * Backing list for every adapter built in the handler; it is cleared before each parse, so a
	 * refetch replaces the items instead of appending.
	 */
	List<AnswerInfo> list = new ArrayList<AnswerInfo>();
	List<AnswerInfo> otherlist = new ArrayList<AnswerInfo>();	
	private String id;
	private Index index;
	private String price;
	private boolean status = true;
    private SharePreferenceUtil spu;
	private OtherMyReceiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.otheranswer);
		// The receiver is unregistered in onDestroy, and its action matches the one SubmitAsynTask
		// broadcasts, so a successful purchase triggers a refetch here.
		receiver=new OtherMyReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.seldelix.answer");
		registerReceiver(receiver, filter);
		spu=new SharePreferenceUtil(this, "SxbAnswer");
		// A null userName means not logged in; tryToLogin and the buy-panel checks in the handler
		// both depend on this.
		userName=spu.loadStringSharedPreference("UserName");
		 id = getIntent().getStringExtra("answerId");	
		 // price is later parsed with Integer.valueOf, so it must be a numeric string whenever a
		 // best answer is returned, or the parse throws and is caught by the handler.
		 price = getIntent().getStringExtra("price");	
		 otherbuy_answer = (Button)findViewById(R.id.otherbuy_answer);
		 otherbuy_answer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryToLogin();
			}
		 });
		 otherselect_monryvale = (TextView)findViewById(R.id.otherselect_monryvale);
		 otherbuy_answerinfo = (LinearLayout)findViewById(R.id.otherbuy_answerinfo);
		 no_othercontext = (LinearLayout)findViewById(R.id.no_othercontext);
		 otherloutProgBar = (LinearLayout) findViewById(R.id.otherloutProgBar);
		 classList = (MyListView) findViewById(R.id.livstview_otheranswer_question);						
		 mContext = OtherAnswerActivity.this;
		 // Must run before any FootUpDateExam is built, because each thread captures the
		 // footHandler reference when it is constructed.
		 BinderHandler();
		 // The "no content" placeholder stays visible until parsed answers hide it.
		 no_othercontext.setVisibility(View.VISIBLE);
			// On a freshly created activity the list is empty, so this starts the first download
			// with message code 4.
			if (list.size()<10) {
				new Thread(new FootUpDateExam(footHandler, 4)).start();
			} else {
				classList.setAdapter(new BaseAnswerMyListAdapter(this,list ));
			}
	
	}	 
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
		private void BinderHandler() {
			footHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 4:
						// A null obj is a failed fetch. Starting from connCount 0: the first
						// failure sets it to 1 and refetches, the second sets it to 2 and
						// refetches, and the third resets it to 0 and stops.
						if (msg.obj == null) {
							if (OtherAnswerActivity.this.connCount == 2) {
								OtherAnswerActivity.this.connCount = 0;
							} else {
								connCount++;							
								new Thread(new FootUpDateExam(footHandler, 4)).start();
								if (baselistAdapter != null) {
									baselistAdapter.notifyDataSetChanged();
								}
							}

						} else {
							list.clear();
							jsonStr = msg.obj.toString();
							Log.v("JsonStr", jsonStr);
							// Responses of zero or one character skip parsing; only the progress
							// bar is hidden.
							if (jsonStr.length() > 1) {
								JSONTokener jsonParser = new JSONTokener(jsonStr);
								// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
								JSONObject arr;					
								JSONArray jar;
								JSONArray jarbu;
								try {
									// The top-level object holds an "arr" object whose
									// "OtherAnswer" and "ZJAnswer" entries are either the string
									// "0" for none or an array of answer groups.
									arr = (JSONObject) jsonParser.nextValue();								
									JSONObject jsonObject1 = arr.getJSONObject("arr");
									
										// 其他答案
										if(!jsonObject1.getString("OtherAnswer").equals("0")){
											if (jsonObject1.length() > 0) {
									
										JSONArray jsonArray =jsonObject1.getJSONArray("OtherAnswer");
										
										for (int i = 0; i < jsonArray.length(); i++) {
										
											// Each group holds an "AnswerInfo" array and, when
											// bcCount is 1, a "buchong" array of supplements.
											jar = jsonArray.getJSONObject(i).getJSONArray("AnswerInfo");
											if(status == true){											
											for (int k = 0; k < jar.length(); k++) {
												answerinfo = new AnswerInfo();
												JSONObject temp = (JSONObject) jar.get(k);
												
												answerinfo.setUserPhoto(temp.getString("UserPhoto"));
												answerinfo.setZjlv(temp.getInt("zjlv"));																								
												answerinfo.setUsername(temp.getString("username"));												
												answerinfo.setUserid(temp.getInt("userid"));
												answerinfo.setExp(temp.getInt("exp"));
												answerinfo.setAddDate(temp.getString("AddDate"));
												String str = temp.getString("Context");
												Log.v("S", str);
												// A non-null result is treated as a recording URL
												// embedded in the answer text.
												recorderUrl = PubCon.getRecrod(str);
												String context = temp.getString("Context");
												answerinfo.setContext(context);
												answerinfo.setBcCount(temp.getInt("bcCount"));
												answerinfo.setFjCount(temp.getInt("fjCount"));
												answerinfo.setId(temp.getInt("id"));
												answerinfo.setIsTrue(temp.getInt("IsTrue"));											
												if (recorderUrl != null) {// 如果mp3文件存在
													// Result 0 means downloaded and 1 means already
													// present, and both store the file name as the
													// record path; -1 only shows a failure toast and
													// leaves the path unset.
													int result = httpDownLoader.downfile(recorderUrl,
														"SxbAnswer/myRecorder/",
																PubCon.getStrName(recorderUrl));
												// 显示下载mp3成功与否
														if (result == 0) {		
															answerinfo.setRecrodPath(PubCon.getStrName(recorderUrl));
														Toast.makeText(OtherAnswerActivity.this, "下载成功！",
																Toast.LENGTH_SHORT).show();
											
														} else if (result == 1) {// 如果文件已经存在
															answerinfo.setRecrodPath(PubCon.getStrName(recorderUrl));
											
														} else if (result == -1) {
														Toast.makeText(OtherAnswerActivity.this, "下载失败！",
																Toast.LENGTH_SHORT).show();
														}
												}	
												// Each supplement overwrites the same fields, so
												// with two "buchong" entries only the second one's
												// thisid, AddDate and text remain. AddDate also
												// replaces the answer's own date.
												if(temp.getInt("bcCount")==1){
													jarbu = jsonArray.getJSONObject(i).getJSONArray("buchong");
													for (int k1= 0; k1 < jarbu.length(); k1++) {
														JSONObject temp1 = (JSONObject) jarbu.get(k1);	
														answerinfo.setThisid(temp1.getInt("thisid"));	
														answerinfo.setAddDate(temp1.getString("AddDate"));
														answerinfo.setBuchongContext(temp1.getString("Context"));
													}		
												}
												list.add(answerinfo);
											}
											 classList.setVisibility(View.VISIBLE);
											 // Mode 1 adapter; the last argument is "1" when a
											 // best answer exists and "0" when ZJAnswer is the
											 // string "0".
											 baselistAdapter = new BaseAnswerMyListAdapter(mContext, list,1,price,id,jsonObject1.getString("ZJAnswer").equals("0")?"0":"1");
											 classList.setAdapter(baselistAdapter);
											 no_othercontext.setVisibility(View.GONE);
											 otherloutProgBar.setVisibility(View.GONE);}																										
									}
								
								}
							}
									jsonObject1.getInt("IsBuy");
							//最佳答案
										if(!jsonObject1.getString("ZJAnswer").equals("0")){
											
											if (jsonObject1.length() > 0) {
										// askusername, name and isbuys keep the values of the last
										// parsed best-answer item; the buy-panel check below uses
										// them.
										String askusername = "";
										String name = "";
										int isbuys = 0;
										JSONArray jsonArray =jsonObject1.getJSONArray("ZJAnswer");
										for (int i = 0; i < jsonArray.length(); i++) {
										
											jar = jsonArray.getJSONObject(i).getJSONArray("AnswerInfo");
											if(status == true){											
											for (int k = 0; k < jar.length(); k++) {
												answerinfo = new AnswerInfo();
												JSONObject temp = (JSONObject) jar.get(k);
												
												answerinfo.setUserPhoto(temp.getString("UserPhoto"));
												answerinfo.setZjlv(temp.getInt("zjlv"));																								
												answerinfo.setUsername(temp.getString("username"));												
												
													name = temp.getString("username");
												answerinfo.setUserid(temp.getInt("userid"));
												
												askusername = 	temp.getString("Askusername");
												answerinfo.setAskuserid(temp.getInt("Askuserid"));

												answerinfo.setAskusername(temp.getString("Askusername"));
												answerinfo.setExp(temp.getInt("exp"));
										
												answerinfo.setAddDate(temp.getString("AddDate"));
												isbuys  = temp.getInt("IsBuy");
												String str = temp.getString("Context");
												String mImageUrl = PubCon.getImageUrl(str);	
												if (mImageUrl != null) {// 如果内容中有图片
											
													// When the answer text contains an image URL, the
													// image is fetched into a bitmap on the item.
													answerinfo.setImage_net(PubCon.returnBitMap(mImageUrl));
												}
												recorderUrl = PubCon.getRecrod(temp.getString("Context"));												
												answerinfo.setContext(temp.getString("Context"));
												answerinfo.setBcCount(temp.getInt("bcCount"));
												answerinfo.setFjCount(temp.getInt("fjCount"));
												answerinfo.setIsTrue(temp.getInt("IsTrue"));
												answerinfo.setId(temp.getInt("id"));
												if (recorderUrl != null) {// 如果mp3文件存在
													int result = httpDownLoader.downfile(recorderUrl,
														"SxbAnswer/myRecorder/",
																PubCon.getStrName(recorderUrl));
												// 显示下载mp3成功与否
														if (result == 0) {		
															answerinfo.setRecrodPath(PubCon.getStrName(recorderUrl));
														Toast.makeText(OtherAnswerActivity.this, "下载成功！",
																Toast.LENGTH_SHORT).show();
											
														} else if (result == 1) {// 如果文件已经存在
															answerinfo.setRecrodPath(PubCon.getStrName(recorderUrl));
											
														} else if (result == -1) {
														Toast.makeText(OtherAnswerActivity.this, "下载失败！",
																Toast.LENGTH_SHORT).show();
														}
												}	
												if(temp.getInt("bcCount")==1){
													jarbu = jsonArray.getJSONObject(i).getJSONArray("buchong");
													for (int k1= 0; k1 < jarbu.length(); k1++) {
														JSONObject temp1 = (JSONObject) jarbu.get(k1);	
														answerinfo.setThisid(temp1.getInt("thisid"));	
														answerinfo.setAddDate(temp1.getString("AddDate"));
														answerinfo.setBuchongContext(temp1.getString("Context"));
													}		
												}
												list.add(answerinfo);
											}
											 // Every panel is hidden first, and then exactly one
											 // of the branches below decides between the buy panel
											 // and the answer list.
											 otherbuy_answerinfo.setVisibility(View.GONE);
											 no_othercontext.setVisibility(View.GONE);
											 otherloutProgBar.setVisibility(View.GONE);
											  classList.setVisibility(View.VISIBLE);
												// Example: with no login and price "5", the buy
												// panel shows "viewing this answer costs 5 answer
												// beans". A logged-in user who is neither the asker
												// nor the answerer, has isbuys 0 and faces a
												// positive price also gets the panel. Anyone else
												// sees the best answer through a mode 2 adapter.
												if(userName == null && Integer.valueOf(price)>0 ){
													  otherselect_monryvale.setText("查看本答案需要花费"+price+"个答案豆");	
													  otherbuy_answerinfo.setVisibility(View.VISIBLE);
													  no_othercontext.setVisibility(View.GONE);	
												}else if(userName != null  && !userName.equals(askusername)&& !userName.equals(name) && isbuys == 0  && Integer.valueOf(price)>0){
		  											  otherselect_monryvale.setText("查看本答案需要花费"+price+"个答案豆");			
		  											  otherbuy_answerinfo.setVisibility(View.VISIBLE);
													  no_othercontext.setVisibility(View.GONE);	
		  										  }else{
												 baselistAdapter = new BaseAnswerMyListAdapter(mContext, list,2,price);
												 classList.setAdapter(baselistAdapter);
		  										  }
											
											}	
										}
											}
										}
								}
								catch (Exception e) {
									// Any missing key, wrong type or number-format error abandons
									// the rest of the parse; items added before the failure stay
									// in the list.
									e.printStackTrace();
								}
							} else {
								otherloutProgBar.setVisibility(View.GONE);
							}
							// Runs for every non-null response, so the progress bar is hidden and
							// the retry counter is reset even when parsing failed.
							otherloutProgBar.setVisibility(View.GONE);
							OtherAnswerActivity.this.connCount = 0;
						}
						break;
					}
				}
			};
		}
	
	/**
	 * Code 3 only posts an empty message to the handler; any other code fetches the answer data
	 * and delivers it under that code.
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
				} else {				
					addExamFromWeb(handler, what);
				}
			}
		}
	}	
	
	public class OtherMyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts only to extra "i" equal to 2, which is what SubmitAsynTask sends after a
			// successful purchase.
			if (intent.getExtras().getInt("i")==2) {
				new Thread(new FootUpDateExam(footHandler, 4)).start();
			}
		}
	}

	/**
	 * The purchase request is sent only when a user name is stored; otherwise a toast asks the
	 * user to log in.
	 */
	public void tryToLogin(){
		if (userName == null){
			Toast.makeText(OtherAnswerActivity.this, "您还没有登录,请登录", Toast.LENGTH_LONG).show();
		}else{
			new SubmitAsynTask().execute();
		}
	}

	class SubmitAsynTask extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... arg0) {
			// getDeviceId needs the phone-state permission; its value is sent with the purchase
			// request.
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// The purchase request carries the question id, the user name, the stored "Key"
			// preference and the device id.
			String url1="http://answers.example/ask/android/getbuyanswer.ashx?id="+id+"&username="+userName
					+"&the2cpass="+spu.loadStringSharedPreference("Key")+"&IMIE="+tm.getDeviceId();
			String result = httpUtil.getHtml(url1, "UTF-8");
			// A null response becomes "-5", which falls through to the generic error toast in
			// onPostExecute.
			return result == null ? "-5" : result;
		}
		protected void onPostExecute(String result) {
			// Server codes: 1 success, 0 failure, 2 already bought, -1 question missing, -2 bad
			// user name or password, -3 not enough points, -4 not enough answer beans; any other
			// value shows a generic error.
			if (result.equals("0")) {
				DialogTool.showToash(OtherAnswerActivity.this, "购买失败！", 2000);
			} else if (result.equals("2")) {
				DialogTool.showToash(OtherAnswerActivity.this, "已经购买！", 2000);
			} else if (result.equals("-1")) {
				DialogTool.showToash(OtherAnswerActivity.this, "问题不存在！", 2000);
			} else if (result.equals("-2")) {
				DialogTool.showToash(OtherAnswerActivity.this, "用户名不存在或用户名密码错误！", 2000);
			} else if (result.equals("-3")) {
				DialogTool.showToash(OtherAnswerActivity.this, "积分余额不足，无法购买！", 2000);
			} else if (result.equals("-4")) {
				DialogTool.showToash(OtherAnswerActivity.this, "答案豆余额不足，请到网站充值！", 2000);
			} else if (!result.equals("1")) {
				DialogTool.showToash(OtherAnswerActivity.this, "异常错误！", 2000);
			} else {
				DialogTool.showToash(OtherAnswerActivity.this, "购买成功！", 2000);
				// Hides the buy panel and broadcasts i=2 so the receiver refetches, and the
				// handler then clears and rebuilds the list.
				otherbuy_answerinfo.setVisibility(View.GONE);
				Intent intent=new Intent();
				intent.putExtra("i", 2);
				intent.setAction("com.seldelix.answer");
				sendBroadcast(intent);
			}
		}
	}

	private void addExamFromWeb(Handler handler, int what) {
		// The question id and the encoded user name are appended to the configured answer-info
		// URL.
		String url = ConfigUrl.answerInfoUrl + id+"&username="+HttpUtil.encodeParam(userName);
		Log.v("InfoUrl", url);
		// The handler's case 4 treats a null obj from this call as a failed fetch and a non-null
		// obj as the JSON text.
		httpUtil.getHtmlByThread(url, "UTF-8", handler, what);
	}
	
	/**
	 * Loads an image synchronously from the source URL and returns null on any failure; otherwise
	 * its bounds are set to its intrinsic size so it is drawn at natural size.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {   
        @Override   
        public Drawable getDrawable(String source) {   
            Drawable drawable = null;   
            URL url;   
            try {   
                url = new URL(source); 
                drawable = Drawable.createFromStream(url.openStream(), "");            
            } catch (Exception e) {   
                return null;   
            } 
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;   
        }   
    }; 

}
