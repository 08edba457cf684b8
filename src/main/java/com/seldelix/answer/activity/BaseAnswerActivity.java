/*
 * Shows one question's answers and lets a user buy them. onCreate reads the answer id and price
 * from the intent, and the stored user name and key. It then starts a FootUpDateExam thread, which
 * calls addExamFromWeb. The fetched text comes back to footHandler as message 4. There it is
 * parsed into the shared list of AnswerInfo objects, recordings are downloaded, and either the
 * list or a buy panel is shown. The buy button runs SubmitAsynTask, whose success case clears the
 * list, broadcasts an action that OtherMyReceiver answers with another fetch, and starts a fetch
 * itself.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldelix.answer.adapter.BaseAnswerMyListAdapter;
import com.seldelix.answer.entity.AnswerInfo;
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

public class BaseAnswerActivity extends Activity{
	private MyListView classList;
	private BaseAnswerMyListAdapter baselistAdapter;
	private Handler footHandler;
	private AnswerInfo answerinfo;
	private LinearLayout no_basecontext,baseinfoloutProgBar;
	/**
	 * Counts retries after a fetch returns no data; footHandler sets it back to 0 after the third
	 * failed attempt or after any reply.
	 */
	private int connCount=0;
	private String jsonStr;
	Context mContext;
	private SharePreferenceUtil spu;
	/**
	 * Price from the intent extra "price"; it is parsed with Integer.valueOf when choosing between
	 * list and buy panel, so it must hold an integer string by then.
	 */
	private String price=null;
	Button buy_answer;
	private String id;
	private int pageId=0;
	private TextView select_monryvale;
	private String recorderUrl;
	LinearLayout buy_answerinfo;
	String userName,key;
	private HttpUtil httpUtil=new HttpUtil();
	/**
	 * Answers parsed from the latest reply; cleared before each parse and on a successful
	 * purchase, and indexed by the item click listener.
	 */
	List<AnswerInfo>list=new ArrayList<AnswerInfo>();
	List<AnswerInfo>otherlist=new ArrayList<AnswerInfo>();
	private boolean status=true;
	String IMIE;
	int loginCount=0;
	HttpDownloader httpDownLoader=new HttpDownloader();
	private OtherMyReceiver receiver;
	/**
	 * Loads each image synchronously from its source URL and sizes it to its intrinsic width and
	 * height; if building the URL or reading the stream throws, the still-null drawable is
	 * returned.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {  
	        public Drawable getDrawable(String source) {  
	            Drawable drawable = null;  
	            URL url;  
	            try {  
	            	 url = new URL(source);  
	                 drawable = Drawable.createFromStream(url.openStream(), ""); 
	            } catch (Exception e) {  
	                return drawable;  
	            }  
	            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());  
	            return drawable;  
	 } };  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.baseanswerinfo);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		receiver=new OtherMyReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.seldelix.answer");
		registerReceiver(receiver, filter);
		spu=new SharePreferenceUtil(this, "SxbAnswer");
		userName=spu.loadStringSharedPreference("UserName");
		key=spu.loadStringSharedPreference("Key");

		TelephonyManager tm = (TelephonyManager) this   
		        .getSystemService(Context.TELEPHONY_SERVICE);   
		// The device id is sent with every purchase request.
		IMIE= tm.getDeviceId();
		no_basecontext=(LinearLayout) findViewById(R.id.no_basecontext);
		baseinfoloutProgBar=(LinearLayout) findViewById(R.id.baseinfoloutProgBar);
		buy_answerinfo=(LinearLayout) findViewById(R.id.buy_answerinfo);
		select_monryvale=(TextView) findViewById(R.id.select_monryvale);
		buy_answer=(Button) findViewById(R.id.buy_answer);
		id=this.getIntent().getStringExtra("answerId");
		price=this.getIntent().getStringExtra("price");
		classList=(MyListView)findViewById(R.id.base_answer_listview);
		mContext = this;
		// The empty-content view stays visible until a reply has been parsed.
		no_basecontext.setVisibility(View.VISIBLE);
		// footHandler must exist before the fetch thread below starts, since each thread is handed
		// the handler.
		BinderHandler();
		buy_answer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryToLogin();
			}
		});
		// list was just created and is empty, so a new activity takes this branch and fetches from
		// the web.
		if(list.size() < 10){//refresh data from web every startup
			new Thread(new FootUpDateExam(footHandler, 4)).start();
		}else{
			classList.setAdapter(new BaseAnswerMyListAdapter(this, list));
		}
		classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
				long itemId) {
				Intent intent =new Intent();
				intent.setClass(BaseAnswerActivity.this,BaseOtherActivity.class);
				// Position is reduced by one before indexing list, so the row at position 1 opens
				// the first answer; its HTML Context and the answer id go to BaseOtherActivity.
				intent.putExtra("context", list.get(position-1).getContext());
				intent.putExtra("ansid", id);
				startActivity(intent);
			}
		});
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	/**
	 * Creates footHandler, which acts only on what 4. A null payload means the fetch failed: with
	 * connCount 0 or 1 it increments and starts another thread, and at 2 it resets to 0 and stops,
	 * so a chain makes at most three attempts. A non-null payload is parsed as JSON into list and
	 * drives the view switches.
	 */
	private void BinderHandler(){
		footHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 4:
					if (msg.obj == null){
						if (connCount == 2){
							connCount = 0;	
						}else{
							connCount++;
							new Thread(new FootUpDateExam(footHandler, 4)).start();
						}
					}else{
						list.clear();
						jsonStr = msg.obj.toString();
						Log.v("JsonStr",jsonStr);
						// Replies of zero or one character are not parsed; only the progress bar
						// is hidden.
						if (jsonStr.length() > 1) {
							JSONTokener jsonParser = new JSONTokener(jsonStr);
							try {
								JSONObject jsObj = (JSONObject) jsonParser
										.nextValue();
								String username="";
								String askusername="";
								int isbuy=0;
									// Answers sit under arr.ZJAnswer; a value of "0" there means
									// there is no recommended answer and nothing is added.
									JSONObject jsonObject = jsObj.getJSONObject("arr");
									jsonObject.getInt("IsBuy");
									if (!jsonObject.getString("ZJAnswer").equals("0")){//是否推荐答案判断
										// The break at the end of this body means it runs at most
										// once, whatever jsonObject.length() returns.
										for (int j = 0; j < jsonObject.length(); j++) {//迭代出回复
											JSONArray aia = jsonObject.getJSONArray("ZJAnswer");
											for(int i = 0; i <aia.length(); i++){//迭代出回复用户信息
												JSONObject aioj = aia.getJSONObject(i);
												JSONArray bia = aioj.getJSONArray("AnswerInfo");
												if(status){
													for(int k=0;k< bia.length();k++){//迭代出回复用户信息
														// Each AnswerInfo entry becomes one list item;
														// username, askusername and isbuy are overwritten
														// per entry, so the purchase check below uses the
														// last entry parsed.
														answerinfo=new AnswerInfo();
														JSONObject bioj = (JSONObject) bia.get(k);
														answerinfo.setUserPhoto(bioj.getString("UserPhoto"));
														answerinfo.setZjlv(bioj.getInt("zjlv"));
														answerinfo.setUsername(bioj.getString("username"));
														username=bioj.getString("username");
														answerinfo.setUserid(bioj.getInt("userid"));
														askusername=bioj.getString("Askusername");
														answerinfo.setAskusername(bioj.getString("Askusername"));
														answerinfo.setAskuserid(bioj.getInt("Askuserid"));
														answerinfo.setExp(bioj.getInt("exp"));
														answerinfo.setAddDate(bioj.getString("AddDate"));
														isbuy=bioj.getInt("IsBuy");
														String s=bioj.getString("Context");
														// A bitmap is fetched only when Context contains an
														// image URL.
														String url=PubCon.getImageUrl(s);
														if(url!=null)
														answerinfo.setImage_net(PubCon.returnBitMap(url));
														recorderUrl=PubCon.getRecrod(bioj.getString("Context"));
														answerinfo.setContext(bioj.getString("Context"));
														answerinfo.setBcCount(bioj.getInt("bcCount"));
														answerinfo.setFjCount(bioj.getInt("fjCount"));
														answerinfo.setId(bioj.getInt("id"));
														// The file name from the recording URL is used under
														// SxbAnswer/myRecorder/ only if isPlainFileName
														// accepts it, so a name with a separator or a dot
														// entry is skipped.
														if(recorderUrl!=null&&isPlainFileName(PubCon.getStrName(recorderUrl))){
															String recordName=PubCon.getStrName(recorderUrl);
															int result=httpDownLoader.downfile(recorderUrl, "SxbAnswer/myRecorder/", recordName);
															// A downfile result of 0 stores the path and reports
															// success, 1 stores the path silently, and -1 only
															// reports failure; any other value leaves the path
															// unset.
															if(result==0){
																answerinfo.setRecrodPath(recordName);
																Toast.makeText(BaseAnswerActivity.this, "下载成功！", Toast.LENGTH_SHORT).show();
															}else if(result==1){
																answerinfo.setRecrodPath(recordName);
															}else if(result==-1){
																Toast.makeText(BaseAnswerActivity.this, "下载失败！", Toast.LENGTH_SHORT).show();
															}
														}
														// A bcCount of 1 reads the buchong array from the
														// enclosing ZJAnswer element; each entry overwrites
														// thisid, AddDate and the supplement text, so the
														// last entry wins.
														if(bioj.getInt("bcCount")==1){
															JSONArray bc_aia = aioj.getJSONArray("buchong");
																for(int h=0;h<bc_aia.length();h++){//迭代出补充内容
																	JSONObject bc_bioj = (JSONObject) bc_aia.get(h);
																	answerinfo.setThisid(bc_bioj.getInt("thisid"));
																	answerinfo.setAddDate(bc_bioj.getString("AddDate"));
																	answerinfo.setBuchongContext(bc_bioj.getString("Context"));
																}
														}
														list.add(answerinfo);
													}
													// All loading views are hidden and the list is shown
													// before deciding whether the buy panel replaces it.
													buy_answerinfo.setVisibility(View.GONE);
													no_basecontext.setVisibility(View.GONE);
													baseinfoloutProgBar.setVisibility(View.GONE);//加载动画界面
													classList.setVisibility(View.VISIBLE);//其他答案界面
													// Guests see the buy panel whenever price is above
													// 0; for example, userName null and price "5" shows
													// the panel with that price and sets no adapter.
													if(userName==null&&Integer.valueOf(price)>0){
														select_monryvale.setText("查看本答案需要花费"+price+"个答案豆");
														buy_answerinfo.setVisibility(View.VISIBLE);
														no_basecontext.setVisibility(View.GONE);
													}else{
														// A logged-in user must pay only when they are
														// neither asker nor answerer, have not bought (isbuy
														// 0), and price is above 0. For example, user "a",
														// asker "b", answerer "c", isbuy 0 and price "5"
														// give the panel, while price "0" or isbuy 1 sets
														// the adapter.
														if(userName!=null&&(!userName.equals(askusername))
																&&(!userName.equals(username))&&(isbuy==0)&&Integer.valueOf(price)>0){
															select_monryvale.setText("查看本答案需要花费"+price+"个答案豆");
															buy_answerinfo.setVisibility(View.VISIBLE);
															no_basecontext.setVisibility(View.GONE);
														}else{
															baselistAdapter = new BaseAnswerMyListAdapter(mContext,list);
															classList.setAdapter(baselistAdapter);
														}
													}
												}
											}
											break;
										}
									}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							baseinfoloutProgBar.setVisibility(View.GONE);//加载动画界面
						}
						baseinfoloutProgBar.setVisibility(View.GONE);//加载动画界面
						// Any reply ends the retry chain, so the next failure counts from zero
						// again.
						connCount=0;
					}
					break;
				}
			}
		};
	}
	/**
	 * Accepts only a non-empty name that is not "." or ".." and has no slash, backslash or NUL
	 * character.
	 */
	private static boolean isPlainFileName(String name){
		return name!=null&&name.length()>0&&!name.equals(".")&&!name.equals("..")
				&&name.indexOf('/')<0&&name.indexOf('\\')<0&&name.indexOf('\0')<0;
	}
	/**
	 * Builds the answer-info URL from the answer id and the URL-encoded user name, and has
	 * HttpUtil fetch it and post the result to the given handler under the given what.
	 */
	private void addExamFromWeb(final Handler footHandler, 
			final int what) {
		String infoUrl=ConfigUrl.answerInfoUrl+this.id+"&username="+HttpUtil.encodeParam(userName);
		Log.v("InfoUrl", infoUrl);
		httpUtil.getHtmlByThread(infoUrl, "UTF-8",
				footHandler, what);
	}
	/**
	 * Runnable given to a new Thread for each fetch: what 3 only posts an empty message 3, and any
	 * other value calls addExamFromWeb with that what.
	 */
	class FootUpDateExam implements Runnable {
		Handler	handler;
		int what;
		public FootUpDateExam(Handler handler, int what) {
			this.handler = handler;
			this.what = what;
		}
		@Override
		public void run() 
        {
            synchronized (this) 
            {
            	if (what == 3){
            		handler.sendEmptyMessage(3);
            	}else{
            		addExamFromWeb(handler, what);
            	}                
            }
        }
    } 
	 /**
	  * Refetches the answers when a broadcast carries extra i equal to 2, as SubmitAsynTask sends
	  * after a purchase; getExtras() is used unchecked, so the broadcast must carry extras.
	  */
	 public class OtherMyReceiver extends BroadcastReceiver{

			@Override
			public void onReceive(Context context, Intent intent) {
			       int i = intent.getExtras().getInt("i");
			       if (i==2) {
						new Thread(new FootUpDateExam(footHandler, 4)).start();
					}
			}

	 }  
	  /**
	   * A purchase needs a stored user name; without one only a login prompt is shown.
	   */
	  public void tryToLogin(){
			if (userName == null){
					Toast.makeText(BaseAnswerActivity.this, "您还没有登录,请登录", Toast.LENGTH_LONG).show();
			}else{
				new SubmitAsynTask().execute();
			}		
		}
	 /**
	  * Sends the purchase request off the main thread and maps the reply to a result code for
	  * onPostExecute.
	  */
	 class SubmitAsynTask extends AsyncTask<Void, Void, Integer>{
			@Override
			protected Integer doInBackground(Void... arg0) {
				// The query carries the answer id, user name, stored key and device id.
				String url1="http://answers.example/ask/android/getbuyanswer.ashx?id="+id+""+"&username="+userName+"&the2cpass="+key+"&IMIE="+IMIE;
				System.out.println("购买"+id);
				String jsonResult = httpUtil.getHtml(url1, "UTF-8");
				// -5 stands for no reply, or a reply outside the seven known codes.
				int resCode = -5;
				if (jsonResult == null) return resCode;
				if (jsonResult.equals("0")) resCode = 0;
				else if (jsonResult.equals("-4")) resCode = -4;
				else if (jsonResult.equals("2")) resCode = 2;
				else if (jsonResult.equals("-2")) resCode = -2;
				else if (jsonResult.equals("-1")) resCode = -1;
				else if (jsonResult.equals("-3")) resCode = -3;
				else if (jsonResult.equals("1")) resCode = 1;
				return resCode;
			}
			protected void onPostExecute(Integer result) {
				int resCode = result;
				// Every code shows a toast and resets loginCount: -4 and -3 insufficient balance,
				// -2 bad user or password, -1 no such question, 0 failed, 2 already bought, 1
				// success.
				switch (resCode){
				case -5:
					loginCount = 0;
					DialogTool.showToash(BaseAnswerActivity.this, "异常错误！", 2000);
					break;
				case -4:
					loginCount = 0;
					DialogTool.showToash(BaseAnswerActivity.this, "答案豆余额不足，请到网站充值！", 2000);
					break;
				case -3:
					loginCount = 0;
					DialogTool.showToash(BaseAnswerActivity.this, "积分余额不足，无法购买！", 2000);
					break;
				case -2:
					loginCount = 0;
					DialogTool.showToash(BaseAnswerActivity.this, "用户名不存在或用户名密码错误！", 2000);
					break;
				case -1:
					DialogTool.showToash(BaseAnswerActivity.this, "问题不存在！", 2000);
					loginCount = 0;
					break;
				case 0:
					loginCount = 0;
					DialogTool.showToash(BaseAnswerActivity.this, "购买失败！", 2000);
					break;
				case 1:
					loginCount = 0;					
					DialogTool.showToash(BaseAnswerActivity.this, "购买成功！", 2000);
					if (list.size()!= 0){
						list.clear();
					}
					// The broadcast uses the action this activity registers for, so its own
					// OtherMyReceiver and any others refetch as well, besides the fetch started
					// directly below.
					Intent intent=new Intent();   
			        int i = 2;   
			        intent.putExtra("i",i);
			        intent.setAction("com.seldelix.answer");   
			        sendBroadcast(intent);   
					new Thread(new FootUpDateExam(footHandler, 4)).start();
					buy_answerinfo.setVisibility(View.GONE);
					break;
				case 2:
					loginCount = 0;					
					DialogTool.showToash(BaseAnswerActivity.this, "已经购买！", 2000);
					break;			
				}
				super.onPostExecute(result);
			}		
		}

}
