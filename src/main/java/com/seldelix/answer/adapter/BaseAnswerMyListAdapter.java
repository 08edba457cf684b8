/*
 * Builds one row per AnswerInfo for an answer thread, showing the author, date, HTML answer body,
 * an optional supplement, an optional voice recording and the author's photo. When status is 1 and
 * an accepted, priced answer has not been bought by a viewer who is neither asker nor answerer,
 * the row hides the body and shows a purchase prompt. Its button runs SubmitAsynTask, which sends
 * ids, the stored user name and key, and the device id over HTTP and maps the plain-text reply to
 * a result code. onPostExecute turns that code into a toast, and on success it empties the list
 * and sends a broadcast. Recordings play through one MediaPlayer per adapter, guarded by the
 * static playState flag.
 */
package com.seldelix.answer.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldelix.answer.activity.R;
import com.seldelix.answer.activity.SelectedBaseActivity;
import com.seldelix.answer.entity.AnswerInfo;
import com.seldelix.answer.utils.FileUtils;
import com.seldelix.answer.net.HttpUtil;
import com.seldelix.answer.utils.DialogTool;
import com.seldelix.answer.utils.ImageLoader;
import com.seldelix.answer.utils.MyImageGetter;
import com.seldelix.answer.utils.MyTagHandler;
import com.seldelix.answer.utils.SharePreferenceUtil;

import java.io.IOException;
import java.util.List;

