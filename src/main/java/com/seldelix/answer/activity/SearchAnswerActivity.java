/*
 * Lets the user type a search key, tap the title-bar button, and see the matching questions in a
 * list. Tapping a row opens OtherQuestinContentActivity with that question's id. onClick hides the
 * keyboard and shows a non-cancelable dialog, then starts SearchAsynTask through tryToSearch when
 * the key is not empty. The task URL-encodes the key with getStr, fetches JSON through HttpUtil,
 * fills the shared search list and returns a status code. onPostExecute turns that code into a
 * toast or a new adapter, and in each listed case it dismisses the dialog and clears the box.
 */
package com.seldelix.answer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.seldelix.answer.adapter.SearchAapter;
import com.seldelix.answer.entity.Search;
import com.seldelix.answer.net.HttpUtil;
import com.seldelix.answer.utils.DialogTool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 搜索答案的类
 * */
public class SearchAnswerActivity extends Activity implements View.OnClickListener {
/**
 * Its adapter is replaced by a fresh SearchAapter after each search that finds rows.
 */
ListView search_listview;
/**
 * Rebuilt as a new list by each background parse, and handed to the adapter only when the parse
 * yields rows.
 */
List<Search> search;
public SearchAapter searchAdapter;
EditText search_editer;
ImageButton search_btn;
HttpUtil httpTool;
/**
 * Created on each button tap. It is dismissed at once for an empty key, or otherwise in
 * onPostExecute.
 */
AlertDialog alertDialog;
Context mContext;
ProgressBar search_progress;
LinearLayout search_layout;
private FrameLayout search_all;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		mContext=this;
		search_editer=(EditText)findViewById(R.id.search_key);
		search_btn=(ImageButton)findViewById(R.id.title_btn_right);
		search_listview=(ListView)findViewById(R.id.search_listview);
		search_layout=(LinearLayout)findViewById(R.id.search_layout);
		httpTool=new HttpUtil();

		search_btn.setOnClickListener(this);
		// The row is read from the adapter shown, not from search, which a later search replaces.
		search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent=new Intent();
				intent.setClass(SearchAnswerActivity.this,OtherQuestinContentActivity.class);
				intent.putExtra("id", String.valueOf(((Search) parent.getItemAtPosition(position)).getId()));
				startActivity(intent);
				
			}
			
		});
		// Touching the layout moves focus from the search box onto the layout and hides the
		// keyboard. Returning false leaves the touch unconsumed, so other handlers still receive
		// it.
		search_layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				search_layout.setFocusable(true);    
				search_layout.setFocusableInTouchMode(true);
				search_layout.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(
			            Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(search_editer.getWindowToken(), 0);
				return false;
			}
		});
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_right:
			search_btn.setFocusable(true);    
			search_btn.setFocusableInTouchMode(true);
			search_btn.requestFocus();
			InputMethodManager imm = (InputMethodManager)getSystemService(
		            Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(search_editer.getWindowToken(), 0);
		    // The dialog is shown before the empty check, so an empty key shows it and dismisses
		    // it in the same tap.
		    alertDialog = DialogTool.createLoginDialog(this);
			alertDialog.setCancelable(false);
			alertDialog.show();
			// Only the exact empty string is refused; a key made only of spaces is still sent.
			if(search_editer.getText().toString().equals("")){
				alertDialog.dismiss();
				Toast.makeText(SearchAnswerActivity.this, "请输入你要查找的内容！", 2000).show();
				
			}else
			{
				tryToSearch();
			}
			
			break;

		default:
			break;
		}
		
	}
	/**
	 * The request and the parse run off the UI thread. Views and the adapter change only in
	 * onPostExecute, which runs on the UI thread.
	 */
	class SearchAsynTask extends AsyncTask<Void, Void, Integer> {

		protected Integer doInBackground(Void... params) {

			// 网络异常-1,没找到0,解析错误-2,有该题目的列表2

				String	str=getStr(search_editer.getText().toString());
				// The type=6 and size=10 parameters are fixed. For example, the key "a b" is
				// encoded by getStr to "a+b", so the URL ends in "key=a+b".
				String url = "http://s.search.example/xglist2.aspx?type=6&size=10&key="+""+str;					
			System.out.println("收索url:"+url);
			String json = httpTool.getHtml(url, "utf-8");
			System.out.println("收索json:"+json);
			// A null from getHtml is treated as a network failure.
			if (json==null) {
				return -1;
			}else if(json.equals("0")){
				return 0;
			}else {
				JSONTokener jsonParser=new JSONTokener(json);
				// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
				JSONArray jar;
				try {
					// A fresh list is made before parsing, so rows from the previous search are
					// never mixed in.
					search=new ArrayList<Search>();
					// The reply must be a JSON object whose "arr" field is an array of objects,
					// each with an int "id" and a string "title". Any other shape throws and ends
					// as -2.
					JSONObject jsObj = (JSONObject) jsonParser.nextValue();
					jar=jsObj.getJSONArray("arr");
					for(int i=0;i<jar.length();i++){
						Search sc=new Search();
						JSONObject temp =(JSONObject)jar.get(i);
					    sc.setId(temp.getInt("id"));
					    sc.setTitle(temp.getString("title"));
					    // Each row also keeps the typed key, read again from the box at this
					    // point.
					    sc.setBiaoji(search_editer.getText().toString());
					    search.add(sc);	
					   
					}
				} catch (Exception e) {
					e.fillInStackTrace();
					return -2;
					
				}
				// An object with an empty "arr" is reported the same way as the server's "0"
				// reply.
				if (jar.length()==0) {
					return 0;
				}else {
					return 2;				}
			}
		}

		protected void onPostExecute(Integer result) {
			int resCode = result.intValue();
			switch (resCode) {
			case -2://错误
				alertDialog.dismiss();
				Toast.makeText(SearchAnswerActivity.this, "查找错误！", 2000).show();
				search_editer.setText("");
				break;
			case -1://网络
				alertDialog.dismiss();
				Toast.makeText(SearchAnswerActivity.this, "网络不稳定请检查网络！", 2000).show();
				search_editer.setText("");
				break;
			case 0://没数据
				alertDialog.dismiss();
				Toast.makeText(SearchAnswerActivity.this, "没有数据！", 2000).show();
				search_editer.setText("");
				break;
			case 2://成功
				alertDialog.dismiss();
				// Only code 2 replaces the list; on every other code the previous results stay on
				// screen.
				searchAdapter = new SearchAapter(mContext,search);
				search_listview.setAdapter(searchAdapter);
				search_editer.setText("");
				break;
			default:
				break;
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * The loading dialog must already be showing, because every handled result dismisses it.
	 */
	public void tryToSearch() {
		new SearchAsynTask().execute();
		
	}
	/**
	 * Uses UTF-8 form encoding, so spaces become "+". Returns null if the charset is refused.
	 */
	public String getStr(String str)
	{
		String value = null;
		try {
			value=URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return value;
	}
	
}
