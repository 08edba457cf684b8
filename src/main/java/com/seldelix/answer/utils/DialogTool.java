/*
 * Helpers for the app's toasts and dialogs, all sharing the dialog_sxblog icon. The end dialog and
 * the progress dialog are shown at once. createLoginDialog and createNormalDialog return unshown
 * dialogs for the caller to show. The constructor keeps an Activity and an HttpUtil for instance
 * use.
 */
package com.seldelix.answer.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.seldelix.answer.activity.R;
import com.seldelix.answer.net.HttpUtil;

/**
 * @function:全局工具类
 */
public class DialogTool {
	
	Activity c;
	
	
	private int loginCount=0;
	
	
	
	HttpUtil httpTool;

    public DialogTool(Activity c){
    	
    	this.httpTool=new HttpUtil();
		this.c=c;
    }

	
	/**
	 * duration is passed straight to Toast, so callers use Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG.
	 */
	public static void showToash(Context c,  String txt, int duration) {
		Toast tos = Toast.makeText(c, txt, duration);
		tos.show();
	}
	
	
	
	
	/**
	 * @function:退出窗体
	 */
	public static void  ShowEndDialog(final Context context,CharSequence text)
    {
    	   AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	   builder.setMessage(text);   
    	   builder.setIcon(R.drawable.dialog_sxblog);
    	   builder.setTitle("温馨提示");  
    	   builder.setPositiveButton("确认", new DialogInterface.OnClickListener() 
    	   {  
    	    public void onClick(DialogInterface dialog, int which) 
    	    {  
    	        dialog.dismiss();  
    	        // Confirming ends the whole app process by its pid at once, skipping the normal
    	        // activity lifecycle callbacks.
    	        android.os.Process.killProcess(android.os.Process.myPid());    //结束当前进程
    	        
    	    }  
    	   });  
    	   builder.setNegativeButton("取消", new DialogInterface.OnClickListener() 
    	   {   
    	    public void onClick(DialogInterface dialog, int which) 
    	    {  
    	    	dialog.dismiss(); 
    	    }  
    	   });  
    	  
    	   builder.create().show();  
	}
	
	
	/**
	 * @function:创建登陆框
	 */
	public static AlertDialog createLoginDialog(Context c){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
    	// The dialog's whole content comes from the R.layout.dialog layout; no title or buttons
    	// are set here.
    	View LoadingView=LayoutInflater.from(c).inflate(R.layout.dialog, null);
    	builder.setView(LoadingView);
		return builder.create();
		
	}
	
	/**
	 * @function:普通弹出窗体
	 */
	
    public static AlertDialog createNormalDialog(Context c,CharSequence title,CharSequence msg){
    	 
    	AlertDialog.Builder builder = new AlertDialog.Builder(c);
    	builder.setTitle(title);
    	builder.setIcon(R.drawable.dialog_sxblog);
    	builder.setMessage(msg);
    	return builder.create();
    }
    
    
    /**
     * @function:普通进度条窗体
     */
    public static ProgressDialog Show_ProgressDialog(Context c,String ruleStr )
    {
    	ProgressDialog pd = new ProgressDialog(c);
    	pd.setIcon(R.drawable.dialog_sxblog);
    	pd.setTitle("提示");
    	pd.setMessage  (ruleStr ); 
    	pd.setProgressStyle (ProgressDialog. 	STYLE_SPINNER);
    	// Back cannot dismiss it, so the caller must keep the returned dialog and call dismiss
    	// when the work ends.
    	pd.setCancelable(false);
    	pd.show();
    	return pd;
    }
    
	
}
