/*
 * Hosts five child activities as swipeable pages in a ViewPager and checks online for a newer
 * build of the app. onCreate builds the page views, warns when no network is available, and starts
 * myRunners, which waits 1.5 s and messages handler; on Wi-Fi the handler runs CheckUpdate, which
 * fetches and parses update JSON and offers Download when the remote version is higher. Download
 * hands the expected APK path to InstalService and queues the APK with the system DownloadManager.
 * The field pos, written by the pager adapter, drives what the back key does in dispatchKeyEvent.
 */
package com.seldelix.answer.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.seldelix.answer.entity.User;
import com.seldelix.answer.model.UpdateInfo;
import com.seldelix.answer.net.HttpDownloaderUtil;
import com.seldelix.answer.net.HttpUtil;
import com.seldelix.answer.service.InstalService;
import com.seldelix.answer.utils.MySqLiteHelp;
import com.seldelix.answer.utils.PubCon;
import com.seldelix.answer.utils.SharePreferenceUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity3 extends ActivityGroup implements View.OnClickListener{

	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	/**
	 * Static so the handler and getVersion can reach the activity; it is assigned in onCreate
	 * before the delayed update check runs.
	 */
	public static Context context;
	/**
	 * Time of the last back press that showed the exit toast, used for the two-second double-press
	 * exit.
	 */
	private long exitTime = 0;
	private DownloadManager Downmanager;
	
	String appUrl;
	String appName;
	private UpdateInfo updinfo;
	private int pos;
	SharePreferenceUtil spu;
	User u;
	private HttpUtil httpU;
	/**
	 * Runs on the handler's thread (the main thread), so it can show the dialog and toast
	 * directly.
	 */
	private boolean status=true;
	private String username,pwd;

	@Override
	public void onClick(View v) {
	
	}
	void CheckUpdate() throws JSONException,
			NumberFormatException, PackageManager.NameNotFoundException {

		httpU = new HttpUtil();
		String apkInfo = "http://app-update.example/android/Update.htm";
		String upInfo = httpU.getHtml(apkInfo, "utf-8");
		System.out.println(upInfo);
		// Only a reply that starts with a byte-order mark is parsed; the mark is stripped first,
		// and any other reply, including null, ends with the toast instead.
		if (upInfo != null && upInfo.startsWith("\ufeff")) {
			upInfo = upInfo.substring(1);
			updinfo = new UpdateInfo();
			JSONTokener jsonParser = new JSONTokener(upInfo);
			// The cast assumes the body's top-level value is a JSON object; a missing key makes a
			// getter throw JSONException, which the handler catches.
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			updinfo.setUpdateCOntext(jsonObj.getString("UpdateContext"));
			updinfo.setState(jsonObj.getInt("State"));
			updinfo.setTitle(jsonObj.getString("Title"));
			updinfo.setDownLoadURL(jsonObj.getString("DownLoadURL"));
			updinfo.setVersionId(jsonObj.getDouble("VersionId"));
		}else {
			Toast.makeText(getApplicationContext(), "本软件需要网络支持请打开网络连接", Toast.LENGTH_LONG).show();
			return;
		}
		// The file name embeds the remote version, so the APK from each version gets its own name.
		appName = "sxbFindAnswer" + updinfo.getVersionId()+".apk";
		appUrl = "/sdcard/Android/data/com.seldelix.answer.activity/files/"+appName;
		// versionName must parse as a number: for example, an installed "1.2" against a remote 1.3
		// shows the dialog, while a name like "1.2.1" throws NumberFormatException.
		double version = Double.valueOf(getVersion());
		if (version < updinfo.getVersionId() ) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setIcon(R.drawable.dialog_sxblog);
			dialog.setTitle("升级提醒");
			dialog.setMessage(updinfo.getUpdateCOntext());
			// Not cancelable, so the user must pick one of the two buttons.
			dialog.setCancelable(false);
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					Download();
				}
			});
			dialog.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Reads the installed versionName through the static context field, so context must already be
	 * assigned.
	 */
	private String getVersion() throws PackageManager.NameNotFoundException {

		PackageManager packageManager = getPackageManager();
		PackageInfo pi = packageManager.getPackageInfo(context.getPackageName(), 0);
		return pi.versionName;
	}

	public void Download() {
		System.out.println(" 下载安装包的方法");
		// Passes appUrl, the path built in CheckUpdate, to InstalService under the "appadd" extra.
		Intent starintent = new Intent(MainActivity3.this, InstalService.class);
		starintent.putExtra("appadd", appUrl);
		Log.v("appUrl", appUrl);
		startService(starintent);
		
		DownloadManager.Request down = new DownloadManager.Request(Uri.parse(updinfo.getDownLoadURL()));
		down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
				DownloadManager.Request.NETWORK_MOBILE);
		down.setVisibleInDownloadsUi(true);
		// Saves to the app's external files directory under appName; a null type means the
		// directory's root.
		down.setDestinationInExternalFilesDir(
				MainActivity3.this, null,appName);
		// Downmanager is assigned in onCreate, which runs before the delayed update check can
		// reach this point.
		Downmanager.enqueue(down);
	}
	
	/**
	 * Prepares the database, then starts each child activity through the LocalActivityManager and
	 * keeps its decor view as a pager page.
	 */
	void InItView(){
		
		MySqLiteHelp.PreDataBase(this);
		
		
		pageViews = new ArrayList<View>();
		Intent intent1 = new Intent(this, ClassifyActivity.class);
		View view01 = getLocalActivityManager().startActivity("activity01",intent1).getDecorView();
		
		
		Intent intent2 = new Intent(this, IndexActivity.class);
		View view02 = getLocalActivityManager().startActivity("activity02",intent2).getDecorView();

		Intent intent3 = new Intent(this, HomeActivity.class);
		View view03 = getLocalActivityManager().startActivity("activity05",intent3).getDecorView();
		
		Intent intent4 = new Intent(this, MyAppActivity.class);
		View view04 = getLocalActivityManager().startActivity("activity03",intent4).getDecorView();
		
		Intent intent5 = new Intent(this, ExchangActivity.class);
		View view05 = getLocalActivityManager().startActivity("activity04",intent5).getDecorView();
		
		
		// Add order sets the page index (0 Classify, 1 Index, 2 Home, 3 MyApp, 4 Exchang); the
		// string ids are only keys for the manager.
		pageViews.add(view01);
		pageViews.add(view02);
		pageViews.add(view03);
		pageViews.add(view04);
		pageViews.add(view05);
		
	}
   
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main3);
		viewPager = (ViewPager) findViewById(R.id.home_index_vPager);
		// Pages must exist before the adapter is set, because getCount reads pageViews.
		InItView();
		checkNetworkState();
		
		Downmanager=(DownloadManager)
				getSystemService(DOWNLOAD_SERVICE);
			    // The handler was created on the main thread, so CheckUpdate and its dialog run
			    // there after the 1.5 s delay.
			    new Thread(new myRunners()).start();
		context = this;

		viewPager.setAdapter(new myPagerView());
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Hides the shared image on any touch; returning false lets the pager still
				// process the swipe.
				PubCon.leftrightImg.setVisibility(View.GONE);
				return false;
		
			}
		});
		
		viewPager.setCurrentItem(0);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isExit = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			Log.e("pos", pos + "");

			// From page 2 the back key returns to page 0 and resets pos.
			if (pos == 2) {
				viewPager.setCurrentItem(0);
				pos = 0;
			} else if (pos == 1 || pos == 0) {

				// Two presses less than 2000 ms apart exit: a press at t shows the toast, a second
				// at t+1500 finishes and kills the process, but one at t+2500 only shows the toast
				// again.
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(getApplicationContext(), "再按一次退出程序",
							Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					finish();
					System.exit(0);
				}

			} else {
				// From any other page the back key only returns to page 0.
				viewPager.setCurrentItem(0);
			}
			isExit = true;
		} else {
			isExit = super.dispatchKeyEvent(event);
		}
		return isExit;
	}
	
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (HttpDownloaderUtil.CheckWifi(MainActivity3.context)) {

				try {
					CheckUpdate();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	};

	class myRunners implements Runnable {

		@Override
		public void run() {
			try {
				Thread.currentThread().sleep(1500);
				handler.sendEmptyMessage(0);
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Serves the prebuilt views in pageViews; each view is its own page key, so isViewFromObject
	 * compares by identity.
	 */
	class myPagerView extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			// pos records the position of the page most recently created, which the pager may do
			// ahead of the visible page.
			pos = position;
			return pageViews.get(position);
		}
	}
	
	private ConnectivityManager manager;
	/**
	 * Returns true only when there is an active network that reports itself available; otherwise
	 * it also shows the settings dialog.
	 */
	private boolean checkNetworkState(){
		manager=(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		boolean flag = false;
		if(manager.getActiveNetworkInfo()!=null){
			flag = manager.getActiveNetworkInfo().isAvailable();
		}

		if(!flag){
			setNetwork();
		}
		return flag;
	}
	
	private void setNetwork(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("网络提示信息");
		builder.setMessage("网络不可用，如果继续，请先设置网络！");
		builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = null;
				// Above API 10 it opens the Wi-Fi settings screen; older releases open the
				// wireless settings component by explicit name.
				if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){
					intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				}else{
					intent = new Intent();
					ComponentName componentName = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");  
		            intent.setComponent(componentName);  
		            intent.setAction("android.intent.action.VIEW"); 
				}
				startActivity(intent);
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();
}
}
