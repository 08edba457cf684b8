/*
 * Shows the user's account page. It reads the stored user name, key, face and coin values from the
 * "SxbAnswer" preferences, then requests the login reply on a background thread and fills the
 * name, coin and face views when footHandler receives message 4. Logged-in and logged-out states
 * are shown by switching the two layouts kept in PubCon, userinfo and unlogin. Logout removes the
 * stored keys and broadcasts "android.intent.action.answer" with extra i=1. This activity also
 * listens for that action, where i=0 reloads the credentials and fetches again, and i=3 shows the
 * logged-out layout.
 */
package com.seldelix.answer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldelix.answer.model.User;
import com.seldelix.answer.net.HttpUtil;
import com.seldelix.answer.utils.ImageLoader;
import com.seldelix.answer.utils.ImageUtil;
import com.seldelix.answer.utils.PubCon;
import com.seldelix.answer.utils.SharePreferenceUtil;

import org.json.JSONObject;
import org.json.JSONTokener;

public class MyAppActivity extends Activity {
	private TextView tv_UserName;
	private TextView tv_coin;
	private ImageView img_face;
	private String jsonStr;
	private Button login_button;
	private Handler footHandler;
	private SharePreferenceUtil spu;
	private Button btn_User_Exit;
	private String userFace;
	private String username, pwd;
	private ImageView answer_logout;
	/**
	 * Counts consecutive failed requests for the profile. It is reset to 0 after any reply and
	 * after the retry limit is reached.
	 */
	private int connCount = 0;
	private HttpUtil httpUtil = new HttpUtil();
	private RelativeLayout myanswerTab;
	private RelativeLayout mypuizTab;
	private RelativeLayout mywantpuizTab;
	private Button nimin_login_button;
	public ImageLoader imageLoader;
	private String the2cMoney;
	private boolean istrue = true;
	private MyReceiver receiver;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_sxb);
		new User();
		imageLoader = new ImageLoader(this);
		// 系统初始化
		initview();
		// 注册广播
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.answer");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver, filter);

		// Creates spu, which the logout handler below uses, and starts the first profile request.
		// onResume runs after onCreate and starts another request when both credentials are
		// stored, so a logged-in start sends two requests.
		init();
		// 绑定事件
		btn_User_Exit.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Reloaded at click time because a login in another activity may have changed
				// them. The user counts as logged out only when both values are null.
				username = spu.loadStringSharedPreference("UserName");
				pwd = spu.loadStringSharedPreference("Key");
				if (username == null && pwd == null) {
					Toast.makeText(MyAppActivity.this, "您还没有登录！", 2000).show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							MyAppActivity.this);
					builder.setTitle("提示");
					builder.setMessage("注销用户将清空缓存,真的需要注销当前用户？");
					builder.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// onResume and the click check above read these keys to decide
									// login state. the2cMoney is left in place.
									spu.removeKey("UserName");
									spu.removeKey("UserFace");
									spu.removeKey("Key");
									// 发送广播
									Intent intent = new Intent();
									// This activity's receiver does nothing for i=1.
									// MyPuizActivitys reacts to 1 by showing its login prompt.
									intent.putExtra("i", 1);
									intent.setAction("android.intent.action.answer");
									sendBroadcast(intent);
									Toast.makeText(MyAppActivity.this, "注销成功！",
											2000).show();
									tv_UserName.setText("");
									tv_coin.setText("");
									img_face.setImageResource(R.drawable.default_face);
									PubCon.userinfo.setVisibility(View.GONE);
									PubCon.unlogin.setVisibility(View.VISIBLE);
								}
							});
					builder.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			}

		});
		answer_logout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intents = new Intent(MyAppActivity.this,
						AboutActivity.class);
				startActivity(intents);
			}

		});

		// 登陆事件
		login_button.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intents = new Intent(MyAppActivity.this,
						LoginActivity.class);
				startActivity(intents);
			}
		});
		myanswerTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intents = new Intent(MyAppActivity.this,
						MyAnswerActivity.class);
				startActivity(intents);

			}
		});
		mypuizTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intents = new Intent(MyAppActivity.this,
						MyPuizActivitys.class);
				startActivity(intents);
			}
		});
		mywantpuizTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intents = new Intent(MyAppActivity.this,
						MyWantPuizActivity.class);
				startActivity(intents);
			}
		});
		nimin_login_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intents = new Intent(MyAppActivity.this,
						AnonymityActivity.class);
				startActivity(intents);
			}
		});
	}

	/**
	 * BinderHandler must run before the thread is created, because FootUpDateExam captures
	 * footHandler in its constructor. Created earlier, it would hold null.
	 */
	private void init() {
		// 数据初始化
		spu = new SharePreferenceUtil(this, "SxbAnswer");
		answer_logout = (ImageView) findViewById(R.id.answer_logout);
		username = spu.loadStringSharedPreference("UserName");
		pwd = spu.loadStringSharedPreference("Key");
		userFace = spu.loadStringSharedPreference("UserFace");
		the2cMoney = spu.loadStringSharedPreference("the2cMoney");

		// 初始化事件绑定
		BinderHandler();
		// 初始化个人信息
		new Thread(new FootUpDateExam(footHandler, 4)).start();
	}

	/**
	 * Repeats the preference loading from init, without binding the handler or starting a request.
	 */
	private void resultinit() {
		// 数据初始化
		spu = new SharePreferenceUtil(this, "SxbAnswer");
		answer_logout = (ImageView) findViewById(R.id.answer_logout);
		username = spu.loadStringSharedPreference("UserName");
		pwd = spu.loadStringSharedPreference("Key");
		userFace = spu.loadStringSharedPreference("UserFace");
		the2cMoney = spu.loadStringSharedPreference("the2cMoney");
	}

	public void initview() {
		Log.v("onresume", "oncreate");
		nimin_login_button = (Button) findViewById(R.id.nimin_login_button);
		myanswerTab = (RelativeLayout) findViewById(R.id.myanswerTab);
		mypuizTab = (RelativeLayout) findViewById(R.id.mypuizTab);
		mywantpuizTab = (RelativeLayout) findViewById(R.id.mywantpuizTab);
		login_button = (Button) findViewById(R.id.login_button);
		PubCon.unlogin = (LinearLayout) findViewById(R.id.unlogin);
		PubCon.userinfo = (RelativeLayout) findViewById(R.id.userinfo);
		btn_User_Exit = (Button) findViewById(R.id.btn_User_Exit);
		tv_UserName = (TextView) findViewById(R.id.tv_UserName);
		tv_coin = (TextView) findViewById(R.id.tv_coin);
		img_face = (ImageView) findViewById(R.id.img_face);
		answer_logout = (ImageView) findViewById(R.id.answer_logout);
	}

	private void BinderHandler() {
		// The Handler is created on the main thread in onCreate, so handleMessage runs there and
		// may change views.
		footHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 4:
					if (msg.obj != null) {
						// A null obj is treated as a failed request and leads to the retry branch
						// below.
						jsonStr = msg.obj.toString();
						Log.v("JsonStr", jsonStr);
						// Replies of 10 characters or fewer count as not logged in. For example,
						// an 8-character reply shows the unlogin layout, while a 40-character JSON
						// reply is parsed.
						if (jsonStr.length() > 10) {

							JSONObject jsObj;
							try {
								JSONTokener jsonParser = new JSONTokener(jsonStr);
								jsObj = (JSONObject) jsonParser.nextValue();
								getPostList(jsObj, jsonStr);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							// The user info layout is shown even if parsing threw above.
							PubCon.userinfo.setVisibility(View.VISIBLE);
							PubCon.unlogin.setVisibility(View.GONE);

						} else {
							PubCon.userinfo.setVisibility(View.GONE);
							PubCon.unlogin.setVisibility(View.VISIBLE);
						}
						connCount = 0;
					} else {
						// 请求失败时最多重试两次
						if (connCount == 2) {
							connCount = 0;
						} else {
							connCount = connCount + 1;
							new Thread(new FootUpDateExam(footHandler, 4)).start();
						}
					}
					break;
				}
			}
		};
	}

	/**
	 * The displayed name comes from the stored username, not from the reply. Only the first
	 * element of "arr" is used, for the coin value. If "arr" is empty, get(0) throws before any
	 * view is set. If "the2cMoney" is missing, the name and face are already set but the coin is
	 * not.
	 */
	public void getPostList(JSONObject jsobj, String jsonStr) {
		JSONObject temps;
		try {
			temps = (JSONObject) jsobj.getJSONArray("arr").get(0);
			tv_UserName.setText(username);

			// The face image is read from a local file named after the user under the download
			// path. A null bitmap leaves the current image unchanged.
			Bitmap bit = ImageUtil.getBitimg(PubCon.getUserDataDownloadPath()
					+ username);
			if (bit != null) {
				img_face.setImageBitmap(bit);

			}

			tv_coin.setText(temps.getString("the2cMoney"));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs one profile request on a worker thread and hands the reply back to the given handler
	 * with the given what.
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
				addExamFromWeb(handler, what);
			}
		}
	}

	private void addExamFromWeb(Handler handler, int what) {
		// Uses the username and pwd fields as they are when the thread runs. The reply reaches
		// footHandler as message what, with the body in msg.obj.
		String addrTempUrl = "http://answers.example/Android/Login.ashx?username="
				+ HttpUtil.encodeParam(username) + "&pass=" + pwd;
		Log.e("loginpath", "username=" + username);
		httpUtil.getHtmlByThread(addrTempUrl, "UTF-8", handler, what);
	}

	/**
	 * 登陆,注销,广播
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Bundle.getInt returns 0 when "i" is absent, so extras without "i" are handled like a
			// login.
			int state = intent.getExtras().getInt("i");
			// Sent after a login. Credentials are reloaded before the request so that it uses the
			// new account.
			if (state == 0) {
				// 界面初始化
				spu = new SharePreferenceUtil(MyAppActivity.this, "SxbAnswer");
				answer_logout = (ImageView) findViewById(R.id.answer_logout);
				username = spu.loadStringSharedPreference("UserName");
				pwd = spu.loadStringSharedPreference("Key");
				new Thread(new FootUpDateExam(footHandler, 4)).start();
				PubCon.userinfo.setVisibility(View.VISIBLE);
				PubCon.unlogin.setVisibility(View.GONE);
			}
			if (state == 3) {
				PubCon.userinfo.setVisibility(View.GONE);
				PubCon.unlogin.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		// Reloading here lets a login finished in another activity show on return. The request
		// starts only when both the name and the key are stored.
		Log.v("onresume", "onResume");
		spu = new SharePreferenceUtil(MyAppActivity.this, "SxbAnswer");
		answer_logout = (ImageView) findViewById(R.id.answer_logout);
		username = spu.loadStringSharedPreference("UserName");
		pwd = spu.loadStringSharedPreference("Key");
		userFace = spu.loadStringSharedPreference("UserFace");
		the2cMoney = spu.loadStringSharedPreference("the2cMoney");
		if (username != null && pwd != null) {
			PubCon.userinfo.setVisibility(View.VISIBLE);
			PubCon.unlogin.setVisibility(View.GONE);
			new Thread(new FootUpDateExam(footHandler, 4)).start();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
