/*
 * Shows one question's detail page and lets the viewer act on it. A worker thread fetches the
 * question as JSON via addExamFromWeb and posts it to footHandler, which parses it on the main
 * thread. The handler fills the header, the supplement list and the answer list, and downloads
 * voice recordings into local storage for the play button. A broadcast can start the same load
 * again. The popup menu opens the supplement screen or input dialogs for adding a reward,
 * extending time or closing the question. Each dialog shows alertDialog and starts an AsyncTask
 * whose onPostExecute maps the server's reply code to a toast, retrying on "-1" through
 * loginCount.
 */
package com.seldelix.answer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldelix.answer.adapter.OtherAnswerMyListAdapter;
import com.seldelix.answer.adapter.SupplementhAapter;
import com.seldelix.answer.dao.imp.AnsPushDaoImp;
import com.seldelix.answer.entity.AnsPush;
import com.seldelix.answer.entity.AnswerInfo;
import com.seldelix.answer.entity.Supplement;
import com.seldelix.answer.net.HttpDownloader;
import com.seldelix.answer.net.HttpUtil;
import com.seldelix.answer.utils.ConfigUrl;
import com.seldelix.answer.utils.DialogTool;
import com.seldelix.answer.utils.FileUtils;
import com.seldelix.answer.utils.ImageLoaders;
import com.seldelix.answer.utils.MyImageGetter;
import com.seldelix.answer.utils.MyTagHandler;
import com.seldelix.answer.utils.PubCon;
import com.seldelix.answer.utils.SharePreferenceUtil;
import com.seldelix.answer.views.MyBcListView;
import com.seldelix.answer.views.PopMenu;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题详情页面
 * 
 */
