/*
 * Lets a user who is not logged in ask a question. It reads five text fields and a three-level
 * category choice, and refuses to continue if any text field is empty. It then hands off to the
 * shared submit flow, which calls post on a background thread and shows message for the server's
 * reply.
 */
package com.seldelix.answer.activity;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.seldelix.answer.utils.ConfigUrl;
import com.seldelix.answer.utils.DialogTool;

/**
 * @function:匿名提问（未登录）
 */
public class AnonymityActivity extends PostFormActivity implements View.OnClickListener {
	private EditText nimin_editText1, nimin_content, email, add_dreward, add_date;
	ClassifySpinners classify;
	String IMIE;
	String titleStr, contentStr, pric, time, emailStr;
	String[] ids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sxb_anonymity);
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is sent with every anonymous question.
		IMIE = tm.getDeviceId();

		nimin_editText1 = (EditText) findViewById(R.id.nimin_editText1);
		nimin_content = (EditText) findViewById(R.id.nimin_content);
		email = (EditText) findViewById(R.id.email);
		add_dreward = (EditText) findViewById(R.id.add_dreward);
		add_date = (EditText) findViewById(R.id.add_date);
		findViewById(R.id.other_text_denglu).setOnClickListener(this);

		classify = new ClassifySpinners(this);
	}

	@Override
	public void onClick(View v) {
		titleStr = nimin_editText1.getText().toString();
		contentStr = nimin_content.getText().toString();
		emailStr = email.getText().toString();
		pric = add_dreward.getText().toString();
		time = add_date.getText().toString();
		if ("".equals(titleStr) || "".equals(contentStr) || "".equals(pric) || "".equals(time)
				|| "".equals(emailStr)) {
			DialogTool.showToash(this, "标题、内容、悬赏、时间和邮箱不能为空", 2000);
		} else {
			// Category ids are read only after validation passes, and ids[2] is "0" when the
			// chosen second level has no third level.
			ids = classify.selected();
			submit();
		}
	}

	@Override
	String post() throws Exception {
		// 匿名用户名为 anonymity
		return httpUtils.querynimn("anonymity", IMIE, titleStr, ids[0], ids[1], ids[2], contentStr, pric, time, emailStr, ConfigUrl.anonymityAskUrl);
	}

	@Override
	String message(String reply) {
		// Only a reply of exactly "1" counts as success, and any other reply, including an unknown
		// code, shows the failure text.
		return reply.equals("1") ? "提问成功" : "提问失败";
	}
}
