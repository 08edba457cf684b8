/*
 * Runs a login dialog: it checks that both fields are filled in, shows a modal progress dialog,
 * and builds a User whose password is passed through MD5Encoder.encode. LoginAsynTask sends the
 * name and encoded password to the login URL and turns the response into a code that onPostExecute
 * acts on. On success the encoded password is saved to preferences, and an
 * "android.intent.action.answer" broadcast with i=0 is sent. Closing or pressing back may send i=1
 * and restore the shared PubCon views when all four are set.
 */
package com.seldelix.answer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import com.seldelix.answer.dao.UserDao;
import com.seldelix.answer.dao.imp.UserDaoImp;
import com.seldelix.answer.entity.User;
import com.seldelix.answer.net.HttpUtil;
import com.seldelix.answer.utils.DialogTool;
import com.seldelix.answer.utils.MD5Encoder;
import com.seldelix.answer.utils.MySqLiteHelp;
import com.seldelix.answer.utils.PubCon;
import com.seldelix.answer.utils.SharePreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActivity extends Activity implements View.OnClickListener {
	// 帐号，密码文本框
	private AutoCompleteTextView login_account;
	private EditText login_password;
	// 登录按钮
	private Button login_btn_login;
	// 关闭按钮
	ImageButton login_close_button;
	// 记住我复选按钮
	private CheckBox login_checkbox_rememberMe;
	UserDao userDao;
	AlertDialog alertDialog;
	HttpUtil httpTool;
	SharePreferenceUtil spu;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_dialog);
		// 创建／打开数据库
		MySqLiteHelp.PreDataBase(this);
		
		login_account = (AutoCompleteTextView)this.findViewById(R.id.login_account);
		login_password = (EditText)findViewById(R.id.login_password);
		
		login_btn_login = (Button) this.findViewById(R.id.login_btn_login);
		login_close_button = (ImageButton)findViewById(R.id.login_close_button);
		userDao = new UserDaoImp(this);
		httpTool = new HttpUtil();
		spu = new SharePreferenceUtil(this, "SxbAnswer");
		
		login_btn_login.setOnClickListener(this);
		login_close_button.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_login:// 登录

			String username = login_account.getText().toString();
			String password = login_password.getText().toString();

			// Only exactly empty strings are rejected; a name or password made of spaces is sent.
			if ("".equals(username) || "".equals(password)) {
				DialogTool.showToash(this, "用户和密码不能为空", 2000);
			} else {
				// The dialog cannot be cancelled, so it blocks input until onPostExecute dismisses
				// it.
				alertDialog = DialogTool.createLoginDialog(this);
				alertDialog.setCancelable(false);
				alertDialog.show();
				u = new User();
				u.setUserName(username);
				// Only the encoded form is kept; this is the value sent in the URL and saved after
				// success.
				u.setUserPwd(MD5Encoder.encode(password));
				// 开始登录
				tryToLogin();
			}
			break;
			// 关闭登录框
		case R.id.login_close_button:
			Intent intent = new Intent();
			// i=1 tells receivers the dialog closed without logging in; a successful login sends
			// i=0.
			intent.putExtra("i", 1);
			intent.setAction("android.intent.action.answer");
			sendBroadcast(intent);
			// The shared views are restored only when all four are set; otherwise the dialog just
			// closes.
			if (PubCon.puizloutshuju != null && PubCon.myanswershuju != null
					&& PubCon.puizloutProgBar != null
					&& PubCon.myanswerloutProgBar != null) {
				PubCon.puizloutshuju.setVisibility(View.VISIBLE);
				PubCon.myanswershuju.setVisibility(View.VISIBLE);
				PubCon.puizloutProgBar.setVisibility(View.GONE);
				PubCon.myanswerloutProgBar.setVisibility(View.GONE);
				LoginActivity.this.finish();
			} else {
				LoginActivity.this.finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here and returns true, so the default back handling never runs; unlike
		// the close button, the broadcast is sent only when all four PubCon views are set.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (PubCon.puizloutshuju != null && PubCon.myanswershuju != null
					&& PubCon.puizloutProgBar != null
					&& PubCon.myanswerloutProgBar != null) {
				Intent intent = new Intent();
				intent.putExtra("i", 1);
				intent.setAction("android.intent.action.answer");
				sendBroadcast(intent);
				PubCon.puizloutshuju.setVisibility(View.VISIBLE);
				PubCon.myanswershuju.setVisibility(View.VISIBLE);
				PubCon.puizloutProgBar.setVisibility(View.GONE);
				PubCon.myanswerloutProgBar.setVisibility(View.GONE);
				LoginActivity.this.finish();
			} else {
				LoginActivity.this.finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	// 网络失败时的重试次数
	int loginCount = 0;
	User u;
	/**
	 * Filled from the login response by userDao; this is the model User type, separate from the
	 * entity User held in u.
	 */
	com.seldelix.answer.model.User user;

	/**
	 * 启动登录的异步任务
	 */
	public void tryToLogin() {
		new LoginAsynTask().execute();
	}
	class LoginAsynTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			// Result codes: -1 for no response, 0 for the literal "0", -2 when the response cannot
			// be parsed as a JSON object, and 2 otherwise.
			Integer res = null;
			String url = "http://exam.example/Android/Login.ashx?"
					+ "username="
					+ (HttpUtil.encodeParam(u.getUserName()) + "&pass=" + u
							.getUserPwd());
			System.out.println("登录用户:"+u.getUserName());
			// A blocking request, allowed here because doInBackground runs off the main thread.
			String json = httpTool.getHtml(url,"utf-8");
			System.out.println("登录json:"+json);
			if (json == null)
				res = -1;
			else if (json.equals("0"))
					res = 0;
			else {
				JSONTokener jsonParser = new JSONTokener(json);
				JSONObject jsObj = null;
				try {
					jsObj = (JSONObject) jsonParser.nextValue();
				} catch (Exception e) {
					e.fillInStackTrace();
					// A ClassCastException from a non-object JSON value is also caught here and
					// gives -2.
					res = -2;
					return res;
				}
				if (jsObj != null) {
					try {
						user = userDao.getUserFromJson(jsObj,u.getUserName());
						try {
							// Holds the task for 2 seconds after parsing, so the dialog stays up
							// that long before the result is shown.
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				res = 2;
			}
			return res;
		}

		@Override
		protected void onPostExecute(Integer result) {
			int resCode = result;
			switch (resCode) {
			case 2:
				// Stores the encoded password under "Key" in the "SxbAnswer" preferences created
				// in onCreate.
				spu.saveSharedPreferences("Key", u.getUserPwd());
				loginCount = 0;
				DialogTool.showToash(LoginActivity.this, "登录成功！", 3000);
				Intent intent = new Intent();
				intent.putExtra("i", 0);
				intent.setAction("android.intent.action.answer");
				sendBroadcast(intent);
				LoginActivity.this.finish();
				alertDialog.dismiss();
				break;
			case 0:
				loginCount = 0;
				DialogTool.showToash(LoginActivity.this, "用户名或密码错误", 3000);
				alertDialog.dismiss();
				break;
			case -1:
				// With every attempt failing, loginCount goes 0 to 1, then 1 to 2, and the third
				// failure shows the toast, so one click makes three attempts at most.
				if (loginCount == 2) {
					DialogTool.showToash(LoginActivity.this, "网络错误请检查网络",
							3000);
					loginCount = 0;
				} else {
					tryToLogin();
					loginCount++;
				}
				alertDialog.dismiss();
				break;
			case -2:
				loginCount = 0;
				DialogTool.showToash(LoginActivity.this, "App内部发成错误", 3000);
				alertDialog.dismiss();
				break;
			default:
				break;
			}
			super.onPostExecute(result);
		}
	}
}
