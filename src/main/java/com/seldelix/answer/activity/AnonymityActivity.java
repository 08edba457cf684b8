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

/**
 * @function:匿名提问（未登录）
 */
public class AnonymityActivity extends Activity implements View.OnClickListener {
	private EditText nimin_editText1, nimin_content, email, add_dreward, add_date;
	private Button other_text_denglu;
	ClassifySpinners classify;
	HttpUtils httpUtils;
	AlertDialog alertDialog;
	String IMIE;
	String titleStr, contentStr, cid, scid, tcid, pric, time, emailStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sxb_anonymity);
		httpUtils = new HttpUtils();
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		IMIE = tm.getDeviceId();

		nimin_editText1 = (EditText) findViewById(R.id.nimin_editText1);
		nimin_content = (EditText) findViewById(R.id.nimin_content);
		email = (EditText) findViewById(R.id.email);
		add_dreward = (EditText) findViewById(R.id.add_dreward);
		add_date = (EditText) findViewById(R.id.add_date);
		other_text_denglu = (Button) findViewById(R.id.other_text_denglu);
		other_text_denglu.setOnClickListener(this);

		classify = new ClassifySpinners(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.other_text_denglu:// 提交
			titleStr = nimin_editText1.getText().toString();
			contentStr = nimin_content.getText().toString();
			emailStr = email.getText().toString();
			pric = add_dreward.getText().toString();
			time = add_date.getText().toString();
			if ("".equals(titleStr) || "".equals(contentStr) || "".equals(pric) || "".equals(time)
					|| "".equals(emailStr)) {
				DialogTool.showToash(this, "标题、内容、悬赏、时间和邮箱不能为空", 2000);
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
				// 匿名用户名为 anonymity
				return httpUtils.querynimn("anonymity", IMIE, titleStr, cid, scid, tcid, contentStr, pric, time, emailStr, ConfigUrl.anonymityAskUrl);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			alertDialog.dismiss();
			if (result == null) {
				DialogTool.showToash(AnonymityActivity.this, "网络错误请检查网络", 3000);
			} else if (result.equals("1")) {
				DialogTool.showToash(AnonymityActivity.this, "提问成功", 3000);
				AnonymityActivity.this.finish();
			} else {
				DialogTool.showToash(AnonymityActivity.this, "提问失败", 3000);
			}
		}
	}
}
