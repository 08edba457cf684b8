/*
 * Lists the third-level categories under the first- and second-level ids passed as "Cid" and
 * "Sid", read from the local ClassifyDaoImp and not from the network. onCreate copies each stored
 * row into listExper and binds that list through ThreeMyListAdapter. On a row tap, it reads the
 * row's cid, sid and tid from the row's own TextViews and opens ClassAnswerInfoActivity with them.
 * The title image closes the screen.
 */
package com.seldelix.answer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldelix.answer.adapter.ThreeMyListAdapter;
import com.seldelix.answer.dao.imp.ClassifyDaoImp;
import com.seldelix.answer.entity.Classify;
import com.seldelix.answer.net.HttpUtil;
import com.seldelix.answer.views.MyListView;

import java.util.ArrayList;
import java.util.List;

public class ThreeListActivity extends Activity {
	
	Context mContext;

	/**
	 * Local data access object, queried once in onCreate.
	 */
	ClassifyDaoImp cdi;

	private Classify claify;
	private int cid;
	private int sid;
	private String Sname;


	private ImageView threeTitleImg;

	private MyListView classList;

	private LinearLayout threeProgBar;
	private LinearLayout no_threecontext;

	private Handler footHandler;

	private ThreeMyListAdapter threemylistAdapter;

	private int connCount = 0;

	private String jsonStr;
	/**
	 * Filled once in onCreate, and the list the adapter shows.
	 */
	List<Classify> listExper = new ArrayList<Classify>();

	private int pageId = 0;

	/** 网络连接类 */
	private HttpUtil httpUtil = new HttpUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android throws if a window feature is requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.three_list);
		cdi = new ClassifyDaoImp(this);
		no_threecontext=(LinearLayout)findViewById(R.id.no_threecontext);
		

		threeTitleImg = (ImageView) findViewById(R.id.threeTitleImg);
		classList = (MyListView) findViewById(R.id.livstview_threeclass_question);
		mContext = this;
		Bundle bundle = getIntent().getExtras();
		// The extras should carry "Cid" and "Sid" as ints; a missing key reads as 0.
		cid = bundle.getInt("Cid");
		Sname = bundle.getString("Sname");
		sid = bundle.getInt("Sid");
		
		List<Classify> list=cdi.getThreeClassifyAlls(cid, sid);
		
		// Copies only CID, SID, TID, TNAME and TCIDCOUNT into new Classify objects, so the shown
		// list holds just these five values per row.
		for(int i =0;i<list.size();i++){
			Classify cf = new Classify();
			cf.setCID(list.get(i).getCID());
			cf.setSID(list.get(i).getSID());
			cf.setTID(list.get(i).getTID());
			cf.setTNAME(list.get(i).getTNAME());
			cf.setTCIDCOUNT(list.get(i).getTCIDCOUNT());
			listExper.add(cf);
		}
		threemylistAdapter = new ThreeMyListAdapter(this,listExper);
		classList.setAdapter(threemylistAdapter);
		classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// The ids come from text in the tapped row view, so the adapter must write them
				// into these TextViews. Integer.valueOf throws NumberFormatException on
				// non-numeric text such as "".
				TextView Cid = (TextView) view.findViewById(R.id.text_three_cid);
				String cid = Cid.getText().toString();
				TextView Sid = (TextView) view.findViewById(R.id.text_three_sid);
				String sid = Sid.getText().toString();
				TextView Tid = (TextView) view.findViewById(R.id.text_three_tid);
				String tid = Tid.getText().toString();
				
				Intent intent = new Intent();
				intent.setClass(ThreeListActivity.this,
						ClassAnswerInfoActivity.class);
				Bundle bundle = new Bundle();
				// Passed as ints under the same keys this screen reads, plus "Tid" for the chosen
				// category.
				bundle.putInt("Cid", Integer.valueOf(cid));
				bundle.putInt("Sid", Integer.valueOf(sid));
				bundle.putInt("Tid", Integer.valueOf(tid));
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});
		
		
		threeTitleImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ThreeListActivity.this.finish();
			}
		});
		
		
	}

}
