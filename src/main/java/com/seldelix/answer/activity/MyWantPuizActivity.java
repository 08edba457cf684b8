/*
 * Lets a logged-in user ask a question. The stored user name and key, plus the device id, go with
 * the title, content, reward, time and three category ids. Validation and the shared submit flow
 * follow the anonymous form, without the email field.
 */
package com.seldelix.answer.activity;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.seldelix.answer.utils.ConfigUrl;
import com.seldelix.answer.utils.DialogTool;
import com.seldelix.answer.utils.SharePreferenceUtil;

/**
 * @function:我要提问（已登录）
 */
public class MyWantPuizActivity extends PostFormActivity implements View.OnClickListener {
	private EditText title, content, add_dreward, add_date;
	ClassifySpinners classify;
	String IMIE, userName, key;
	String titleStr, contentStr, pric, time;
	String[] ids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sxb_layout_askactivity);
		SharePreferenceUtil spu = new SharePreferenceUtil(this, "SxbAnswer");
		userName = spu.loadStringSharedPreference("UserName");
		// The stored key travels with every question, and a "-2" reply reports a bad name or
		// password.
		key = spu.loadStringSharedPreference("Key");
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		IMIE = tm.getDeviceId();

		title = (EditText) findViewById(R.id.title);
		content = (EditText) findViewById(R.id.content);
		add_dreward = (EditText) findViewById(R.id.add_dreward);
		add_date = (EditText) findViewById(R.id.add_date);
		findViewById(R.id.text_denglu).setOnClickListener(this);

		classify = new ClassifySpinners(this);
	}

	@Override
	public void onClick(View v) {
		titleStr = title.getText().toString();
		contentStr = content.getText().toString();
		pric = add_dreward.getText().toString();
		time = add_date.getText().toString();
		// Only empty text is rejected; reward and time are sent as typed, with no numeric check.
		if ("".equals(titleStr) || "".equals(contentStr) || "".equals(pric) || "".equals(time)) {
			DialogTool.showToash(this, "标题、内容、悬赏和时间不能为空", 2000);
		} else {
			// Read at click time, so the ids reflect the spinners as they stand when the user
			// submits.
			ids = classify.selected();
			submit();
		}
	}

	@Override
	String post() throws Exception {
		// ids holds {cid, scid, tcid} from selected, and tcid is "0" when there is no third level.
		return httpUtils.query(userName, IMIE, titleStr, ids[0], ids[1], ids[2], contentStr, pric, time, key, ConfigUrl.askUrl);
	}

	@Override
	String message(String reply) {
		return reply.equals("1") ? "提问成功" : reply.equals("-2") ? "用户名不存在或用户名密码错误" : "提问失败";
	}
}
