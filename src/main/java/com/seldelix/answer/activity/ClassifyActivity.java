/*
 * Lists the classifications returned by ClassifyDaoImp.getOneClassifyAlls and opens
 * TwoListActivity for the one tapped. onCreate prepares the database and copies each entry's id
 * and name into listExper for MyListAdapter. It also shows a hint image when the first_prefs flag
 * isFirstIns is unset or true; tapping a row hides the image. MobileProbe is notified on every
 * resume and pause.
 */
package com.seldelix.answer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.seldelix.answer.adapter.MyListAdapter;
import com.seldelix.answer.dao.imp.ClassifyDaoImp;
import com.seldelix.answer.entity.Classify;
import com.seldelix.answer.net.HttpUtil;
import com.seldelix.answer.utils.MySqLiteHelp;
import com.seldelix.answer.utils.PubCon;
import com.seldelix.answer.views.MyListView;

import java.util.ArrayList;
import java.util.List;

public class ClassifyActivity extends Activity {
	Context mContext;
	MyListAdapter myListAdapter;
	private Handler footHandler;
	private MyListView  classList;
	private int connCount=0;
	private Classify claify;
	private String jsonStr;
	private LinearLayout classProgbar;
	private ImageView leftrightImg;
	List<Classify> listExper=new ArrayList<Classify>();
	ClassifyDaoImp cdi;
	private MyListAdapter mylistAdapter;
	private HttpUtil httpUtil=new HttpUtil();
	private static final String SHAREDPREFERENCES_NAME = "first_prefs";
    boolean isFirstIns=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.classify);
		MySqLiteHelp.PreDataBase(this);	
		cdi=new ClassifyDaoImp(this);
		// The hint image is stored in PubCon before init runs, since init sets its visibility.
		PubCon.leftrightImg=(ImageView)findViewById(R.id.leftrightImg);
		        init();
		List<Classify> list=cdi.getOneClassifyAlls();
		// Only CID and CName are copied into new Classify objects for the adapter.
		for(int i=0;i<list.size();i++){
			Classify cf=new Classify();
			cf.setCID(list.get(i).getCID());
			cf.setCName(list.get(i).getCName());
			listExper.add(cf);
		}
		myListAdapter = new MyListAdapter(this,listExper);
		classList=(MyListView)findViewById(R.id.livstview_class_question);
		classList.setAdapter(myListAdapter);
		classProgbar=(LinearLayout)findViewById(R.id.classloutProgBar);
		mContext = this;
		classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
				 PubCon.leftrightImg.setVisibility(View.GONE);
				 // Name and id are read from the tapped row's TextViews, so the cid text must hold
				 // an integer for Integer.valueOf.
				 TextView tName = (TextView) view.findViewById(R.id.text_myExam_Tname);
				 String Tname=tName.getText().toString() ;
				 TextView Cid = (TextView) view.findViewById(R.id.text_myExam_cid);
				 String cid=Cid.getText().toString() ;
				 Intent intent =new Intent();
					intent.setClass(ClassifyActivity.this,TwoListActivity.class);
					Bundle bundle = new Bundle();  
					bundle.putString("Tname", Tname);
					bundle.putInt("Cid", Integer.valueOf(cid));
					intent.putExtras(bundle); 
					startActivity(intent);
				}
	});
	}
	/**
	 * A missing isFirstIns key counts as true, so the hint shows on a first run; this method only
	 * reads the flag.
	 */
	public void init(){
		SharedPreferences sharePrefer=getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		isFirstIns=sharePrefer.getBoolean("isFirstIns", true);
		if(isFirstIns)
			{
			 	PubCon.leftrightImg.setVisibility(View.VISIBLE);
			}

	}
	@Override
	protected void onResume() 
	{
	super.onResume();	
	MobileProbe.onResume(this, null); 
	}
	@Override
	protected void onPause() 
	{
	super.onPause();
	MobileProbe.onPause(this, null);
	}
}
