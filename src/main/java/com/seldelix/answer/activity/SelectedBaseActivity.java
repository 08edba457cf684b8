/*
 * Asks the server to accept an answer on behalf of the user whose name is saved under "UserName"
 * in the "SxbAnswer" preferences. The answer's id comes from the intent extra "id". The confirm
 * button starts AnswerAsynTask through tryToAccept. The task builds the URL from
 * ConfigUrl.selectBaseUrl, fetches the reply with HttpUtil and maps it to a status code, and
 * onPostExecute shows one toast per code. The back button only closes the screen.
 */
package com.seldelix.answer.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.seldelix.answer.net.HttpUtil;
import com.seldelix.answer.utils.ConfigUrl;
import com.seldelix.answer.utils.SharePreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SelectedBaseActivity extends Activity{
	HttpUtil httpTool;
	private SharePreferenceUtil spu;
	private String username;
	private String userName;
	private Button yesbase;
	private Button baseback;
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selebase);
		httpTool=new HttpUtil();
		Bundle bundle = getIntent().getExtras();
		spu=new SharePreferenceUtil(this,"SxbAnswer");
		userName=spu.loadStringSharedPreference("UserName");
		// The extras must carry "id" as a String; it is appended to the URL without encoding.
		id = bundle.getString("id");
		yesbase = (Button) findViewById(R.id.yesbase);
		baseback = (Button) findViewById(R.id.backbase);
		yesbase.setOnClickListener(new View.OnClickListener (){
			@Override
			public void onClick(View v) {
				tryToAccept();
				
			}
			
		});
		baseback.setOnClickListener(new View.OnClickListener(){ 
			@Override
			public void onClick(View v) {
				SelectedBaseActivity.this.finish();
			}
			
		});
	}
	
	/**
	 * The reply is compared as exact text, so "1" followed by a newline or a space falls through
	 * to -5.
	 */
	class AnswerAsynTask extends	AsyncTask<Void, Void, Integer> {
		protected Integer doInBackground(Void... params) {
			// The username is URL-encoded, so spaces, & and non-ASCII characters reach the server as
			// typed; a missing one is sent as "null".
			String url = ConfigUrl.selectBaseUrl
					+ getStr(String.valueOf(userName))+"&ansid="+id;

			System.out.println("收索url:" + url);
			// 发起http请求
			String json = httpTool.getHtml(url, "utf-8");
			System.out.println("收索json:" + json);
			// A null response (network failure) is shown as an unexpected error.
			if (json == null)
			{
				return -5;
			} else if (json.equals("0"))// 采纳失败
			{
				return 0;
			} else if (json.equals("1"))// 成功
			{
				return 1;
			} else if (json.equals("-1"))// 回答不存在
			{
				return -1;
			} else if (json.equals("-2"))// 问题不存在
			{
				return -2;
			} else if (json.equals("-3"))// 问题状态已改变
			{
				return -3;
			} else if (json.equals("-4"))// 无采纳权限
			{
				return -4;
			} else if (json.equals("-5"))// 异常错误
			{
				return -5;
			}

			// Any reply not in the listed codes is an unexpected error, never success.
			return -5;
		}

		protected void onPostExecute(Integer result) {
			// Each value doInBackground can return (1, 0 and -1 to -5) has its own toast, so the
			// default branch is not reached.
			int resCode = result;
			switch (resCode) {
			case 0:
				Toast.makeText(SelectedBaseActivity.this, "采纳失败!",
						2000).show();
				break;
			case 1:
				Toast.makeText(SelectedBaseActivity.this, "采纳成功!",
						2000).show();
				break;
			case -1:
				Toast.makeText(SelectedBaseActivity.this, "回答不存在!",
						2000).show();
				break;
			case -2:
				Toast.makeText(SelectedBaseActivity.this, "问题不存在!", 2000)
						.show();
				break;
			case -3:
				Toast.makeText(SelectedBaseActivity.this, "问题状态已改变，不能进行采纳!",
						2000).show();
				break;
			case -4:
				Toast.makeText(SelectedBaseActivity.this, "无采纳权限!", 2000)
						.show();
				break;
			case -5:
				Toast.makeText(SelectedBaseActivity.this, "异常错误!", 2000)
						.show();
				break;
			default:
				break;
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Sends one request per tap; the screen stays open after any outcome.
	 */
	public void tryToAccept() {
		new AnswerAsynTask().execute();

	}
	
	/**
	 * Uses UTF-8 form encoding, so "a b" becomes "a+b". Returns null if the charset is refused.
	 */
	public String getStr(String text)
	{
		String value = null;
		try {
			value=URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	
}
