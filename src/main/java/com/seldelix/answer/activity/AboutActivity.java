/*
 * Shows the app's version name, lets the user clear cached files and saved login data, and checks
 * a remote JSON description for a newer build. Tapping the update row looks at network state. With
 * no active network it offers to open network settings, on a connected mobile network it asks for
 * confirmation first, and on Wi-Fi it goes straight on. The check runs as a worker thread that
 * sleeps 1.5 s and then posts to a main-thread Handler, which calls CheckUpdate to fetch and parse
 * the update info and compare versions. On confirmation, Download starts InstalService and
 * enqueues the APK with DownloadManager, reading the updinfo, appName and appUrl fields that
 * CheckUpdate sets.
 */
package com.seldelix.answer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldelix.answer.entity.User;
import com.seldelix.answer.model.UpdateInfo;
import com.seldelix.answer.net.HttpUtil;
import com.seldelix.answer.service.InstalService;
import com.seldelix.answer.utils.DialogTool;
import com.seldelix.answer.utils.FileUtils;
import com.seldelix.answer.utils.MySqLiteHelp;
import com.seldelix.answer.utils.SharePreferenceUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AboutActivity extends Activity {
	private TextView t_version;
	/**
	 * Assigned in onCreate and read by getVersion to get the package name.
	 */
	public static Context context;
	private RelativeLayout about_cache;
	private String username;
	private String pwd;
	private HttpUtil httpU;
	private UpdateInfo updinfo;
	/**
	 * Obtained once in onCreate and used by Download to enqueue the APK.
	 */
	private  DownloadManager Downmanager;
	//本地文件名
	String appName;
	//本地文件路径包含文件名
	String appUrl;
       /**
        * Both are created fresh inside the cache-clear confirmation handler.
        */
       User u;
       SharePreferenceUtil spu;
       RelativeLayout check_update_txt;
       private ConnectivityManager manager;
	 /** Called when the activity is first created. */
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.about);
	         Downmanager = (DownloadManager)super.getSystemService(Context.DOWNLOAD_SERVICE);
	        context=this;
	        about_cache=(RelativeLayout)findViewById(R.id.about_cache);
	        t_version=(TextView)findViewById(R.id.about_version);
	        check_update_txt=(RelativeLayout)findViewById(R.id.check_update_txt);
	        PackageManager pm = getPackageManager();
	        PackageInfo pi = null;
	        // The thread policy only logs disk and network access on the main thread, while the VM
	        // policy logs leaked SQLite objects and then kills the process because of
	        // penaltyDeath.
	        StrictMode.setThreadPolicy(
                    new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog()
                    .build());
	        StrictMode.setVmPolicy(
                    new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());
			//检查更新
			check_update_txt.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					ConnectivityManager cm=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo[] networkInfos=cm.getAllNetworkInfo();
					NetworkInfo networkInfo=cm.getActiveNetworkInfo();
					 // The settings prompt is shown when there is no active network, but the loop
					 // below still runs over every network entry.
					 if(networkInfo==null)setNetwork();
			           
	                 // The loop stops at the first connected entry that is mobile or Wi-Fi, so
	                 // which branch runs depends on the order getAllNetworkInfo returns. Connected
	                 // entries of other types are passed over.
	                 for(int i=0;i<networkInfos.length;i++)	
	                 {
	                 if(networkInfos[i].getState()== NetworkInfo.State.CONNECTED){
	                   //判断返回值   0为非wifi 1为wifi
	                	  if(networkInfos[i].getType()== ConnectivityManager.TYPE_MOBILE)
	                      { 
	                	   // Confirm is registered as the negative button and cancel as the
	                	   // positive one, so their on-screen places follow the negative/positive
	                	   // layout rather than the labels.
	                	   new AlertDialog.Builder(AboutActivity.this).setTitle("升级:")//设置对话框标题
                                                .setIcon(R.drawable.dialog_sxblog)
                                             .setMessage("你现在处于非wifi状态会产生数据流量费用，是否继续升级？")//设置显示的内容
                                                 .setNegativeButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮
                                                	 @Override
                                                 public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                                                	 new Thread(new myRunner()).start();
                                                  dialog.cancel();
                                               }

                                             }).setPositiveButton("取消", new DialogInterface.OnClickListener() {//添加返回按钮
                                                      @Override
                                              public void onClick(DialogInterface dialog, int which) {//响应事件
                                                      dialog.cancel();
                                               }

                                         }).create()
                                                            .show();
	                	   break;  
	                      }
	                // 若为wifi，直接检查更新
	                 else if(networkInfos[i].getType()== ConnectivityManager.TYPE_WIFI)
			            {
			                  new Thread(new myRunner()).start();
			    			 
			             break;
			        }
	                 }
	                 }
				}
			});
			//清除缓存
			about_cache.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this);
					builder.setMessage("确定要清除缓存吗?");
					builder.setTitle("温馨提示");
					builder.setIcon(R.drawable.dialog_sxblog);
					builder.setPositiveButton("是",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) { 
									// Clearing needs external storage, so without it only a toast
									// is shown.
									if (!FileUtils.ExistSDCard()) {
								         DialogTool.showToash(AboutActivity.this, "未检测到内存卡!请保证内存卡以插入", 1000);
							}else
							{
								// The directories are deleted only when SxbAnswer exists, so the
								// "my" directory is left alone if SxbAnswer is already gone.
								File f = new File(FileUtils.getSDPATH()+ "SxbAnswer");
								if (f.exists()) {
								try {
							                            FileUtils.deletefiles(FileUtils.getSDPATH()+ "SxbAnswer");
										FileUtils.deletefiles(FileUtils.getSDPATH()+ "my");
										// File.delete returns false for a non-empty directory, and
										// its result is ignored here.
										f.delete();
									    // The success toast comes right after the file deletion,
									    // before the preference reset and the broadcast.
									    DialogTool.showToash(AboutActivity.this, "成功清除缓存", 1000);
									    MySqLiteHelp.PreDataBase(AboutActivity.this);
									    // A new User supplies the values written over the saved
									    // "Key" and "UserName" entries, and "UserFace" is removed,
									    // so stored login details become whatever a fresh User
									    // holds.
									    u=new User(); 
									    spu=new SharePreferenceUtil(AboutActivity.this, "SxbAnswer");
									    spu.saveSharedPreferences("Key",u.getUserPwd());
									    spu.saveSharedPreferences("UserName",u.getUserName());
									    spu.removeKey("UserFace");
									    // Receivers registered for this action get the extra i=3.
									    Intent intent=new Intent();
							            intent.putExtra("i",3);
							            intent.setAction("android.intent.action.answer");
							            sendBroadcast(intent);
									} catch(Exception e) {
									    e.printStackTrace();
								    } 
							   }else
							   {
								     DialogTool.showToash(AboutActivity.this, "已无缓存可删除", 1000);
							   }
									// Reached in both the cleared case and the nothing-to-clear
									// case.
									dialog.dismiss();
								}
							} 
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								  dialog.dismiss();
							}
						}).create().show();
				}
			});
			// 返回版本号
	    	try {
				// Looks up this package with flags 0, and only versionName is used for display.
				pi = pm.getPackageInfo(getPackageName(), 0);
				String strVersion = pi.versionName;
				t_version.setText(strVersion.toString());
			} catch (PackageManager.NameNotFoundException e) {
				
				e.printStackTrace();
			}
	    }
	   
	   //检查新版本
	   void CheckUpdate() throws JSONException, NumberFormatException,
			PackageManager.NameNotFoundException {
		// Runs on the main thread because the Handler calls it, and it blocks until getHtml
		// returns.
		httpU = new HttpUtil();
		String apkInfo = "http://update.example/android/Update.htm";
		String upInfo = httpU.getHtml(apkInfo, "utf-8");
		System.out.println(upInfo);
		// Only a body starting with a byte-order mark (U+FEFF) is parsed. A null body or any other
		// body shows the network toast and returns, leaving updinfo as it was.
		if (upInfo != null && upInfo.startsWith("\uFEFF")) {
			// 去掉内容开头的BOM
				upInfo = upInfo.substring(1);
				updinfo = new UpdateInfo();
				JSONTokener jsonParser = new JSONTokener(upInfo);
				// Expects a JSON object with UpdateContext, State, Title, DownLoadURL and
				// VersionId. A missing or mistyped key throws JSONException, which the Handler
				// catches and prints.
				JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
				updinfo.setUpdateCOntext(jsonObj.getString("UpdateContext"));
				updinfo.setState(jsonObj.getInt("State"));
				updinfo.setTitle(jsonObj.getString("Title"));
				updinfo.setDownLoadURL(jsonObj.getString("DownLoadURL"));
				updinfo.setVersionId(jsonObj.getDouble("VersionId"));
		} else {
			Toast.makeText(getApplicationContext(), "本软件需要网络支持请打开网络连接",
					Toast.LENGTH_LONG).show();
			return;
		}
		// The double is concatenated as Java prints it, e.g. VersionId 2.0 gives
		// "sxbFindAnswer2.0.apk".
		appName = "sxbFindAnswer" + updinfo.getVersionId() + ".apk";
		// 路径名+文件名
		appUrl = "/sdcard/Android/data/com.seldelix.answer.activity/files/" + appName;
		// versionName must parse as a double. For example, "1.5" against VersionId 2.0 shows the
		// dialog, and an equal value shows "暂无更新". A name like "1.2.3" throws
		// NumberFormatException, which the Handler catches.
		double version = Double.valueOf(getVersion());
		if (version < updinfo.getVersionId()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.dialog_sxblog);
			builder.setTitle("升级提醒");
			builder.setMessage(updinfo.getUpdateCOntext());
			// Back cannot dismiss the dialog, so the user must choose one of the two buttons.
			builder.setCancelable(false);
			builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									// 调用下载事件
									Download();
									// 关闭窗口
									dialog.dismiss();
								}
							});
		builder.setNegativeButton("下次再说",new DialogInterface.OnClickListener() {
								 @Override
									public void onClick
										(DialogInterface dialog,int which) {
										// 选择下次在说的时候，关闭窗口，使用户进入程序界面
										dialog.dismiss();
								 }
							});
			builder.create();
			builder.show();
		} else {
			Toast.makeText(getApplicationContext(), "暂无更新！", Toast.LENGTH_LONG)
					.show();
		}
	}
	/**
	 * Throws if the package lookup fails, and CheckUpdate passes that up to the Handler.
	 */
	private String getVersion() throws PackageManager.NameNotFoundException {
		PackageManager packageManager = getPackageManager();
		PackageInfo pi = packageManager.getPackageInfo(context.getPackageName(), 0);
		return pi.versionName;
	}
	/**
	 * Created during field initialisation on the activity's thread. Any message, whatever its what
	 * value, triggers CheckUpdate.
	 */
	Handler handler=new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		  	try {
						CheckUpdate();
					} catch (NumberFormatException e) {
						
						e.printStackTrace();
					} catch (PackageManager.NameNotFoundException e) {
						
						e.printStackTrace();
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
		  	
		}
		
	};
	/**
	 * Delays the check by 1.5 s off the main thread, then hands control back through handler.
	 */
	class myRunner implements Runnable
	{

		@Override
		public void run() {
			try {
				// If interrupted during the sleep, no message is sent and the check never runs.
				Thread.currentThread().sleep(1500);
				handler.sendEmptyMessage(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
	//执行下载
			public void Download() {
				// Must run after CheckUpdate has filled updinfo, appName and appUrl. It starts
				// InstalService with the expected path under the "appadd" extra before enqueueing
				// the download.
				System.out.println(" 下载安装包的方法");
				//打开服务传入下载路径
				Intent starintent=new Intent(this,InstalService.class);
				starintent.putExtra("appadd", appUrl);
				Log.v("appUrl", appUrl);
				this.startService(starintent);
				DownloadManager.Request down=new DownloadManager.Request(Uri.parse(updinfo.getDownLoadURL()));
				//设置网络状态
				down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI|DownloadManager.Request.NETWORK_MOBILE);
				down.setVisibleInDownloadsUi(true);
				// Saves under the app's external files directory with no subdirectory type, using
				// appName as the file name.
				down.setDestinationInExternalFilesDir(this, null, appName);
				Downmanager.enqueue(down);
}
/**  
 * 设置网络  
 */  
private void setNetwork() {  
               // The toast text mentions Wi-Fi whatever the reason the active network is missing.
               Toast.makeText(this, "wifi is closed!", Toast.LENGTH_SHORT).show();  
               AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.dialog_sxblog);				
			    builder.setTitle("网络提示信息");
			    builder.setMessage("网络不可用，如果继续，请先设置网络！");
					builder.setPositiveButton("设置",
					new DialogInterface.OnClickListener() {										
								public void onClick(DialogInterface dialog, int which) {
								        Intent intent = null;
								        // Above API 10 the Wi-Fi settings action is used. Older
								        // releases open the WirelessSettings component directly
								        // with a VIEW action.
								        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
									 // 3.0以上直接打开wifi设置界面
									intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                                        }
								        else {
								            intent = new Intent();
								            ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
								            intent.setComponent(component);
								            intent.setAction("android.intent.action.VIEW");
								        }
			                             AboutActivity.this.startActivity(intent);
								         dialog.dismiss();
 					}
					});
					//绑定事件
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								  dialog.dismiss();
						 }
							});
						builder.create();
						builder.show(); 
}  
}
