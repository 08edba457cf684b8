/*
 * Adds a supplement to an existing question. The text is posted with type "0" under the stored
 * user name, and a "1" reply triggers a refresh broadcast before the form closes.
 */
package com.seldelix.answer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.seldelix.answer.utils.ConfigUrl;
import com.seldelix.answer.utils.DialogTool;
import com.seldelix.answer.utils.SharePreferenceUtil;

/**
 * @function:问题补充
 */
public class AssueInfoActivity extends PostFormActivity implements View.OnClickListener {
	private EditText buchong_answer_content;
	// 问题ID
	String id;
	String userName, contentStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sxb_layout_buchongactivity);
		id = getIntent().getStringExtra("id");
		userName = new SharePreferenceUtil(this, "SxbAnswer").loadStringSharedPreference("UserName");

		buchong_answer_content = (EditText) findViewById(R.id.buchong_answer_content);
		findViewById(R.id.text_denglu).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		contentStr = buchong_answer_content.getText().toString();
		if ("".equals(contentStr)) {
			DialogTool.showToash(this, "补充内容不能为空", 2000);
		} else {
			submit();
		}
	}

	/**
	 * The user name is passed as a parameter and is also appended to the end of the URL.
	 */
	@Override
	String post() throws Exception {
		// type 0：补充问题
		return httpUtils.getReplenishUploading(userName, id, "0", contentStr, ConfigUrl.buchongAssueUrl + userName);
	}

	@Override
	String message(String reply) {
		// Same reply codes as answering: "1" means success, "-1" means the question is missing,
		// and anything else is a failure.
		return reply.equals("1") ? "补充成功" : reply.equals("-1") ? "问题不存在" : "补充失败";
	}

	@Override
	void onSuccess() {
		// 通知问题页面刷新
		Intent intent = new Intent();
		// Uses the same action and extra value as the answer form's success broadcast.
		intent.putExtra("i", 2);
		intent.setAction("com.seldelix.answer");
		sendBroadcast(intent);
	}
}
