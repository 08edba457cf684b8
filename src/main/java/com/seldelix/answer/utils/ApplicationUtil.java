/*
 * Builds intents that install an APK from a file, launch a named activity, or ask the system to
 * uninstall a package; only the install method starts anything itself.
 */
package com.seldelix.answer.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class ApplicationUtil extends Activity{
	
	   public void InstallActivity(Context context,String fileUrlName){
		   
		    Intent installintent = new Intent();
			installintent.setAction(Intent.ACTION_VIEW);
			// NEW_TASK is needed because callers such as the download receiver pass a non-Activity
			// context.
			installintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			Log.v("NameApp", fileUrlName);
			installintent.setDataAndType(Uri.fromFile(new File(fileUrlName)),
					"application/vnd.android.package-archive");
			context.startActivity(installintent);
		}
	   
	   public Intent RunActivity(String packages,String className){
		   
		    Intent runintent = new Intent("android.intent.action.MAIN");
		   	ComponentName componentName = new ComponentName(packages, className);
		   	runintent.setComponent(componentName);
		   	return runintent;
		}
	   
	   public Intent DeleteActivity(String packages){
		   // Example: "com.foo" becomes package:com.foo, the URI form that ACTION_DELETE expects.
		   Uri packageURI = Uri.parse("package:"+packages);
		   return new Intent(Intent.ACTION_DELETE, packageURI);
		}
	 
}
