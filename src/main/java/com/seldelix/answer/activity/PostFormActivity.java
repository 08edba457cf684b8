/*
 * Base class for the form screens. submit shows a dialog the user cannot cancel and runs post on
 * an AsyncTask; back on the UI thread, the task dismisses the dialog and shows either a network
 * error or the subclass's message. Only the reply "1" calls onSuccess and then finishes the
 * screen.
 */
package com.seldelix.answer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;

import com.seldelix.answer.utils.DialogTool;
import com.seldelix.answer.utils.HttpUtils;

/**
 * @function:表单页：提交时显示等待框，在后台提交，提示服务器的回复，回复"1"（成功）时结束
 */
abstract class PostFormActivity extends Activity {
	HttpUtils httpUtils = new HttpUtils();
	AlertDialog alertDialog;

	/** 在后台提交，返回服务器的回复 */
	abstract String post() throws Exception;

	/** 服务器回复reply时的提示 */
	abstract String message(String reply);

	/** 成功后、结束前 */
	void onSuccess() {
	}

	void submit() {
		alertDialog = DialogTool.createLoginDialog(this);
		alertDialog.setCancelable(false);
		alertDialog.show();
		new PostAsynTask().execute();
	}

	class PostAsynTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				return post();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			alertDialog.dismiss();
			DialogTool.showToash(PostFormActivity.this, result == null ? "网络错误请检查网络" : message(result), 3000);
			if ("1".equals(result)) {
				onSuccess();
				finish();
			}
		}
	}
}
