/*
 * Posts an answer to the question whose id arrives in the intent extra "id", sending the device id
 * and the stored user name with it. On a "1" reply it broadcasts a refresh before the base class
 * closes the screen.
 */
package com.seldelix.answer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.seldelix.answer.utils.ConfigUrl;
import com.seldelix.answer.utils.DialogTool;
import com.seldelix.answer.utils.SharePreferenceUtil;

/**
 * @function:回答问题
 */
public class AnswerQuestionAddActivity extends PostFormActivity implements View.OnClickListener {
	private EditText answer_content;
	// 问题ID
	String id;
	String IMIE, userName, contentStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sxb_layout_answeractivity);
		id = getIntent().getStringExtra("id");
		userName = new SharePreferenceUtil(this, "SxbAnswer").loadStringSharedPreference("UserName");
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		IMIE = tm.getDeviceId();

		answer_content = (EditText) findViewById(R.id.answer_content);
		findViewById(R.id.text_denglu).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		contentStr = answer_content.getText().toString();
		if ("".equals(contentStr)) {
			DialogTool.showToash(this, "回答内容不能为空", 2000);
		} else {
			submit();
		}
	}

	@Override
	String post() throws Exception {
		return httpUtils.getUploading(id, IMIE, userName, contentStr, ConfigUrl.answerAddUrl);
	}

	@Override
	String message(String reply) {
		// Reply "-1" means the question no longer exists, and anything other than "1" or "-1"
		// shows the generic failure.
		return reply.equals("1") ? "回答成功" : reply.equals("-1") ? "问题不存在" : "回答失败";
	}

	@Override
	void onSuccess() {
		// 通知问题页面刷新回答
		Intent intent = new Intent();
		// The base class calls this after success and before finish, so the broadcast goes out
		// while this activity is still alive.
		intent.putExtra("i", 2);
		intent.setAction("com.seldelix.answer");
		sendBroadcast(intent);
	}
}