public class OtherQuestinContentActivity extends Activity implements PopMenu.OnItemClickListener{
	/**
	 * Static, so every instance of this activity shares the flag. onDestroy and the back key reset
	 * it so that a new instance does not start out believing audio is playing.
	 */
	private static boolean playState = false;
	private LinearLayout line_record;
	private PopMenu popMenu;
	private EditText add_dreward;//输入追加悬赏内容
	private Button answer_button_record;//播放按钮
	/**
	 * Audio link that PubCon.getRecrod extracts from the question's HTML. Its file name selects
	 * the local copy that the handler downloads and the play button plays. When it is null, the
	 * play button is hidden after parsing.
	 */
	private String recorderUrl;
	/**
	 * Holds only the latest supplement's audio link, because each pass of the supplement loop
	 * overwrites it.
	 */
	private String bcrecorderUrl;
	private MediaPlayer mediaPlayer;
	private LinearLayout LinearLayout1;//补充内容的线性布局
	private TextView answer_info;//答案标题
	private MyBcListView bc_listview;//补充问题列表
	private SupplementhAapter sa;
	private EditText add_date;
	private EditText close_answer;//输入关闭问题原因
	private String pwd;
	HttpUtil httpUtil;
	private LinearLayout homeloutProgBar;
	private SharePreferenceUtil spu;
	private TextView title;
	ImageLoaders imageLoaders;
	TextView answer_price;
	TextView answer_date;
	private InputMethodManager imm;
	private ImageView answerQuestionImg;
	TextView answer_detail_title;
	TextView answer_username;
	TextView answer_question_contents;
	private AnswerInfo answerinfo;
	private MyBcListView all_answer_context;
	private ImageView news_detail_home;
	private ImageView news_detail_refresh;
	private OtherAnswerMyListAdapter baselistAdapter;
	TextView buchong_content;
	private ScrollView mscrollView;
	String id;
	private Handler footHandler;
	String jsonStr;
	private ImageView other_photo_imageview;
	private int status;
	private ImageView otherAnswer;
	private String price;
	private LinearLayout no_answercontext;
	LinearLayout bucong_linea;
	private String userName;
	private LinearLayout other_no_examplecontext;
	private LinearLayout other_context_all;
	private AnsPushDaoImp anspush;
	private int ansid;
	private List<AnsPush> pushlist = new ArrayList<AnsPush>();
	/**
	 * This list and list below back the two list adapters. Both are cleared at the start of each
	 * parse, so a reload started by the broadcast replaces entries instead of appending them.
	 */
	List<Supplement> sl_list = new ArrayList<Supplement>();
	HttpDownloader httpDownLoader = new HttpDownloader();
	List<AnswerInfo> list=new ArrayList<AnswerInfo>();
	private boolean statu = true;
	private int isbase=0;
	/**
	 * Loading dialog shown by the popup-menu dialogs just before a submit task starts. The tasks'
	 * onPostExecute dismiss it, so it must be assigned before execute is called.
	 */
	AlertDialog alertDialog;
	private OtherMyReceiver receiver;

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_home_answer_question_content);
		initView();//初始化控件对象及组件
		imageLoaders=new ImageLoaders(this);
		title.setText("问题详情");
		mediaPlayer = new MediaPlayer();
		popMenu.setOnItemClickListener(this);
		spu = new SharePreferenceUtil(this, "SxbAnswer");
		userName = spu.loadStringSharedPreference("UserName");
    	pwd = spu.loadStringSharedPreference("Key");
		// May be null when the intent has no "id" extra. addExamFromWeb then falls back to the
		// newest question id stored locally.
		id=this.getIntent().getStringExtra("id");
		status=this.getIntent().getIntExtra("status", 0);

		httpUtil = new HttpUtil();//连接查找数据
		Log.v("idAndStatus===", id + status);
		
		// The handler must exist before the loader thread and the receiver below use footHandler.
		BinderHandler();
		/*广播接收器*/
		receiver = new OtherMyReceiver();
		// The receiver reloads the page when an intent with this action has extra "i" equal to 2.
		// onDestroy unregisters it.
		IntentFilter counterActionFilter = new IntentFilter();
		counterActionFilter.addAction("com.seldelix.answer");
		registerReceiver(receiver, counterActionFilter);

		/**
		 * 检测内存泄露
		 */
		StrictMode
				.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.detectDiskReads().detectDiskWrites().detectNetwork()
						.penaltyLog().build());
		// penaltyDeath ends the process when a leaked SQLite object is detected. The thread policy
		// above only logs disk and network use on this thread.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
				.build());
		
		// The loader posts with what = 4, the only case footHandler handles.
		new Thread(new FootUpDateExam(footHandler, 4)).start();//启动加载数据的线程对象
		
		//播放按钮
		answer_button_record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's text doubles as its state: "点击播放" means ready to play and "正在播放"
				// means playing.
				if (answer_button_record.getText().toString().equals("点击播放")) {

					if (!playState) {
						// Points at the directory and file name the handler downloads the
						// recording into, so playback works only after that download has produced
						// the file.
						String url = "file://" + FileUtils.getSDPATH()
								+ "SxbAnswer/myRecorder/"
								+ PubCon.getStrName(recorderUrl);

						try {
							// reset returns the player to idle, so setDataSource is legal again
							// after an earlier play or stop.
							mediaPlayer.reset();
							mediaPlayer.setDataSource(url);

							mediaPlayer.prepare();

							mediaPlayer.start();

							answer_button_record.setText("正在播放");

							playState = true;
							
							// When playback ends on its own, this puts the button back into the
							// ready state.
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						        @Override
						        public void onCompletion(MediaPlayer mp) {
						             if(playState){
						        	 playState = false;
						             answer_button_record.setText("点击播放");
						             }
						          }   
						        });
						} catch (IllegalArgumentException e) {
							// On any of these failures playState stays false and the text is
							// unchanged, so the user can press again.
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				} else if (answer_button_record.getText().toString().equals(
						"正在播放")) {

					// The flag clears either way, and stop is called only while the player is
					// playing.
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();

						playState = false;
					} else {
						playState = false;
					}
					answer_button_record.setText("点击播放");
				}
			}
		});
	}
    
	/**
	 *初始化控件对象及组件
	 */
	private void initView() {

		// The item order here fixes the indexes onItemClick switches on: 0 supplement, 1 reward, 2
		// extend time, 3 close.
		popMenu=new PopMenu(this);
		popMenu.addItems(new String[] { "问题补充", "追加悬赏", "延长时间","无满意答案"});
		no_answercontext = (LinearLayout) findViewById(R.id.no_answercontext);//下边无答案线性布局
		other_photo_imageview = (ImageView) findViewById(R.id.other_photo_imageview);//提问者头像
		answer_info = (TextView) findViewById(R.id.answer_info);//答案标题
		title = (TextView) findViewById(R.id.other_news_detail_head_titleinfo);//问题详情
		other_context_all = (LinearLayout) findViewById(R.id.other_context_all);//扩展内容
		answer_button_record = (Button) findViewById(R.id.other_answer_button_record);//播放录音
		news_detail_home = (ImageView) findViewById(R.id.other_news_detail_homeinfo);//第一行返回按钮
		LinearLayout1 =(LinearLayout) findViewById(R.id.other_LinearLayout1);//扩展内容线性布局
		homeloutProgBar = (LinearLayout) findViewById(R.id.other_homeloutProgBar);//进度条
		all_answer_context = (MyBcListView) findViewById(R.id.other_list_answercontent);//全部回答列表
		mscrollView = (ScrollView) findViewById(R.id.other_news_detail_scrollview);
		otherAnswer=(ImageView) findViewById(R.id.base_detail_footbar_commentlist);
		
		answer_detail_title = (TextView) findViewById(R.id.other_answer_detail_title);//用户填写标题
		answer_username = (TextView) findViewById(R.id.other_answer_username);//用户名
		answer_date = (TextView) findViewById(R.id.other_answer_date);//提问时间
		bc_listview = (MyBcListView) findViewById(R.id.other_list_buchong);//扩展内容的列表	
		answer_question_contents = (TextView) findViewById(R.id.other_answer_question_contents);//用户填写内容
		bucong_linea=(LinearLayout) findViewById(R.id.other_bucong_linea);//扩充内容的线性布局
		
		// This icon and otherAnswer below both open AnswerQuestionAddActivity with the current
		// question id.
		answerQuestionImg=(ImageView) findViewById(R.id.other_news_detail_footbar_editebox);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		/**
		 * 事件
		 */
		//回答问题
		answerQuestionImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(OtherQuestinContentActivity.this, AnswerQuestionAddActivity.class);
				// String.valueOf turns a null id into the text "null" instead of passing null.
				intent.putExtra("id", String.valueOf(id));
				startActivity(intent);//跳转到回答页面
			}
		});
		//回答问题
		otherAnswer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OtherQuestinContentActivity.this,AnswerQuestionAddActivity.class);
				intent.putExtra("id", String.valueOf(id));
				startActivity(intent);
			}
		});
		
		news_detail_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	

	private void BinderHandler() {
		// Created on the main thread in onCreate, so handleMessage runs on the UI thread. That
		// includes the JSON parsing, the image fetches and the recording downloads below.
		footHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 4:
					// A null obj counts as a failed request and goes to the retry branch at the
					// bottom.
					if (msg.obj != null) {
						jsonStr = msg.obj.toString();
						System.out.println("QuestinContentActivity jsonStr:"
								+ jsonStr);
						// "-1" shows a toast and schedules finish. Parsing "-1" as a JSONObject
						// then fails and lands in the catch.
						if (jsonStr.equals("-1")) {
							
							DialogTool.showToash(getApplicationContext(),
									"该问题不存在或者未审核！将自动返回", 1000);
							// The timer first fires after 2000 ms and then repeats every 2000 ms,
							// calling finish from the timer's own thread.
							Timer mTimer = new Timer();
							mTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									finish();
								}
							}, 2000, 2000);
						}
						
						if (jsonStr != null) {
							
						  try {
							  // 重新加载时（如回答后的广播）先清空已有的回答和补充
							  list.clear();
							  sl_list.clear();
							  // Expected shape: a root object whose "arr" member holds AskInfo (an
							  // array), bcCount, buchong and AnswerInfo.
							  JSONObject jsonObject = new JSONObject(jsonStr).getJSONObject("arr");
							  JSONArray jar = jsonObject.getJSONArray("AskInfo");
							  // Each element writes to the same views, so when there is more than
							  // one, the last one wins.
							  for(int i=0;i<jar.length();i++){
								  JSONObject temp=(JSONObject) jar.get(i);
								  answer_detail_title.setText(temp.getString("title"));
								  price=temp.getString("price");
								  // The user name "anonymity" is displayed as 游客.
								  if (temp.getString("username").equals("anonymity")) {
									  answer_username.setText("游客");
								  }else {
									  answer_username.setText(temp.getString("username"));
								  }
								  // An empty photo string leaves the avatar view as the layout set
								  // it.
								  if (!temp.getString("userPhoto").equals("")) {
									  imageLoaders.DisplayImage(temp.getString("userPhoto"),other_photo_imageview,false);//头像
								  }
									
								
								  answer_date.setText(temp.getString("AddDate"));
								  // The audio link is taken from the raw HTML before rendering,
								  // and the field is reused after the loop to download the
								  // question's recording.
								  recorderUrl=PubCon.getRecrod(temp.getString("context"));
								  Spanned spanned = Html.fromHtml(temp.getString("context"),new MyImageGetter(OtherQuestinContentActivity.this, answer_question_contents),new MyTagHandler(OtherQuestinContentActivity.this));
								  answer_question_contents.setText(spanned);
								  answer_question_contents.setMovementMethod(LinkMovementMethod.getInstance());
								  
								  // If nothing but tags and whitespace remain, the whole
								  // extra-content block is hidden.
								  String strs = PubCon.delHTMLTag(temp.getString("context"));
								  strs=strs.trim();
								  if(strs.equals("")){
									 other_context_all.setVisibility(View.GONE); 
								  }
							  }
							  
							  // getString turns a number into text, so both 1 and "1" match. Any
							  // other value leaves LinearLayout1 and bucong_linea untouched.
							  if(jsonObject.getString("bcCount").equals("1")){
								  JSONArray jars=jsonObject.getJSONArray("buchong");
								  for(int b=0;b<jars.length();b++){
									  Supplement sl=new Supplement();
									  JSONObject temps=(JSONObject) jars.get(b);
									  bcrecorderUrl=PubCon.getRecrod(temps.getString("Context"));
									  // Titles are numbered from 1: the third entry (b = 2)
									  // becomes "补充3:".
									  sl.setBcTitle("补充"+(b+1)+":");
									  sl.setBcCount(temps.getString("Context"));
									  if (bcrecorderUrl != null) {
											// downfile runs on the main thread. Results 0 and 1
											// both store the file name, -1 only shows a failure
											// toast, and any other value leaves the path unset.
											int result = httpDownLoader.downfile(bcrecorderUrl, "SxbAnswer/myRecorder/", PubCon.getStrName(bcrecorderUrl));
											if (result == 0) {
												sl.setBcPath(PubCon.getStrName(bcrecorderUrl));
											}else if (result == 1) {
												sl.setBcPath(PubCon.getStrName(bcrecorderUrl));
											}else if (result == -1) {
												Toast.makeText(OtherQuestinContentActivity.this, "下载失败！",
														Toast.LENGTH_SHORT).show();
											}
								   }
								  // The entry is added even when its download failed, so its row
								  // still shows the text.
								  sl_list.add(sl);
								   
								  }
								  
								  sa=new SupplementhAapter(OtherQuestinContentActivity.this,sl_list);
								  bc_listview.setAdapter(sa);//加载扩充列表内容
								  LinearLayout1.setVisibility(View.VISIBLE);//显示扩展内容的线性布局
								  bucong_linea.setVisibility(View.VISIBLE);//显示扩展内容的线性布局的头部信息
							  }
							  
							  // The value is the string "0" when there are no answers. An array
							  // comes back from getString as its JSON text, so it takes the else
							  // branch.
							  if(jsonObject.getString("AnswerInfo").equals("0")){
								  //所有答案选项卡
								  answer_info.setVisibility(View.GONE);
								  no_answercontext.setVisibility(View.VISIBLE);
							  }else{
								  JSONArray jsonArray=jsonObject.getJSONArray("AnswerInfo");
								  for(int i=0;i<jsonArray.length();i++){
									  JSONObject jar2=jsonArray.getJSONObject(i);
									  // A new object per answer gives each list row its own data.
									  // The field ends up pointing at the last answer parsed.
									  answerinfo=new AnswerInfo();
									  answerinfo.setUserPhoto(jar2.getString("UserPhoto"));//答案头像
									  answerinfo.setZjlv(jar2.getInt("zjlv"));//等级
									  answerinfo.setUsername(jar2.getString("username"));//答案用户名
									  jar2.getString("username");
									  answerinfo.setUserid(jar2.getInt("userid"));//答案用户名id 
									  jar2.getString("Askusername");
									  answerinfo.setAskusername(jar2.getString("Askusername"));//问题用户名
									  answerinfo.setAskuserid(jar2.getInt("Askuserid"));// 问题用户名id 
									  answerinfo.setExp(jar2.getInt("exp"));
														  
									  answerinfo.setIsTrue(jar2.getInt("IsTrue"));// 是否是正确答案
									  answerinfo.setAddDate(jar2.getString("AddDate"));//日期
									  answerinfo.setIsBuy(jar2.getInt("IsBuy"));
									  String str = jar2.getString("Context");
									  // A bitmap is fetched for the row only when the content
									  // contains an image link.
									  String imgUrl = PubCon.getImageUrl(str);
											if (imgUrl != null) {
												answerinfo.setImage_net(PubCon.returnBitMap(imgUrl));
											}
									  // Declared locally, so it does not overwrite the question's
									  // recorderUrl field, which the download after the loop and
									  // the play button use.
									  String recorderUrl=PubCon.getRecrod(jar2.getString("Context"));//语音路径
									  // Rendering calls imgGetter for each img source, which opens
									  // a network stream per image.
									  CharSequence richText = Html.fromHtml(str, imgGetter, null);// 转换Html
									  Log.v("S3", richText + "");
										
									  answerinfo.setContext(jar2.getString("Context"));
									  answerinfo.setBcCount(jar2.getInt("bcCount"));
									  answerinfo.setFjCount(jar2.getInt("fjCount"));//附加内容数量
									  
									  answerinfo.setId(jar2.getInt("id"));//回答
									 
									  if (recorderUrl != null) {
										  // Same result handling as the supplements, except that 0
										  // also shows a success toast.
										  int result = httpDownLoader.downfile(recorderUrl, "SxbAnswer/myRecorder/", PubCon.getStrName(recorderUrl));
											if (result == 0) {
												answerinfo.setRecrodPath(PubCon.getStrName(recorderUrl));//语音路径
												Toast.makeText(OtherQuestinContentActivity.this, "下载成功！", Toast.LENGTH_SHORT).show();
											}else if (result == 1) {
												answerinfo.setRecrodPath(PubCon.getStrName(recorderUrl));//语音路径
												
											}else if (result == -1) {
												Toast.makeText(OtherQuestinContentActivity.this, "下载失败！",
														Toast.LENGTH_SHORT).show();
											}
									  }
									  
									  int bc=jar2.getInt("bcCount");//有扩展内容为1
									  if(bc==1){
										  JSONArray jarbu=jar2.getJSONArray("buchong");
										  // Each pass overwrites thisid and buchongContext, so the
										  // answer keeps only the last supplement's values.
										  for(int k1=0;k1<jarbu.length();k1++){
											  JSONObject temp1=(JSONObject) jarbu.get(k1);						  
												  answerinfo.setThisid(temp1.getInt("thisid"));
												  answerinfo.setBuchongContext(temp1.getString("Context"));
										  }
									  }
									 
									  list.add(answerinfo);
								  }
								  
							  }
							  // The adapter is rebuilt even when there are no answers, so a reload
							  // that returns none clears the old rows.
							  baselistAdapter=new OtherAnswerMyListAdapter(OtherQuestinContentActivity.this,list,2,price,id);
							  all_answer_context.setAdapter(baselistAdapter);
							  
							  // Resets the view to the top after the lists have been repopulated.
							  scrollToTop();
							
						  } catch (JSONException e) {
						  	e.printStackTrace();
						  }
						}
						// Runs after parsing even when parsing threw, using whatever value
						// recorderUrl last held. Null hides the play button.
						if (recorderUrl != null) {
							int result = httpDownLoader.downfile(recorderUrl, "SxbAnswer/myRecorder/", PubCon.getStrName(recorderUrl));
							if (result == 0) {
								Toast.makeText(OtherQuestinContentActivity.this, "下载成功！",
										Toast.LENGTH_SHORT).show();
								answer_button_record.setText("点击播放");
							}else if (result == 1) {
								answer_button_record.setText("点击播放");
							}else if (result == -1) {
								
								Toast.makeText(OtherQuestinContentActivity.this, "下载失败！",
										Toast.LENGTH_SHORT).show();
							}else {
								// Any result other than 0, 1 or -1 leaves the button offering a
								// download instead of playback.
								answer_button_record.setText("点击下载录音");
							}
						}else {
							answer_button_record.setVisibility(View.GONE);
						}
						// Success resets the retry counter, so the next failed load again gets its
						// full retries.
						connCount = 0;
						homeloutProgBar.setVisibility(View.GONE);
					} else {
						// 请求失败时重试，最多两次
						if (connCount == 2) {
							DialogTool.showToash(getApplicationContext(),
									"网络不稳定请检查网络！", 1000);
							connCount = 0;
						} else {
							connCount++;
							new Thread(new FootUpDateExam(footHandler, 4)).start();
						}
					}
					break;
			}
		}

	};
	}

	/**
	 * connCount counts page-load retries. loginCount is one counter shared by all three submit
	 * tasks for their "-1" retries.
	 */
	int connCount = 0;
	int loginCount = 0;

	/**
	 * Builds the detail URL from the question id and the saved user name, then has HttpUtil fetch
	 * it on its own thread and post the text to handler with the given what.
	 */
	private void addExamFromWeb(Handler handler, int what) {//加载数据
		String url= "";
		// Without an id, the newest question id from the local push table is used. An empty table
		// leaves ansid at its previous value, 0 the first time.
		if (id==null) {
			anspush = new AnsPushDaoImp();
			pushlist = anspush.getMaxAskid();//最新问题id
			if (pushlist.size()!=0) {
                ansid=pushlist.get(0).getAnsid();
			}
			 url = ConfigUrl.answerQuestion + ansid+"&username="+userName;//最后一个最新问题页面
		} else {
			 url = ConfigUrl.answerQuestion + id+"&username="+userName;//详情页面
		}
		System.out.println("++++++++++++:"+url);
		httpUtil.getHtmlByThread(url, "UTF-8", handler, what);
	}

	/**
	 * Reloads the page only when extra "i" is 2. Any other value is ignored.
	 */
	public class OtherMyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundleRet = intent.getExtras();
			int status = bundleRet.getInt("i");
			if (status == 2) {
				new Thread(new FootUpDateExam(footHandler, 4)).start();
			}
		}
	}
	
	/**
	 * Runnable that runs addExamFromWeb on a fresh thread. The lock is taken on this runnable, and
	 * every start creates a new one.
	 */
	class FootUpDateExam implements Runnable {

		Handler handler;
		int what;

		public FootUpDateExam(Handler hd, int what) {
			this.handler = hd;
			this.what = what;
		}

		public void run() {
			synchronized (this) {
				addExamFromWeb(handler, what);
			}
		}
	}
	
	/**
	 * Fetches each image synchronously from its URL. On any exception it returns null with no
	 * bounds set. Otherwise the bounds are set to the image's intrinsic size so it draws at
	 * natural size.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			URL url;
			try {
				url = new URL(source);
				drawable = Drawable.createFromStream(url.openStream(), ""); // 获取网路图片
			} catch (Exception e) {
				return drawable;
			}
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};

	@Override
	public void onItemClick(int index) {
		
		// The indexes follow the item order given to popMenu in initView.
		switch (index) {
		case 0:
			// Opens the supplement screen for this question id.
			Intent intent = new Intent(OtherQuestinContentActivity.this, AssueInfoActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
			break;
			
        case 1:			
			LayoutInflater factory = LayoutInflater.from(OtherQuestinContentActivity.this);
			View textEntryView = factory.inflate(R.layout.addreward, null);
			// Kept in a field because SubmitAsynTask reads the amount later on its background
			// thread.
			add_dreward = (EditText)textEntryView.findViewById(R.id.add_dreward);
			AlertDialog.Builder builder = new AlertDialog.Builder(OtherQuestinContentActivity.this).setView(textEntryView);
			builder.setTitle("请选择！");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Empty input only shows a toast. AlertDialog buttons close the dialog
					// regardless, so the user must reopen it from the menu.
					if (!add_dreward.getText().toString().equals("")) {
						// The loading dialog is shown before the task starts, so onPostExecute
						// always has one to dismiss.
						alertDialog=DialogTool.createLoginDialog(OtherQuestinContentActivity.this);
						alertDialog.show();
						tryToAddReward();
						dialog.dismiss();
					}else {
						DialogTool.showToash(OtherQuestinContentActivity.this, "请输入！！", 3000);
					}
				}
			});		
			
			builder.setNeutralButton(
					"取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
			break;
			
        case 2:			
        	LayoutInflater factorys = LayoutInflater.from(OtherQuestinContentActivity.this);
			View textEntryViews = factorys.inflate(R.layout.adddate, null);
			// AddSubmitAsynTask reads this field and sends its URL-encoded text as addDate.
			add_date = (EditText)textEntryViews.findViewById(R.id.add_date);
			AlertDialog.Builder builders = new AlertDialog.Builder(OtherQuestinContentActivity.this).setView(textEntryViews);
			builders.setTitle("请选择！");
			builders.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (!add_date.getText().toString().equals("")) {
						alertDialog=DialogTool.createLoginDialog(OtherQuestinContentActivity.this);
						alertDialog.show();
						tryToExtendTime();
						dialog.dismiss();
					}else {
						DialogTool.showToash(OtherQuestinContentActivity.this, "请输入！！", 3000);
					}
				}
			});
			builders.setNeutralButton(
					"取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			AlertDialog dialogs = builders.create();
			dialogs.show();
			break;
			
        case 3:			
        	LayoutInflater factorys4 = LayoutInflater.from(OtherQuestinContentActivity.this);
			View textEntryViews4 = factorys4.inflate(R.layout.closeanswer, null);
			// The reason typed here is URL-encoded by CloseSubmitAsynTask and sent as noremark.
			close_answer = (EditText)textEntryViews4.findViewById(R.id.close_answer);
			AlertDialog.Builder builders4 = new AlertDialog.Builder(OtherQuestinContentActivity.this).setView(textEntryViews4);
			builders4.setTitle("请选择！");
			builders4.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (!close_answer.getText().toString().equals("")) {
						alertDialog=DialogTool.createLoginDialog(OtherQuestinContentActivity.this);
						alertDialog.show();
						tryToClose();
						dialog.dismiss();
					}else {
						DialogTool.showToash(OtherQuestinContentActivity.this, "请输入！！", 3000);
					}
				}
			});
			builders4.setNeutralButton(
					"取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			AlertDialog dialogs4 = builders4.create();
			dialogs4.show();
			break;
		}
	}	
	
	// 无满意答案，关闭问题
	private void tryToClose() {
		// A new task is created on each call because an AsyncTask instance can be executed only
		// once, which the "-1" retry depends on.
		new CloseSubmitAsynTask().execute();

	}


	class CloseSubmitAsynTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {

			// Reads the EditText from the background thread, then URL-encodes the reason for the
			// query string.
			String mark=getStr(close_answer.getText().toString());
			String url="http://answers.example/android/getAskOver.ashx?" +
					"username=" + userName + "&askid=" + id+"&noremark="+mark;
			
			String json = httpUtil.getHtml(url, "UTF-8");
			
			

			// A null response counts as 0, the same as the server's "0". Any unlisted text also
			// ends as 0 through the last branch, for example "ok".
			if (json == null || json.equals("0")) {
				return 0;
			} else if (json.equals("-1")) {
				return -1;
			} else if (json.equals("-3")) {
				return -3;

			} else if (json.equals("-2")) {
				return -2;
			} else {
				return json.equals("1") ? 1 : 0;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			int resCode = result;

			switch (resCode) {
			case 1:
				loginCount=0;
				alertDialog.dismiss();
				DialogTool.showToash(OtherQuestinContentActivity.this, "关闭成功！",
						2000);
				break;
				
			case 0:

				loginCount=0;
				alertDialog.dismiss();
				DialogTool.showToash(OtherQuestinContentActivity.this, "异常错误！",
						2000);
				break;
			case -1:


				// With loginCount at 0 or 1 the request is sent again while the loading dialog
				// stays open. The third "-1" in a row dismisses it and resets the counter. Calling
				// tryToClose before the increment does not matter, because the new task's
				// onPostExecute runs in a later main-thread message.
				if (loginCount == 2) {
					alertDialog.dismiss();
					DialogTool.showToash(OtherQuestinContentActivity.this, "问题不存在！",
							2000);
					loginCount = 0;
				} else {
					tryToClose();
					loginCount++;
				}

				break;

			case -2:
				alertDialog.dismiss();
				loginCount=0;
				DialogTool.showToash(OtherQuestinContentActivity.this, "问题状态已改变,不能进行关闭问题！",
						2000);
				break;

			case -3:
				loginCount=0;
				alertDialog.dismiss();
				DialogTool.showToash(OtherQuestinContentActivity.this, "-3无关闭权限！",
						2000);
				break;
				
			
			}
			
			super.onPostExecute(result);
		}
	}
	
	
	public void tryToExtendTime() {
		new AddSubmitAsynTask().execute();
		

	}
	
	class AddSubmitAsynTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {

			// Sends the extension value typed in add_date, URL-encoded, together with the user
			// name and question id.
			String url="http://answers.example/android/getAskYanchang.ashx?" +
					"username=" + userName + "&askid=" + id+"&addDate="+getStr(add_date.getText().toString());
			
			System.out.println("提问url:"+url);
			String json = httpUtil.getHtml(url, "UTF-8");
					
			// "2" and "-4" are returned but have no case of their own below, so they reach
			// default, which only dismisses the loading dialog.
			if (json == null || json.equals("0")) {
				return 0;
			} else if (json.equals("2")) {
				return 2;
			} else if (json.equals("-4")) {
				return -4;
			} else if (json.equals("-3")) {
				return -3;
			} else if (json.equals("-2")) {
				return -2;
		
			} else if (json.equals("-1")) {
				return -1;
			} else {
				return json.equals("1") ? 1 : 0;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			int resCode = result;

			switch (resCode) {
			case 1:

				loginCount=0;
				alertDialog.dismiss();
				DialogTool.showToash(OtherQuestinContentActivity.this, "延长成功！",
						2000);
				
				break;
			case 0:

				loginCount=0;
				alertDialog.dismiss();
				DialogTool.showToash(OtherQuestinContentActivity.this, "异常错误！",
						2000);
				break;
			case -1:

				// Same three-attempt retry as closing, using the shared loginCount.
				if (loginCount == 2) {
					alertDialog.dismiss();
					DialogTool.showToash(OtherQuestinContentActivity.this, "问题不存在！",
							2000);


					loginCount = 0;
				} else {
					
					tryToExtendTime();
					
					loginCount++;
				}

				break;

			case -2:

				alertDialog.dismiss();
				loginCount=0;
				DialogTool.showToash(OtherQuestinContentActivity.this, "问题状态已改变，不能进行延长问题！",
						2000);
				break;

			case -3:

				loginCount=0;
				alertDialog.dismiss();
				DialogTool.showToash(OtherQuestinContentActivity.this, "无延长权限！",
						2000);
				break;
	
			// Covers 2, -4 and any other code: the loading dialog is closed with no message.
			default:
				alertDialog.dismiss();
				break;

			}
			super.onPostExecute(result);
		}
	}
	
	
	public void tryToAddReward() {
		new SubmitAsynTask().execute();

	}

	class SubmitAsynTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {

			// Includes the saved "Key" preference as the2cpass and the URL-encoded amount as
			// AddPrice.
			String url="http://answers.example/android/getAskZhuijia.ashx?" +
					"username=" + userName + "&askid=" + id+"&AddPrice="+getStr(add_dreward.getText().toString()) +"&the2cpass="+pwd;
			
			String json = httpUtil.getHtml(url, "UTF-8");
					
			// Each listed reply maps to its own code. Null, "0" and unknown text map to 0.
			if (json == null || json.equals("0")) {
				return 0;
			} else if (json.equals("2")) {
				return 2;
			} else if (json.equals("-4")) {
				return -4;
			} else if (json.equals("-3")) {
				return -3;
			} else if (json.equals("-2")) {
				return -2;
		
			}else if (json.equals("-5")) {
				return -5;
			} else if (json.equals("-6")) {
				return -6;
			} else if (json.equals("-7")) {
				return -7;
		
			}else if (json.equals("-8")) {
				return -8;
		
			}else if (json.equals("-9")) {
				return -9;
		
			} else if (json.equals("-1")) {
				return -1;
			} else {
				return json.equals("1") ? 1 : 0;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			int resCode = result;

			switch (resCode) {
			case 1:

				
				loginCount=0;
				alertDialog.dismiss();
				DialogTool.showToash(OtherQuestinContentActivity.this, "追加成功！",
						2000);
				break;
			case 0:

				

				loginCount=0;
				alertDialog.dismiss();
				DialogTool.showToash(OtherQuestinContentActivity.this, "异常错误！",
						2000);
				break;
			case -1:


				// Same three-attempt retry on "-1" as the other two tasks.
				if (loginCount == 2) {
					alertDialog.dismiss();
					DialogTool.showToash(OtherQuestinContentActivity.this, "问题不存在！",
							2000);
					loginCount = 0;
				} else {
					tryToAddReward();
					loginCount++;
				}

				break;

			case -2:
				alertDialog.dismiss();
				loginCount=0;
				DialogTool.showToash(OtherQuestinContentActivity.this, "问题状态已改变，不能进行追加悬赏值！",
						2000);
				break;

			case -3:

				
				loginCount=0;
				alertDialog.dismiss();
				DialogTool.showToash(OtherQuestinContentActivity.this, "无追加权限！",
						2000);
				break;
			case -4:

				loginCount=0;
				alertDialog.dismiss();
				// The -4 message says the amount is below 10. Codes -5 and -6 both show the
				// not-a-multiple-of-10 message.
				DialogTool.showToash(OtherQuestinContentActivity.this, "追加的答案豆小于10！",
						2000);
				break;
		
			case -5:

				loginCount=0;
				alertDialog.dismiss();
				DialogTool.showToash(OtherQuestinContentActivity.this, "追加的答案豆不是10的倍数！",
						2000);
				break;
				
			case -6:

				loginCount=0;
				alertDialog.dismiss();
				DialogTool.showToash(OtherQuestinContentActivity.this, "追加的答案豆不是10的倍数！",
						2000);
				break;
			case -7:

				loginCount=0;
				alertDialog.dismiss();
				DialogTool.showToash(OtherQuestinContentActivity.this, "使用积分提问不能追加答案豆！",
						2000);
				break;
			case -8:

				loginCount=0;
				alertDialog.dismiss();
				DialogTool.showToash(OtherQuestinContentActivity.this, "户名不存在或用户名密码错误！",
						2000);
				break;
				
			case -9:

				loginCount=0;
				alertDialog.dismiss();
				DialogTool.showToash(OtherQuestinContentActivity.this, "追加失败！",
						2000);
				break;
				
			// Reached by code 2 and any unlisted value: the loading dialog is only dismissed.
			default:
				alertDialog.dismiss();
				break;
			}
			super.onPostExecute(result);
		}
	}
	
	// 中文编码
	public  String getStr(String text){

		// Form-encodes the text, for example "a b" becomes "a+b" and "中" becomes "%E4%B8%AD".
		// Every Java platform supports UTF-8, so the catch and its null return do not occur in
		// practice.
		String str = null;
		try {
			str = URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return str;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Stops playback and clears the flag before the default back handling finishes the
		// activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			mediaPlayer.stop();
			playState = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate and frees the player. The static flag is reset
		// so the next instance starts clean.
		unregisterReceiver(receiver);
		mediaPlayer.release();
		playState = false;
		super.onDestroy();
	}
	
	private void scrollToTop() {
		// Posting runs the scroll in a later message, after the handleMessage that set the new
		// adapters has returned.
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			public void run() {
				mscrollView.scrollTo(0, 0);
			}
		});
	}
}