public class BaseAnswerMyListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list, which click listeners also read by position, so they see any change made
	 * to it after binding.
	 */
	List<AnswerInfo> answerinfo;
	/**
	 * Points at the row currently being bound. Listeners use answerinfo.get(aa) instead, because
	 * by click time this field refers to the last row bound.
	 */
	private AnswerInfo answer;
	public ImageLoader imageLoader;
	private int isbuy;
	/**
	 * A value of 1 turns on the purchase check and the accept button. The two-argument constructor
	 * leaves it 0, so neither appears.
	 */
	private int status;
	/**
	 * Price as a decimal string, parsed with Integer.valueOf only inside the purchase condition.
	 */
	private String prices;
	private SharePreferenceUtil spu;
	/**
	 * userName and key are reloaded from preferences on every getView and read later by
	 * SubmitAsynTask. userName becomes anonymity when no name is stored.
	 */
	String userName;
	String key;
	String IMIE;// 手机IMIE标识
	/**
	 * Question id from the six-argument constructor, sent as the id parameter of the purchase
	 * request.
	 */
	String ids;
	String isbases;// 是否是采纳答案
	/**
	 * One player is shared by all rows of this adapter and is reset before each new source is set.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();// 声明mediaPlayer			

	int loginCount = 0;// 登录标记
	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param experlist
	 */
	public BaseAnswerMyListAdapter(Context context,
			List<AnswerInfo> experlist) {
		this.context = context;
		this.answerinfo = experlist;
		imageLoader = new ImageLoader(context);
		spu = new SharePreferenceUtil(context, "SxbAnswer");
	}

	/**
	 * Adds the status flag and price. ids and isbases stay null with this constructor.
	 */
	public BaseAnswerMyListAdapter(Context mContext,
			List<AnswerInfo> list, int i, String price) {
		this.context = mContext;
		this.answerinfo = list;
		spu = new SharePreferenceUtil(context, "SxbAnswer");
		this.imageLoader = new ImageLoader(mContext);
		this.status = i;
		this.prices = price;
	}

	public BaseAnswerMyListAdapter(Context mContext,
			List<AnswerInfo> list, int i, String price, String id,String isbase) {
		this.context = mContext;
		this.answerinfo = list;
		spu = new SharePreferenceUtil(context, "SxbAnswer");
		this.imageLoader = new ImageLoader(mContext);
		this.status = i;
		this.prices = price;
		this.ids = id;
		this.isbases=isbase;
	}

	@Override
	public int getCount() {
		return answerinfo.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Final copy of position so the anonymous click listeners can capture it.
		final int aa = position;
		// A new row is inflated on every call and convertView is ignored, so each row gets fresh
		// listeners and no visibility state carries over from a recycled view.
		View view = LayoutInflater.from(context).inflate(
				R.layout.other_baseanswer_list_list, null);
		final ViewHolder holder = new ViewHolder();
		holder.realname = (TextView) view.findViewById(R.id.other_baselist_name);
		holder.zjRank = (TextView) view.findViewById(R.id.other_baselist_context);
		holder.UserPhoto = (ImageView) view
				.findViewById(R.id.other_base_image_spcialist);
		holder.buchongContext = (TextView) view
				.findViewById(R.id.other_buchong_context);
		holder.buchongMain = (LinearLayout) view
				.findViewById(R.id.other_buchong_main);
		holder.answer_paly = (Button) view.findViewById(R.id.other_answer_paly);
		holder.username = (TextView) view.findViewById(R.id.other_sele_username);
		holder.ansid = (TextView) view.findViewById(R.id.sele_ansid);
		holder.buchongtishi=(TextView)view.findViewById(R.id.other_buchongtishi);

		holder.allbuy_answer = (Button) view.findViewById(R.id.other_allbuy_answer);// 购买答案
		holder.allbuy_answerinfo = (LinearLayout) view
				.findViewById(R.id.other_allbuy_answerinfo);// 答案内容框
		holder.allselect_monryvale = (TextView) view
				.findViewById(R.id.other_allselect_monryvale);// 输入的金额
		
		holder.vicontent=(LinearLayout) view.findViewById(R.id.vicontent);// 答案内容
		holder.baseorother=(LinearLayout) view.findViewById(R.id.baseorother);//是否是采纳答案
		holder.isbase=(ImageView) view.findViewById(R.id.isbase);// 是否采纳答案标识
		holder.selected_base=(Button) view.findViewById(R.id.selected_bases);// 采纳答案
	
		
		view.setTag(holder);

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is read on each bind and kept in IMIE for the purchase request.
		IMIE = tm.getDeviceId();
		answer = answerinfo.get(position);
		if (answer.getUsername().equals("anonymity")) {
			holder.realname.setText("用户名:游客");
		} else {
			holder.realname.setText("用户名:" + answer.getUsername());
		}

		holder.username.setText(answer.getAddDate());

		String askusername = answer.getAskusername();// 提问用户名
		String name = answer.getUsername();
		isbuy = answer.getIsBuy();
		Log.e("isbuy", String.valueOf(isbuy));

		userName = spu.loadStringSharedPreference("UserName");
		key = spu.loadStringSharedPreference("Key");

		Log.e("istrue", String.valueOf(answer.getIsTrue()));
		// With a stored user name the buy button starts the purchase. With none, the same test
		// runs against anonymity and the button only shows a not-logged-in toast. For example,
		// with status 1, getIsTrue 1, a viewer who is neither asker nor answerer, isbuy 0 and
		// prices "5", the body is hidden and the label shows the price 5.
		if (userName!=null) {

			// The && chain short-circuits left to right, so Integer.valueOf(prices) runs only
			// after every earlier test passes. A non-numeric price then throws
			// NumberFormatException.
			if (status == 1 && answer.getIsTrue()==1&& !userName.equals(askusername)
					&& !userName.equals(name)&& isbuy == 0
					&& Integer.valueOf(prices).intValue() > 0) {
				holder.allbuy_answerinfo.setVisibility(View.VISIBLE);
				holder.allbuy_answer.setVisibility(View.VISIBLE);
				holder.allselect_monryvale.setText("查看本答案需要花费" + prices
						+ "个答案豆");
				holder.allselect_monryvale.setVisibility(View.VISIBLE);
				holder.vicontent.setVisibility(View.GONE);
				holder.allbuy_answer.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						tryToLogin();
					}
				});
				
			}
		}else{
			userName = "anonymity";

			if (status == 1 && answer.getIsTrue()==1&& !userName.equals(askusername)
					&& !userName.equals(name)&& isbuy == 0
					&& Integer.valueOf(prices).intValue() > 0) {
				holder.allbuy_answerinfo.setVisibility(View.VISIBLE);
				holder.allbuy_answer.setVisibility(View.VISIBLE);
				holder.allselect_monryvale.setText("查看本答案需要花费" + prices
						+ "个答案豆");
				holder.allselect_monryvale.setVisibility(View.VISIBLE);
				holder.vicontent.setVisibility(View.GONE);
				holder.allbuy_answer.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogTool.showToash(context, "您还没有登录,不能购买答案！", 2000);
					}
				});
				
			}
		}
		// Both branches render the same HTML through MyImageGetter and MyTagHandler, with
		// LinkMovementMethod making links clickable. Only an accepted answer also shows the isbase
		// badge.
		if (answer.getIsTrue()==1) {
			holder.isbase.setVisibility(View.VISIBLE);
			Spanned spanned = Html.fromHtml(answer.getContext(), new MyImageGetter(
					context, holder.zjRank), new MyTagHandler(context));
			holder.zjRank.setText(spanned);
			holder.zjRank.setMovementMethod(LinkMovementMethod.getInstance());
		}else{
			Spanned spanned = Html.fromHtml(answer.getContext(), new MyImageGetter(
					context, holder.zjRank), new MyTagHandler(context));
			holder.zjRank.setText(spanned);
			holder.zjRank.setMovementMethod(LinkMovementMethod.getInstance());
		}
		
		
		// The play button is visible only when the answer carries a recording file name.
		if (answer.getRecrodPath()==null) {
			holder.answer_paly.setVisibility(View.GONE);
		}else {
			holder.answer_paly.setVisibility(View.VISIBLE);
			
		}

			holder.buchongContext.setVisibility(View.VISIBLE);
			String buchongContext = answerinfo.get(aa).getBuchongContext();
			// While playState is true, taps are ignored so a playing clip is not restarted. The
			// completion listener clears the flag. The path joins the SD root,
			// SxbAnswer/myRecorder/ and the stored file name.
			holder.answer_paly.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!playState) {
						mediaPlayer.reset();// 重用同一个MediaPlayer
						String recrodPath = "file://"
								+ FileUtils.getSDPATH()
								+ "SxbAnswer/myRecorder/"
								+ answerinfo.get(aa).getRecrodPath();
						try {
							mediaPlayer.setDataSource(recrodPath);
							mediaPlayer.prepare(); 
							mediaPlayer.start();
							playState = true;
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									if (playState) {
										playState = false;
									}

								}
							});
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
				}
			});
		
			// With no supplement the hint label is hidden and the text view is given null, which
			// leaves it empty.
			if(buchongContext == null){
				holder.buchongtishi.setVisibility(View.GONE);
				holder.buchongContext.setText(buchongContext);
			}else{
				Spanned spanned_buchong = Html.fromHtml(buchongContext, new MyImageGetter(context, holder.buchongContext), new MyTagHandler(context));
				holder.buchongContext.setText(spanned_buchong);
				holder.buchongContext.setMovementMethod(LinkMovementMethod.getInstance());
			}
		
		imageLoader.DisplayImage(answer.getUserPhoto(),
				holder.UserPhoto);
		
		// Integer.valueOf(isbases) is evaluated only when status is 1. Tapping the accept button
		// opens SelectedBaseActivity with the tapped row's answer id as the string extra id.
		if (status==1&&Integer.valueOf(isbases)!=1) {
			holder.selected_base.setVisibility(View.VISIBLE);
			holder.selected_base.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
			        Intent intent = new Intent(context, SelectedBaseActivity.class);
			        intent.putExtra("id", String.valueOf(answerinfo.get(aa).getId()));
				Log.v("idididi", String.valueOf(answerinfo.get(aa).getId()));
			        context.startActivity(intent);
				}
			});
		}
		return view;
	}

	public static class ViewHolder {
	// zhujieRank
		public TextView zjRank;
		public ImageView UserPhoto;
		public TextView realname;
		public TextView bccount;
		public TextView buchongContext;
		public ImageView image_net;
		public LinearLayout buchongMain;
		public Button answer_paly;
		public TextView username;

		public TextView ansid;
		public Button base_date;

		public TextView buchongtishi;// 是否有补充

		public Button allbuy_answer;// 购买首个答案
		public LinearLayout allbuy_answerinfo;// 首个答案的正文
		public TextView allselect_monryvale;// 输入金额
		
		public LinearLayout vicontent;//采纳，购买答案后所有的即答案
		public ImageView isbase;
		public LinearLayout baseorother;
		public Button selected_base;
	}

	public void removeItem(int position) {
		if (answerinfo.get(position)!=null) {
			answerinfo.remove(position);
			this.notifyDataSetChanged();

		}
	}
	/**
	 * Static, so the flag is shared by every adapter instance in the process, not only this one.
	 */
	private static boolean playState = false;

	/**
	 * 购买答案
	 */
	private void tryToLogin() {
		new SubmitAsynTask().execute();
	}

	class SubmitAsynTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Uses the userName, key and IMIE values from the most recent getView and the ids from
			// the constructor.
			String url = "http://daan.example/ask/android/getbuyanswer.ashx?id="
					+ ids
					+ "&username="
					+ userName
					+ "&the2cpass=" + key + "&IMIE="+ IMIE;
			System.out.println("购买" + ids);
			String json = new HttpUtil().getHtml(url, "UTF-8");
			// Maps the reply text to a code. A null reply or any unlisted text becomes -5; for
			// example, a reply of "3" returns -5.
			if (json == null) {
				return -5;
			} else if (json.equals("0")) {
				return 0;
			} else if (json.equals("-4")) {
				return -4;
			} else if (json.equals("2")) {
				return 2;
			} else if (json.equals("-2")) {
				return -2;
			} else if (json.equals("-1")) {
				return -1;
			} else if (json.equals("-3")) {
				return -3;
			} else if (json.equals("1")) {
				return 1;
			} else {
				return -5;
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			// Each code shows one toast and resets loginCount.
			int resCode = result;
			switch (resCode) {
			case 0:
				loginCount = 0;
				DialogTool.showToash(context, "购买失败！", 2000);
				break;
			case 1:
				loginCount = 0;
				DialogTool.showToash(context, "购买成功！", 2000);
				
				// Clearing empties the caller's list as well, since answerinfo is that same
				// object. A broadcast with action com.seldelix.answer and extra i set to 2 is then
				// sent.
				if (answerinfo.size() != 0) {
					answerinfo.clear();
					notifyDataSetChanged();
				}
				Intent intent = new Intent();
				int i = 2;
				intent.putExtra("i", i);
				intent.setAction("com.seldelix.answer");	
				context.sendBroadcast(intent);	
				break;
			case 2:
				loginCount = 0;
				DialogTool.showToash(context, "已经购买！", 2000);
				break;
			case -1:
				DialogTool.showToash(context, "问题不存在！", 2000);
				loginCount = 0;
				break;
			case -2:
				loginCount = 0;
				DialogTool.showToash(context, "用户名不存在或用户名密码错误！", 2000);
				break;
			case -3:
				loginCount = 0;
				DialogTool.showToash(context, "积分余额不足，无法购买！", 2000);
				break;
			case -4:
				loginCount = 0;
				DialogTool.showToash(context, "答案豆余额不足，请到网站充值！", 2000);
				break;
			case -5:
				loginCount = 0;
				DialogTool.showToash(context, "异常错误！", 2000);
				break;
			}
			super.onPostExecute(result);
		}
	}

}
