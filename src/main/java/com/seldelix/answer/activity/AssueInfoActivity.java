package com.seldelix.answer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.seldelix.answer.utils.ConfigUrl;
import com.seldelix.answer.utils.DialogTool;
import com.seldelix.answer.utils.HttpUtils;
import com.seldelix.answer.utils.SharePreferenceUtil;

/**
 * @function:问题补充
 */
public class AssueInfoActivity extends Activity implements View.OnClickListener {
	private EditText buchong_answer_content;
	private Button text_denglu;
	HttpUtils httpUtils;
	SharePreferenceUtil spu;
	AlertDialog alertDialog;
	// 问题ID
	String id;
	String userName, contentStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sxb_layout_buchongactivity);
		id = getIntent().getStringExtra("id");
		httpUtils = new HttpUtils();
		spu = new SharePreferenceUtil(this, "SxbAnswer");
		userName = spu.loadStringSharedPreference("UserName");

		buchong_answer_content = (EditText) findViewById(R.id.buchong_answer_content);
		text_denglu = (Button) findViewById(R.id.text_denglu);
		text_denglu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_denglu:// 提交
			contentStr = buchong_answer_content.getText().toString();
			if ("".equals(contentStr)) {
				DialogTool.showToash(this, "补充内容不能为空", 2000);
			} else {
				alertDialog = DialogTool.createLoginDialog(this);
				alertDialog.setCancelable(false);
				alertDialog.show();
				new ReplenishAsynTask().execute();
			}
			break;
		default:
			break;
		}
	}

	class ReplenishAsynTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				// type 0：补充问题
				return httpUtils.getReplenishUploading(userName, id, "0", contentStr, ConfigUrl.buchongAssueUrl + userName);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			alertDialog.dismiss();
			if (result == null) {
				DialogTool.showToash(AssueInfoActivity.this, "网络错误请检查网络", 3000);
			} else if (result.equals("1")) {
				DialogTool.showToash(AssueInfoActivity.this, "补充成功", 3000);
				// 通知问题页面刷新
				Intent intent = new Intent();
				intent.putExtra("i", 2);
				intent.setAction("com.seldelix.answer");
				sendBroadcast(intent);
				AssueInfoActivity.this.finish();
			} else if (result.equals("-1")) {
				DialogTool.showToash(AssueInfoActivity.this, "问题不存在", 3000);
			} else {
				DialogTool.showToash(AssueInfoActivity.this, "补充失败", 3000);
			}
		}
	}
}
