package com.seldelix.answer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.seldelix.answer.utils.ConfigUrl;
import com.seldelix.answer.utils.DialogTool;
import com.seldelix.answer.utils.HttpUtils;
import com.seldelix.answer.utils.SharePreferenceUtil;

/**
 * @function:我要提问（已登录）
 */
public class MyWantPuizActivity extends Activity implements View.OnClickListener {
	private EditText title, content, add_dreward, add_date;
	private Button text_denglu;
	ClassifySpinners classify;
	HttpUtils httpUtils;
	SharePreferenceUtil spu;
	AlertDialog alertDialog;
	String IMIE, userName, key;
	String titleStr, contentStr, cid, scid, tcid, pric, time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sxb_layout_askactivity);
		httpUtils = new HttpUtils();
		spu = new SharePreferenceUtil(this, "SxbAnswer");
		userName = spu.loadStringSharedPreference("UserName");
		key = spu.loadStringSharedPreference("Key");
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		IMIE = tm.getDeviceId();

		title = (EditText) findViewById(R.id.title);
		content = (EditText) findViewById(R.id.content);
		add_dreward = (EditText) findViewById(R.id.add_dreward);
		add_date = (EditText) findViewById(R.id.add_date);
		text_denglu = (Button) findViewById(R.id.text_denglu);
		text_denglu.setOnClickListener(this);

		classify = new ClassifySpinners(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_denglu:// 提交
			titleStr = title.getText().toString();
			contentStr = content.getText().toString();
			pric = add_dreward.getText().toString();
			time = add_date.getText().toString();
			if ("".equals(titleStr) || "".equals(contentStr) || "".equals(pric) || "".equals(time)) {
				DialogTool.showToash(this, "标题、内容、悬赏和时间不能为空", 2000);
			} else {
				String[] ids = classify.selected();
				cid = ids[0];
				scid = ids[1];
				tcid = ids[2];
				alertDialog = DialogTool.createLoginDialog(this);
				alertDialog.setCancelable(false);
				alertDialog.show();
				new AskAsynTask().execute();
			}
			break;
		default:
			break;
		}
	}

	class AskAsynTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				return httpUtils.query(userName, IMIE, titleStr, cid, scid, tcid, contentStr, pric, time, key, ConfigUrl.askUrl);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			alertDialog.dismiss();
			if (result == null) {
				DialogTool.showToash(MyWantPuizActivity.this, "网络错误请检查网络", 3000);
			} else if (result.equals("1")) {
				DialogTool.showToash(MyWantPuizActivity.this, "提问成功", 3000);
				MyWantPuizActivity.this.finish();
			} else if (result.equals("-2")) {
				DialogTool.showToash(MyWantPuizActivity.this, "用户名不存在或用户名密码错误", 3000);
			} else {
				DialogTool.showToash(MyWantPuizActivity.this, "提问失败", 3000);
			}
		}
	}
}
