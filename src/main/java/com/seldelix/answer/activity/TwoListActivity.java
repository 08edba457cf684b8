/*
 * Lists the second-level categories under the category id passed in, read from the local
 * ClassifyDaoImp store rather than from the network. A row tap opens either the question list or
 * the third-level category list, depending on the row's child count. The tapped row's ids and name
 * are read back from the row's own TextViews, so the adapter must write them there.
 */
package com.seldelix.answer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldelix.answer.adapter.TwoMyListAdapter;
import com.seldelix.answer.dao.imp.ClassifyDaoImp;
import com.seldelix.answer.entity.Classify;
import com.seldelix.answer.net.HttpUtil;
import com.seldelix.answer.views.MyListView;

import java.util.ArrayList;
import java.util.List;

public class TwoListActivity extends Activity {
	private int cid;
	private String Cname;
	Context mContext;

	private LinearLayout twoclassProgBar;
	private int connCount = 0;

	private ImageView twoTitleImg;

	private MyListView classList;
	private Classify claify;
	/** 二级分类列表适配器对象 */
	private TwoMyListAdapter twomylistAdapter;
	/** 二级分类数据存放集合 */
	List<Classify> listExper = new ArrayList<Classify>();
	ClassifyDaoImp cdi;

	private Handler footHandler;

	/** 访问网络 */
	private HttpUtil httpUtil = new HttpUtil();

	/** 访问网络返回的数据 */
	private String jsonStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.twolist);
		cdi = new ClassifyDaoImp(this);
		twoTitleImg = (ImageView) findViewById(R.id.twoTitleImg);
		classList = (MyListView) findViewById(R.id.livstview_twoclass_question);
		mContext = this;
		// The starting intent must carry "Cid" and "Tname" extras; getExtras returns null without
		// any extras.
		Bundle bundle = this.getIntent().getExtras();
		cid = bundle.getInt("Cid");
		Cname = bundle.getString("Tname");

		// Rows are loaded once here, and nothing in this activity reloads them.
		List<Classify> list = cdi.getTwoClassifyAlls(cid);
		for (int i = 0; i < list.size(); i++) {
			// Only CID, SID, SNAME and TCIDCOUNT are copied into each new Classify, so the adapter
			// sees just these four fields.
			Classify cf = new Classify();
			cf.setCID(list.get(i).getCID());
			cf.setSID(list.get(i).getSID());
			cf.setSNAME(list.get(i).getSNAME());
			cf.setTCIDCOUNT(list.get(i).getTCIDCOUNT());
			listExper.add(cf);
		}

		twomylistAdapter = new TwoMyListAdapter(this, listExper);
		classList.setAdapter(twomylistAdapter);
		classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Values come from the tapped row's views rather than from listExper, so the
				// adapter must fill all four TextViews, including any hidden ones.
				TextView sName = (TextView) view
						.findViewById(R.id.text_two_sname);
				String Sname = sName.getText().toString();
				TextView Cid = (TextView) view.findViewById(R.id.text_two_cid);
				String cid = Cid.getText().toString();
				TextView Sid = (TextView) view.findViewById(R.id.text_two_sid);
				String sid = Sid.getText().toString();
				TextView Count = (TextView) view
						.findViewById(R.id.text_two_counts);
				String counts = Count.getText().toString();
				Log.e("cid", Count + "");
				// 没有下级分类时直接进入问题列表，否则进入三级分类
				if (Integer.valueOf(counts) == 0) {
					Intent intent = new Intent();
					intent.setClass(TwoListActivity.this,
							ClassAnswerInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("Sname", Sname);
					bundle.putInt("Cid", Integer.valueOf(cid));
					bundle.putInt("Sid", Integer.valueOf(sid));
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(TwoListActivity.this,
							ThreeListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("Sname", Sname);
					bundle.putInt("Cid", Integer.valueOf(cid));
					bundle.putInt("Sid", Integer.valueOf(sid));
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}
		});
		// The title image acts as a back button and closes this screen.
		twoTitleImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TwoListActivity.this.finish();
			}
		});
	}

}
