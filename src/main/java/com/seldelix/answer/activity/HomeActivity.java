/*
 * Home screen whose buttons lead to search, profile, login and asking a question; where they go
 * depends on whether credentials are stored. Login state is read from the SxbAnswer
 * SharedPreferences keys UserName and Key in initview, again in onResume, and again before each
 * ask entry, so a login made in another screen is picked up on return. A user counts as logged out
 * only when both values are null. The MobileProbe analytics calls are paired in onResume and
 * onPause.
 */
package com.seldelix.answer.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.seldelix.answer.utils.ImageUtil;
import com.seldelix.answer.utils.PubCon;
import com.seldelix.answer.utils.SharePreferenceUtil;

public class HomeActivity extends Activity implements View.OnClickListener {

	private RelativeLayout layout_input_frame;
	private LinearLayout imageview_home_photo;
	private LinearLayout imageview_home_micro;
	private ImageView imageview_search;
	private ImageView imageview_profile;
	private Button button_login;
	public static final int TO_SELECT_PHOTO = 3;
	private String username;
	private String pwd;
	private SharePreferenceUtil spu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		initview();
		
		// When logged in, the profile image is decoded from a file named after the username under
		// the user data download path.
		if (username == null && pwd == null) {
			imageview_profile.setVisibility(View.GONE);
		} else {
			Bitmap bit = ImageUtil.getBitimg(PubCon
					.getUserDataDownloadPath() + username);
			imageview_profile.setImageBitmap(bit);
		}
		layout_input_frame.setOnClickListener(this);
		imageview_home_photo.setOnClickListener(this);
		imageview_home_micro.setOnClickListener(this);
		imageview_search.setOnClickListener(this);
		imageview_profile.setOnClickListener(this);
		button_login.setOnClickListener(this);
	}

	/**
	 * 初始化页面
	 */
	private void initview() {
		spu = new SharePreferenceUtil(this,"SxbAnswer");
		username = spu.loadStringSharedPreference("UserName");
		pwd = spu.loadStringSharedPreference("Key");
		layout_input_frame = (RelativeLayout) findViewById(R.id.layout_input_frame);
		imageview_home_photo = (LinearLayout) findViewById(R.id.imageview_home_photo);
		imageview_home_micro = (LinearLayout) findViewById(R.id.imageview_home_micro);
		imageview_search = (ImageView) findViewById(R.id.imageview_search);
		button_login = (Button)findViewById(R.id.button_login);
		imageview_profile = (ImageView) findViewById(R.id.imageview_profile);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 搜索答案
		case R.id.imageview_search:
			Intent intent = new Intent(this, SearchAnswerActivity.class);
			startActivity(intent);
			break;
		// 设置界面
		case R.id.imageview_profile:
			Intent intent2 = new Intent(this, MyAppActivity.class);
			startActivity(intent2);
			break;
		case R.id.button_login:
			// 如果没有账号和密码
			if (username == null && pwd == null) {
				Intent intent3 = new Intent(this, LoginActivity.class);
				startActivity(intent3);
			} else {
				// With stored credentials the login button just hides itself instead of opening a
				// screen.
				button_login.setVisibility(View.GONE);
			}
			break;

		case R.id.layout_input_frame:
			// Credentials are re-read here because preferences may have changed since onCreate.
			// Anonymous users go to AnonymityActivity and others go to MyWantPuizActivity, and the
			// two cases below repeat this.
			username = spu.loadStringSharedPreference("UserName");
			pwd = spu.loadStringSharedPreference("Key");
			// 如果没有账号和密码
			if (username == null && pwd == null) {
				Intent intent3 = new Intent(this, AnonymityActivity.class);
				startActivity(intent3);
			} else {
				Intent intent3 = new Intent(this, MyWantPuizActivity.class);
				startActivity(intent3);
			}
			break;
		case R.id.imageview_home_photo:
			username = spu.loadStringSharedPreference("UserName");
			pwd = spu.loadStringSharedPreference("Key");
			// 如果没有账号和密码
			if (username == null && pwd == null) {
				Intent intent3 = new Intent(this, AnonymityActivity.class);
				startActivity(intent3);
			} else {
				Intent intent3 = new Intent(this, MyWantPuizActivity.class);
				startActivity(intent3);
			}
			break;
		case R.id.imageview_home_micro:
			username = spu.loadStringSharedPreference("UserName");
			pwd = spu.loadStringSharedPreference("Key");
			// 如果没有账号和密码
			if (username == null && pwd == null) {
				Intent intent3 = new Intent(this, AnonymityActivity.class);
				startActivity(intent3);
			} else {
				Intent intent3 = new Intent(this, MyWantPuizActivity.class);
				startActivity(intent3);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		MobileProbe.onResume(this, null); 
		username = spu.loadStringSharedPreference("UserName");
		pwd = spu.loadStringSharedPreference("Key");
		// When logged out, the login button is shown again and the profile image is hidden. When
		// logged in, only the image bitmap is reloaded, and visibility stays as set earlier.
		if (username == null && pwd == null) {
			button_login.setVisibility(View.VISIBLE);
			imageview_profile.setVisibility(View.GONE);
		} else {
			Bitmap bit = ImageUtil.getBitimg(PubCon
					.getUserDataDownloadPath() + username);
			imageview_profile.setImageBitmap(bit);
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		MobileProbe.onPause(this, null);
	}
	

}
