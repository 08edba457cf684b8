/*
 * Shows one question with its supplements and answers, fetched as JSON from the server, and lets
 * the asker add a reward, extend the time or close the question. onCreate wires the views and a
 * message handler, then starts a worker thread that requests the question page and posts the raw
 * reply back to footHandler with what 4. The handler parses that reply on the main thread, fills
 * the header, the supplement list and the answer list, and downloads any voice recording for
 * playback through the MediaPlayer. A broadcast whose extra i is 2 repeats the same fetch. The
 * pop-up menu opens dialogs whose inputs are read by three AsyncTasks, each mapping the server's
 * numeric reply to a toast and sharing one counter that retries a -1 reply.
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
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.seldelix.answer.adapter.BaseAnswerMyListAdapter;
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
 * Also receives pop-up menu selections through onItemClick, registered in onCreate once initView
 * has built the menu.
 */
public class QuestinContentActivity extends Activity implements PopMenu.OnItemClickListener {
	private BaseAnswerMyListAdapter baselistAdapter;
	/**
	 * news_detail_refresh opens the pop-up menu rather than reloading; otherAnswer and
	 * answerQuestionImg both lead to the answer screen.
	 */
	private ImageView answerQuestionImg, news_detail_refresh, news_detail_home, otherAnswer;
	private LinearLayout contextall, bucong_linea,LinearLayout1;
	/**
	 * Each is reassigned to the input of the dialog most recently opened, and the matching
	 * AsyncTask reads it later from a background thread.
	 */
	private EditText add_dreward, add_date, close_answer;
	/**
	 * Written once in onCreate from the display metrics; static, so shared by every instance of
	 * the activity.
	 */
	private static int screenWidth, screenHeight;
	TextView answer_username, answer_question_contents, answer_detail_title,
			answer_date, answer_price, buchong_content;
	private MediaPlayer mediaPlayer;
	private Button answer_button_record;
	/**
	 * Counts failed page fetches: it is reset to 0 on any reply and after the third failure in a
	 * row.
	 */
	int connCount = 0;
	/**
	 * Counts how many times a task has been resubmitted after a -1 reply; every other reply code
	 * resets it to 0.
	 */
	int loginCount = 0;
	/**
	 * Static, so it is shared across instances; true while the question's recording is playing,
	 * and reset on completion, on stop, on back and in onDestroy.
	 */
	private static boolean playState = false;
	private MyBcListView answercontext;
	private ImageView photo_imageview;
	private Handler footHandler;
	private ViewSwitcher mFootViewSwitcher;
	private ScrollView news_detail_scrollview;
	private String userName, pwd, bcrecorderUrl;
	/**
	 * Question id from the launching intent; when absent, addExamFromWeb takes the id from the
	 * stored push records instead.
	 */
	String id;
	/**
	 * Recording link from the question body; it stays null when the body has none, which hides the
	 * play button once the page loads.
	 */
	private String recorderUrl;
	/**
	 * ansid holds the id picked from the push records, and keeps its previous value, 0 at first,
	 * when no record exists.
	 */
	private int status,ansid;
	private PopMenu popMenu;
	private InputMethodManager imm;// 输入法管理类 处理输入框什么时候显示隐藏
	private LinearLayout line_record;
	private SharePreferenceUtil spu;
	AlertDialog alertDialog;
	HttpUtil httpUtil;
	String jsonStr;
	private MyBcListView bc_listview;
	private SupplementhAapter sa;
	private AnsPushDaoImp anspush;
	/**
	 * Filled by addExamFromWeb only when the intent carries no id.
	 */
	private List<AnsPush> pushlist=new ArrayList<AnsPush>();
	private QuestinMyReceiver receiver;
	private LinearLayout base_answercontext,homeloutProgBar;
	private AnswerInfo answerinfo;
	private TextView base_answer_info;
	/**
	 * Price of the question from the latest page load, passed on to the answer list adapter.
	 */
	private String price;
	ImageLoaders imageLoaders;
	/**
	 * Shared by the supplement, answer and question recording downloads, all of which save into
	 * SxbAnswer/myRecorder/.
	 */
	HttpDownloader httpDownLoader = new HttpDownloader();
	/**
	 * Both lists are cleared and refilled on every page load, so each reload replaces their
	 * contents rather than adding to them.
	 */
	List<Supplement> sl_list = new ArrayList<Supplement>();
	List<AnswerInfo> list = new ArrayList<AnswerInfo>();
	/**
	 * initView has to run before popMenu is given its listener, and BinderHandler before the first
	 * fetch thread starts, because that thread captures footHandler when it is constructed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_answer_question_content);
		initView();
		imageLoaders=new ImageLoaders(this);
		// 取得屏幕的尺寸
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		Log.v("Screen", screenWidth + " ==== " + screenHeight);
		mediaPlayer = new MediaPlayer();
		popMenu.setOnItemClickListener(this);
		// Preferences are read only once, so a login made while this screen stays open is not seen
		// by the three submit tasks.
		spu = new SharePreferenceUtil(QuestinContentActivity.this, "SxbAnswer");
		userName = spu.loadStringSharedPreference("UserName");
		pwd = spu.loadStringSharedPreference("Key");
		id = getIntent().getStringExtra("id");
		status = getIntent().getIntExtra("status", 0);
		this.httpUtil = new HttpUtil();
		Log.v("idAndStatus===","" + id + status);
		BinderHandler();
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		        .detectDiskReads()
		        .detectDiskWrites()
		        .detectNetwork()   // or .detectAll() for all detectable problems
		        .penaltyLog()
		        .build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
		        .detectLeakedSqlLiteObjects()
		        .penaltyLog()
		        .penaltyDeath()
		        .build());
		receiver = new QuestinMyReceiver();
        IntentFilter filter = new IntentFilter();

        // Here we add the action that we want to receive broadcasts for
        filter.addAction("com.seldelix.answer");
        // After we add the action then we register the Receiver.
        registerReceiver(receiver, filter);
		// First load of the page; the reply arrives in footHandler as message what 4.
		new Thread(new FootUpDateExam(footHandler, 4)).start();
		// The button label itself records the player state: the play label starts playback, the
		// playing label stops it, and any other label, such as the download one, makes a tap do
		// nothing.
		answer_button_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (answer_button_record.getText().toString().equals("点击播放")) {
					if (playState == false) {
						// Builds a file URL in the same folder the handler downloads into, using
						// PubCon.getStrName on the question's recording link as the file name.
						String url = "file://"+ FileUtils.getSDPATH()+"SxbAnswer/myRecorder/"+PubCon.getStrName(recorderUrl);
						try {
							// reset lets the same MediaPlayer be prepared again after an earlier
							// playback or stop.
							mediaPlayer.reset();
							mediaPlayer.setDataSource(url);
							mediaPlayer.prepare();
							mediaPlayer.start();
							answer_button_record.setText("正在播放");
							playState = true;
							// When playback ends on its own, the label and flag return to the idle
							// state so the next tap plays again.
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											if (playState == true) {
												playState = false;
												answer_button_record.setText("点击播放");
											}
										}
									});
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else if (answer_button_record.getText().toString().equals("正在播放")) {
					// If the player has already finished, only the flag is cleared; stop is called
					// only while it is actually playing.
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
		// Detects when a fling ends: after the finger lifts, the scroll position is polled every 5
		// ms until two readings match.
		news_detail_scrollview.setOnTouchListener(new View.OnTouchListener() {
			private int lastY = 0;
			// Any fixed value works here; it only marks the handler's own polling messages.
			private int touchEventId = -9983761;
			
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					View scroller = (View) msg.obj;
					if (msg.what == touchEventId) {
						// Equal readings mean scrolling has stopped; otherwise the new position is
						// stored and another check is posted 5 ms later.
						if (lastY == scroller.getScrollY()) {
							handleStop(scroller);
						} else {
							handler.sendMessageDelayed(handler.obtainMessage(
									touchEventId, scroller), 5);
							lastY = scroller.getScrollY();
						}
					}
		
				}};
				@Override
			public boolean onTouch(View v, MotionEvent event) {
					// Returning false below leaves the touch to the ScrollView, so scrolling
					// itself is unaffected; only the lift starts the polling.
					if(event.getAction() == MotionEvent.ACTION_UP) {
						handler.sendMessageDelayed(handler.obtainMessage(
								touchEventId, v), 5);
					}
					return false;
				}
				// Only logs the final scroll offset and the view height.
				private void handleStop(Object view) {
					ScrollView  scroller = (ScrollView)view;
					System.out.println(scroller.getScrollY());
					System.out.println(scroller.getHeight());
				}
		
				
			});

	}

	/**
	 * Finds the views and sets the click listeners; the listeners read spu and id only when
	 * tapped, by which time onCreate has set them.
	 */
	private void initView() {
		popMenu = new PopMenu(this);
		// The order of these labels fixes the index that onItemClick receives: 0 supplement, 1
		// reward, 2 time, 3 close.
		popMenu.addItems(new String[] { "问题补充", "追加悬赏", "延长时间", "无满意答案" });
		base_answercontext = (LinearLayout) findViewById(R.id.base_answercontext);
		base_answer_info=(TextView) findViewById(R.id.base_answer_info);
		photo_imageview=(ImageView) findViewById(R.id.photo_imageview);
		contextall=(LinearLayout) findViewById(R.id.contextall);
		answer_button_record = (Button) findViewById(R.id.answer_button_record);
		news_detail_home = (ImageView) findViewById(R.id.news_detail_home);
		homeloutProgBar=(LinearLayout) findViewById(R.id.homeloutProgBar);
		news_detail_refresh = (ImageView) findViewById(R.id.news_detail_refresh);
		answercontext = (MyBcListView) findViewById(R.id.list_answercontent);
		otherAnswer = (ImageView) findViewById(R.id.base_detail_footbar_commentlist);
		answer_detail_title = (TextView) findViewById(R.id.answer_detail_title);
		answer_username = (TextView) findViewById(R.id.answer_username);
		answer_date = (TextView) findViewById(R.id.answer_date);
		news_detail_scrollview = (ScrollView) findViewById(R.id.news_detail_scrollview);
		answer_question_contents = (TextView) findViewById(R.id.answer_question_contents);
		bucong_linea = (LinearLayout) findViewById(R.id.bucong_linea);
		answerQuestionImg = (ImageView) findViewById(R.id.other_news_detail_footbar_editebox);
		mFootViewSwitcher = (ViewSwitcher) findViewById(R.id.news_detail_foot_viewswitcher);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		bc_listview = (MyBcListView) findViewById(R.id.list_buchong);
		// 点击悬赏问题
		answerQuestionImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A stored user name counts as being logged in; without one the user is sent to
				// the login screen instead.
				if (spu.loadStringSharedPreference("UserName") != null) {
					Intent intent = new Intent();
					intent.setClass(QuestinContentActivity.this, AnswerQuestionAddActivity.class);
					intent.putExtra("id", id + "");
					startActivity(intent);

				} else {
					Intent intents = new Intent();
					intents.setClass(QuestinContentActivity.this, LoginActivity.class);
					startActivity(intents);
				}

			}
		});
		// Unlike answerQuestionImg, this opens the answer screen without checking for a login.
		otherAnswer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuestinContentActivity.this,AnswerQuestionAddActivity.class);
				intent.putExtra("id", id + "");
				Log.e("price", "" + price);
				startActivity(intent);
			}
		});
		news_detail_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popMenu.showAsDropDown(v);
			}
		});
		news_detail_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	// 实例化handle
	private void BinderHandler() {
		// Handles the page reply posted by the fetch thread, where a null obj counts as a failed
		// fetch.
		footHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 4:
					if (msg.obj == null) {
						// Retries the fetch until three attempts in a row fail: connCount goes 0
						// to 1 and 1 to 2 with a new thread each time, and the third failure shows
						// the toast and resets it to 0.
						if (connCount == 2) {
							DialogTool.showToash(getApplicationContext(),"网络不稳定请检查网络！",1000);
							connCount = 0;
						} else {
							connCount++;
							new Thread(new FootUpDateExam(footHandler, 4)).start();
						}
					} else {
						jsonStr = msg.obj.toString();
						Log.e("jsonStr",jsonStr);
						// A -1 reply schedules finish after 2 s and repeats it every 2 s; parsing
						// still runs below and fails at the JSON step, which the catch absorbs.
						if (jsonStr.equals("-1")) {
							DialogTool.showToash(getApplicationContext(), "该问题不存在或者未审核！将自动返回", 1000);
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
								// Expected shape: an object "arr" holding the AskInfo array, the
								// bcCount and IsBase flags, the buchong array and AnswerInfo,
								// which is either "0" or an array.
								JSONObject jsonObject = new JSONObject(jsonStr).getJSONObject("arr");
								JSONArray jar = jsonObject.getJSONArray("AskInfo");
								// Each entry overwrites the same views, so with several entries
								// the last one is shown.
								for (int i = 0; i < jar.length(); i++) {
									JSONObject temp = (JSONObject) jar.get(i);
									answer_detail_title.setText(temp.getString("title"));
									price = temp.getString("price");
									if (temp.getString("username").equals("anonymity")) {
										answer_username.setText("游客");
									} else {
										answer_username.setText(temp.getString("username"));
									}
									// An empty userPhoto leaves the layout's default image in
									// place.
									if(!temp.getString("userPhoto").equals("")){
										imageLoaders.DisplayImage(temp.getString("userPhoto"),
												photo_imageview, false);
									}
									answer_date.setText(temp.getString("AddDate"));
									// The raw HTML body is used three times: for the recording
									// link, for the rendered text with remote images, and, with
									// tags removed, to test whether any text is left.
									recorderUrl = PubCon.getRecrod(temp.getString("context"));
									CharSequence text = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(temp.getString("context"), imgGetter,new MyTagHandler(QuestinContentActivity.this)));
									//去掉所有的html的左右标签符号
									String str=PubCon.delHTMLTag(temp.getString("context")).trim();
									// A body that is only tags, for example just an embedded
									// recording, hides the whole content block.
									if(str.equals("")){
										contextall.setVisibility(View.GONE);
									}
									answer_question_contents.setMovementMethod(LinkMovementMethod.getInstance());
									answer_question_contents.setText(text);
								}
								// Supplements are shown only when bcCount is exactly "1";
								// otherwise the section keeps its layout visibility.
								if (jsonObject.getString("bcCount").equals("1")) {
									JSONArray jars = jsonObject.getJSONArray("buchong");
									for (int b = 0; b < jars.length(); b++) {
										Supplement sl = new Supplement();
										JSONObject temps = (JSONObject) jars.get(b);
										bcrecorderUrl=PubCon.getRecrod(temps.getString("Context"));
										// Numbering starts at 1, so the second entry is titled
										// with 2.
										sl.setBcTitle("补充" + (b + 1) + ":");
										sl.setBcCount(temps.getString("Context"));
										if(bcrecorderUrl!=null){
									    // Results 0 and 1 both store the file name so the adapter
									    // can find the local file; -1 shows a toast and leaves the
									    // path unset.
									    int result=httpDownLoader.downfile(bcrecorderUrl,"SxbAnswer/myRecorder/",PubCon.getStrName(bcrecorderUrl));
										if(result==0){
											sl.setBcPath(PubCon.getStrName(bcrecorderUrl));
										}else if(result==1){
											sl.setBcPath(PubCon.getStrName(bcrecorderUrl));
										}else if(result==-1){
											Toast.makeText(QuestinContentActivity.this, "下载失败！", Toast.LENGTH_SHORT).show();
										}
									}
										sl_list.add(sl);
									}
									sa = new SupplementhAapter(QuestinContentActivity.this, sl_list);
									bc_listview.setAdapter(sa);
									bucong_linea.setVisibility(View.VISIBLE);
								}
								String answer_infos = jsonObject.getString("AnswerInfo");
								String islbuy=jsonObject.getString("IsBase");
								// getString on an array returns its JSON text, so comparing with
								// "0" tells the empty marker apart from a real answer array.
								if (answer_infos.equals("0")) {
										base_answer_info.setVisibility(View.GONE);
										base_answercontext.setVisibility(View.VISIBLE);
								} else {
									JSONArray jsonArray = jsonObject.getJSONArray("AnswerInfo");
									for (int j = 0; j < jsonArray.length(); j++) {
										JSONObject answerJson = jsonArray.getJSONObject(j);//{}
										answerinfo = new AnswerInfo();
										answerinfo.setUserPhoto(answerJson.getString("UserPhoto"));
										answerinfo.setZjlv(answerJson.getInt("zjlv"));
										answerinfo.setUsername(answerJson.getString("username"));
										String username = answerJson.getString("username");
										answerinfo.setUserid(answerJson.getInt("userid"));
										String Askusername = answerJson.getString("Askusername");
										
										answerinfo.setAskusername(answerJson.getString("Askusername"));
										answerinfo.setAskuserid(answerJson.getInt("Askuserid"));
										answerinfo.setExp(answerJson.getInt("exp"));
										answerinfo.setIsTrue(answerJson.getInt("IsTrue"));
										answerinfo.setAddDate(answerJson.getString("AddDate"));
										int isbuys=answerJson.getInt("IsBuy");
										answerinfo.setIsBuy(isbuys);
										String str=answerJson.getString("Context");
										// An image link in the answer body is loaded into a bitmap
										// now and kept on the entry.
										String imgUrl = PubCon.getImageUrl(str);
										if (imgUrl != null) {
											answerinfo.setImage_net(PubCon.returnBitMap(imgUrl));
										}
										// This local shadows the field, so the question's own
										// recording link survives the loop.
										String recorderUrl = PubCon.getRecrod(answerJson.getString("Context"));
										CharSequence text = Html.fromHtml(str, imgGetter, null);
										
										Log.v("S3",text+""); 
										answerinfo.setContext(answerJson.getString("Context"));
										answerinfo.setBcCount(answerJson.getInt("bcCount"));
										answerinfo.setFjCount(answerJson.getInt("fjCount"));
										answerinfo.setId(answerJson.getInt("id"));
										if(recorderUrl!=null){
										int result=httpDownLoader.downfile(recorderUrl,"SxbAnswer/myRecorder/",PubCon.getStrName(recorderUrl));
										if(result==0){
											answerinfo.setRecrodPath(PubCon.getStrName(recorderUrl));
											Toast.makeText(QuestinContentActivity.this, "下载成功！", Toast.LENGTH_SHORT).show();
										}else if(result==1){
											answerinfo.setRecrodPath(PubCon.getStrName(recorderUrl));
										}else if(result==-1){
											Toast.makeText(QuestinContentActivity.this, "下载失败！", Toast.LENGTH_SHORT).show();
										}
									}
										if (answerJson.getInt("bcCount") == 1) {
											JSONArray jarbu = answerJson
													.getJSONArray("buchong");
											// The setters are overwritten on each pass, so an
											// answer with several supplements keeps only the last
											// one.
											for (int k1 = 0; k1 < jarbu.length(); k1++) {
												JSONObject temp1 = (JSONObject) jarbu
														.get(k1);
												answerinfo.setThisid(temp1.getInt("thisid"));
												answerinfo.setBuchongContext(temp1.getString("Context"));
											}
										}
										list.add(answerinfo);
									}
								}
								// The 1 and the IsBase value are passed straight through to the
								// adapter, along with the latest price and question id.
								baselistAdapter = new BaseAnswerMyListAdapter(
										QuestinContentActivity.this, list, 1, price,
										id, islbuy);
								answercontext.setAdapter(baselistAdapter);
								// 进入页面后滚动到顶部
								scrollToTop();

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Runs after parsing so recorderUrl holds the question's link; downloads 0
						// and 1 both enable the play label, 0 also toasts success, and any other
						// code except -1 shows the download label.
						if(recorderUrl!=null){
							int result=httpDownLoader.downfile(recorderUrl,"SxbAnswer/myRecorder/",PubCon.getStrName(recorderUrl));
							if(result==0){
								Toast.makeText(QuestinContentActivity.this, "下载成功！", Toast.LENGTH_SHORT).show();
								answer_button_record.setText("点击播放");
							}else if(result==1){
								answer_button_record.setText("点击播放");
							}else if(result==-1){
								Toast.makeText(QuestinContentActivity.this, "下载失败！", Toast.LENGTH_SHORT).show();
								
							}else{
								answer_button_record.setText("点击下载录音");
							}
						}else{
							answer_button_record.setVisibility(View.GONE);
						}
						// A reply of any kind ends the retry cycle and hides the loading bar.
						connCount = 0;
						homeloutProgBar.setVisibility(View.GONE);
					}

					break;
				default:
					break;
				}
			}
		};
	}

	// 更新问题信息
	private void addExamFromWeb(Handler handler, int what) {
		// Builds the page address from ConfigUrl.answerQuestion plus a question id; an id of 123,
		// for example, is appended as the text 123.
		String url="";
		// Without an intent id, the first stored push record supplies the id; with no records,
		// ansid keeps its previous value, 0 at first.
		if(id==null){
		   anspush=new AnsPushDaoImp();
		   pushlist=anspush.getMaxAskid();
		   if(pushlist.size()!=0){
			   ansid=pushlist.get(0).getAnsid();
		   }
		   url = ConfigUrl.answerQuestion+ansid;
		}else{
		   url = ConfigUrl.answerQuestion+ id;
		}
		Log.e("url", url);
		// getHtmlByThread sends its result to the given handler under the given what code, which
		// footHandler checks.
		httpUtil.getHtmlByThread(url, "UTF-8", handler, what);
	}
	
	/**
	 * Loads each img source of the HTML body from its URL; any failure returns null, and a loaded
	 * drawable is sized to its natural width and height.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
			
			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				try {
					URL url = new URL(source);
					drawable = Drawable.createFromStream(url.openStream(), ""); 
					}
				catch (Exception e) {
					return null;
					}
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
				return drawable;
				}
			};

	// 标题背景点击事件
	@Override
	public void onItemClick(int index) {
		// Index 0 opens the supplement screen; indexes 1 to 3 each open an input dialog whose
		// confirm button, when the input is not empty, shows a progress dialog and starts the
		// matching task.
		switch (index) {
		case 0:
			Intent intent = new Intent(QuestinContentActivity.this,AssueInfoActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
			break;
		case 1:
			LayoutInflater adddreward = LayoutInflater.from(QuestinContentActivity.this);
			final View textEntryView = adddreward.inflate(R.layout.addreward,null);

			// 有按钮的Dialog
			add_dreward = (EditText) textEntryView.findViewById(R.id.add_dreward);
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(textEntryView);
			builder.setTitle("请选择！");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Empty input only shows a toast; no request is sent.
					if (!add_dreward.getText().toString().equals("")) {

						alertDialog = DialogTool.createLoginDialog(QuestinContentActivity.this);
						alertDialog.show();
						tryToAddReward();
						dialog.dismiss();
					} else {
						DialogTool.showToash(QuestinContentActivity.this,
								"请输入！！", 3000);
					}
				}
			});
			builder.setNeutralButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
			break;
		case 2:
			LayoutInflater adddate = LayoutInflater.from(QuestinContentActivity.this);
			final View textEntryViews = adddate.inflate(R.layout.adddate, null);

			// 有按钮的Dialog
			add_date = (EditText) textEntryViews.findViewById(R.id.add_date);
			AlertDialog.Builder builders = new AlertDialog.Builder(this).setView(textEntryViews);
			builders.setTitle("请选择！");
			builders.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (!add_date.getText().toString().equals("")) {
						alertDialog = DialogTool.createLoginDialog(QuestinContentActivity.this);
						alertDialog.setCancelable(false);
						alertDialog.show();
						tryToExtendTime();
						dialog.dismiss();
					} else {
						DialogTool.showToash(QuestinContentActivity.this,
								"请输入！！", 3000);
					}
				}
			});
			builders.setNeutralButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builders.create().show();
			break;
		case 3:
			LayoutInflater answer = LayoutInflater.from(QuestinContentActivity.this);
			final View textEntryViews4 = answer.inflate(R.layout.closeanswer, null);

			// 有按钮的Dialog
			close_answer = (EditText) textEntryViews4.findViewById(R.id.close_answer);
			AlertDialog.Builder builders4 = new AlertDialog.Builder(this).setView(textEntryViews4);
			builders4.setTitle("请选择！");
			builders4.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (!close_answer.getText().toString().equals("")) {
						alertDialog = DialogTool.createLoginDialog(QuestinContentActivity.this);
						alertDialog.setCancelable(false);
						alertDialog.show();
						tryToClose();
						dialog.dismiss();
					} else {
						DialogTool.showToash(QuestinContentActivity.this,
								"请输入！！", 3000);
					}
				}
			});
			builders4.setNeutralButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builders4.create().show();
			break;
		default:
			break;
		}
	}

	private void tryToClose() {
		// A fresh task is needed each time because an AsyncTask instance can execute only once;
		// the retry path relies on this too.
		new CloseSubmitAsynTask().execute();
	}

	public void tryToExtendTime() {
		new AddSubmitAsynTask().execute();
	}

	public void tryToAddReward() {
		new SubmitAsynTask().execute();
	}

	// 追加悬赏
	class SubmitAsynTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// userName and pwd come from the preferences read in onCreate; only the entered amount
			// passes through getStr.
			String url = "http://answers.example/android/getAskZhuijia.ashx?username="
					+ userName
					+ "&askid="
					+ id
					+ "&AddPrice="
					+ getStr(add_dreward.getText().toString())
					+ "&the2cpass="
					+ pwd;
			String json = httpUtil.getHtml(url, "UTF-8");
			
			// Maps the reply text to a code: null and any text outside the listed values become 0,
			// so for example "-6" yields -6 while "abc" yields 0; a "2" reply reaches the default
			// branch, which only closes the progress dialog.
			return (json == null || json.equals("0")) ? 0 : ((json.equals("2")) ? 2 : ((json.equals("-4")) ? -4 : ((json.equals("-3")) ? -3 : ((json.equals("-2")) ? -2 : ((json.equals("-5")) ? -5 : ((json.equals("-6")) ? -6 : ((json.equals("-7")) ? -7 : ((json.equals("-8")) ? -8 : ((json.equals("-9")) ? -9 : ((json.equals("-1")) ? -1 : (json.equals("1") ? 1 : 0)))))))))));
		}

		@Override
		protected void onPostExecute(Integer result) {
			int resCode = result;
			switch (resCode) {
			case -9:
				loginCount = 0;
				alertDialog.dismiss();
				DialogTool.showToash(QuestinContentActivity.this, "追加失败！", 2000);
				break;
			case -8:
				loginCount = 0;
				alertDialog.dismiss();
				DialogTool.showToash(QuestinContentActivity.this,
						"户名不存在或用户名密码错误！", 2000);
				break;
			case -7:
				loginCount = 0;
				alertDialog.dismiss();
				DialogTool.showToash(QuestinContentActivity.this,
						"使用积分提问不能追加答案豆！", 2000);
				break;
			case -6:
				loginCount = 0;
				alertDialog.dismiss();
				// Codes -6 and -5 share the same message.
				DialogTool.showToash(QuestinContentActivity.this, "追加的答案豆不是10的倍数！",
						2000);
				break;
			case -5:
				loginCount = 0;
				alertDialog.dismiss();
				DialogTool.showToash(QuestinContentActivity.this, "追加的答案豆不是10的倍数！",
						2000);
				break;
			case -4:
				loginCount = 0;
				alertDialog.dismiss();
				DialogTool.showToash(QuestinContentActivity.this, "追加的答案豆小于10！",
						2000);
				break;
			case -3:
				loginCount = 0;
				alertDialog.dismiss();
				DialogTool.showToash(QuestinContentActivity.this, "无追加权限！",
						2000);
				break;
			case -2:
				alertDialog.dismiss();
				loginCount = 0;
				DialogTool.showToash(QuestinContentActivity.this,
						"问题状态已改变，不能进行追加悬赏值！", 2000);
				break;
			case -1:
				// Retries until the third -1 in a row: loginCount goes 0 to 1 and 1 to 2 with a
				// new task each time, and the third -1 closes the progress dialog with the
				// not-found toast.
				if (loginCount == 2) {
					alertDialog.dismiss();
					DialogTool.showToash(QuestinContentActivity.this,
							"问题不存在！", 2000);
					loginCount = 0;
				} else {
					tryToAddReward();
					loginCount = loginCount + 1;
				}
				break;
			case 0:
				loginCount = 0;
				alertDialog.dismiss();
				DialogTool.showToash(QuestinContentActivity.this, "异常错误！", 2000);
				break;
			case 1:
				loginCount = 0;
				alertDialog.dismiss();
				DialogTool.showToash(QuestinContentActivity.this, "追加成功！", 2000);
				break;
			default:
				alertDialog.dismiss();
				break;
			}
			super.onPostExecute(result);
		}
	}

	// 延长抢答时间
	class AddSubmitAsynTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			String url = "http://answers.example/android/getAskYanchang.ashx?username="
					+ userName
					+ "&askid="
					+ id
					+ "&addDate="
					+ getStr(add_date.getText().toString());
			String json = httpUtil.getHtml(url, "UTF-8");
			// Same mapping as the reward task, limited to the codes from -4 to 2; unknown text and
			// null become 0.
			return (json == null || json.equals("0")) ? 0 : ((json.equals("2")) ? 2 : ((json.equals("-4")) ? -4 : ((json.equals("-3")) ? -3 : ((json.equals("-2")) ? -2 : ((json.equals("-1")) ? -1 : (json.equals("1") ? 1 : 0))))));
		}

		@Override
		protected void onPostExecute(Integer result) {
			int resCode = result;
			switch (resCode) {
			case -3:
				loginCount = 0;
				alertDialog.dismiss();
				DialogTool.showToash(QuestinContentActivity.this, "无延长权限！",2000);
				break;
			case -2:
				alertDialog.dismiss();
				loginCount = 0;
				DialogTool.showToash(QuestinContentActivity.this,"问题状态已改变，不能进行延长问题！", 2000);
				break;
			case -1:
				// Same three-try retry on -1 as the reward task, sharing the one loginCount.
				if (loginCount == 2) {
					alertDialog.dismiss();
					DialogTool.showToash(QuestinContentActivity.this, "问题不存在！", 2000);
					loginCount = 0;
				} else {
					tryToExtendTime();
					loginCount = loginCount + 1;
				}
				break;
			case 0:
				loginCount = 0;
				alertDialog.dismiss();
				DialogTool.showToash(QuestinContentActivity.this, "异常错误！", 2000);
				break;
			case 1:
				loginCount = 0;
				alertDialog.dismiss();
				DialogTool.showToash(QuestinContentActivity.this, "延长成功！", 2000);
				break;
			default:
				alertDialog.dismiss();
				break;
			}
			super.onPostExecute(result);
		}
	}

	// 关闭问题
	class CloseSubmitAsynTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// The reason text is URL-encoded before it is appended to the query.
			String mark=getStr(close_answer.getText().toString());
			String url = "http://answers.example/android/getAskOver.ashx?username="
					+ userName + "&askid=" + id + "&noremark="+mark;
			String json = httpUtil.getHtml(url, "UTF-8");
			// Only -3, -2, -1, 1 and 0 can come out of this mapping; null and unknown replies give
			// 0.
			return(json == null || json.equals("0")) ? 0 
					: ((json.equals("-1")) ? -1 
					: ((json.equals("-3")) ? -3 
					: ((json.equals("-2")) ? -2 : (json.equals("1") ? 1 : 0))));
		}

		@Override
		protected void onPostExecute(Integer result) {
			int resCode = result;
			switch (resCode) {
			case -3:
				loginCount = 0;
				alertDialog.dismiss();
				DialogTool.showToash(QuestinContentActivity.this, "-3无关闭权限！",2000);
				break;
			case -2:
				alertDialog.dismiss();
				loginCount = 0;
				DialogTool.showToash(QuestinContentActivity.this, "问题状态已改变,不能进行关闭问题！", 2000);
				break;
			case -1:
				// Same three-try retry on -1 as the other tasks, sharing loginCount.
				if (loginCount == 2) {
					alertDialog.dismiss();
					DialogTool.showToash(QuestinContentActivity.this, "问题不存在！", 2000);
					loginCount = 0;
				} else {
					tryToClose();
					loginCount = loginCount + 1;
				}
				break;
			case 0:
				loginCount = 0;
				alertDialog.dismiss();
				DialogTool.showToash(QuestinContentActivity.this, "异常错误！", 2000);
				break;
			case 1:
				loginCount = 0;
				alertDialog.dismiss();
				DialogTool.showToash(QuestinContentActivity.this, "关闭成功！", 2000);
				break;
			default:
				break;
			}
			super.onPostExecute(result);
		}
	}
	
	
	/**
	 * URL-encodes text as UTF-8 for a query value, so "a b&c" becomes "a+b%26c"; null is returned
	 * only if the encoding exception is caught.
	 */
	public String getStr(String text){
		String encoded=null;
		try {
			encoded = URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return  encoded;
	}


	// 刷新问题
	class FootUpDateExam implements Runnable {
		Handler handler;
		int what;

		public FootUpDateExam(Handler handler, int what) {
			this.handler = handler;
			this.what = what;
		}

		@Override
		public void run() {
			// The lock is the runnable itself, and a new instance is made for each fetch.
			synchronized (this) {
				addExamFromWeb(handler, what);
			}
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stops playback before the default back handling closes the screen, so the recording does
		// not keep playing afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)    {
			mediaPlayer.stop();
			playState = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate; the player is released here, after which it cannot
		// be used again.
		unregisterReceiver(receiver);
		mediaPlayer.release();
		playState = false;
		super.onDestroy();
	}
	
	//将页面滚动到顶部
	private void scrollToTop() {
		// The Handler is bound to the main looper, so the scroll runs after the current message
		// returns, once this pass's adapter changes are applied.
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				news_detail_scrollview.scrollTo(0, 0);
			}
		});
	}
	
	/**
	 * Registered in onCreate for the "com.seldelix.answer" action and unregistered in onDestroy.
	 */
	public class QuestinMyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Unpack intent to determine the if the incoming message was for you
			int i = intent.getExtras().getInt("i");
			// Only an extra i of 2 reloads the page through the same fetch path; any other value
			// is ignored.
			if (i == 2) {
				new Thread(new FootUpDateExam(footHandler, 4)).start();
			}
		}
	}
}
