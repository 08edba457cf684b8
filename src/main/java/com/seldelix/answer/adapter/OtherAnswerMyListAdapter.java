/*
 * Turns a list of AnswerInfo entries into answer rows. Each row renders HTML answer text and
 * supplementary text, shows the author's photo, can play a recorded audio file, and can hide a
 * paid answer behind a buy button. getView stores the saved user name, key and device id in
 * fields, and SubmitAsynTask later reads those fields to build the purchase request, so a purchase
 * uses the values from the most recent getView call. On a successful purchase the list is cleared
 * and a broadcast is sent. One MediaPlayer and one static play flag are shared by all rows.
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

public class OtherAnswerMyListAdapter extends BaseAdapter {
	List<AnswerInfo> answerinfo;

	private Context context;

	private AnswerInfo answer;

	public ImageLoader imageLoader;
	private int status;

	private int isbuy;
	private SharePreferenceUtil spu;
	private String prices;
	/**
	 * Because the flag is static, it is shared by every instance of this adapter. While it is
	 * true, play taps do nothing until a completion callback clears it.
	 */
	static private boolean playState = false;
	/**
	 * A single player serves every row and is reset before each new source is set.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();

	/**
	 * Set only by the five-argument constructor and sent as the id parameter of the purchase
	 * request.
	 */
	String ids;
	String userName, key, IMIE;
	/**
	 * Every result handled in onPostExecute sets this back to 0.
	 */
	int loginCount = 0;

	/**
	 * This constructor does not set spu, status, prices or ids; only the five-argument constructor
	 * does.
	 */
	public OtherAnswerMyListAdapter(Context context, List<AnswerInfo> experlist) {
		this.context = context;
		answerinfo = experlist;
		imageLoader = new ImageLoader(context);
	}

	public OtherAnswerMyListAdapter(Context mContext, List<AnswerInfo> list,
			int newState, String price, String id) {
		this.context = mContext;
		this.answerinfo = list;
		// These preferences are where getView reads the stored user name and key.
		spu = new SharePreferenceUtil(context, "SxbAnswer");
		this.imageLoader = new ImageLoader(mContext);
		this.status = newState;
		this.prices = price;
		this.ids = id;
	}

	public int getCount() {

		return answerinfo.size();
	}

	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the AnswerInfo element.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row and holder are built on every call, and convertView is ignored.
		View view = LayoutInflater.from(context).inflate(
				R.layout.other_baseanswer_list_list, null);
		ViewHolder holder = new ViewHolder();
		holder.realname = (TextView) view.findViewById(R.id.other_baselist_name);
		holder.zjRank = (TextView) view.findViewById(R.id.other_baselist_context);
		holder.UserPhoto = (ImageView) view
				.findViewById(R.id.other_base_image_spcialist);
		holder.buchongContext = (TextView) view
				.findViewById(R.id.other_buchong_context);
		holder.buchongMain = (LinearLayout) view
				.findViewById(R.id.other_buchong_main);
		holder.other_answer_paly = (Button) view
				.findViewById(R.id.other_answer_paly);
		holder.username = (TextView) view.findViewById(R.id.other_sele_username);
		holder.ansid = (TextView) view.findViewById(R.id.sele_ansid);
		holder.buchongtishi = (TextView) view.findViewById(R.id.other_buchongtishi);
		holder.other_allbuy_answer = (Button) view
				.findViewById(R.id.other_allbuy_answer);
		holder.other_allbuy_answerinfo = (LinearLayout) view
				.findViewById(R.id.other_allbuy_answerinfo);
		holder.other_allselect_monryvale = (TextView) view
				.findViewById(R.id.other_allselect_monryvale);
		holder.vicontent = (LinearLayout) view.findViewById(R.id.vicontent);
		holder.baseorother = (LinearLayout) view.findViewById(R.id.baseorother);
		holder.isbase = (ImageView) view.findViewById(R.id.isbase);
		holder.selected_base = (Button) view.findViewById(R.id.selected_bases);
		view.setTag(holder);

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Stored in a field because the purchase task appends it to its request.
		IMIE = tm.getDeviceId();
		answer = answerinfo.get(position);
		if (answer.getUsername().equals("anonymity")) {
			holder.realname.setText("用户名" + ":" + "游客");
		} else {
			holder.realname.setText("用户名" + ":" + answer.getUsername());
		}
		holder.username.setText(answer.getAddDate());
		final String askusername = answer.getAskusername();
		final String name = answer.getUsername();
		isbuy = answer.getIsBuy();
		Log.e("isbuy", isbuy + "");

		userName = spu.loadStringSharedPreference("UserName");
		key = spu.loadStringSharedPreference("Key");
		Log.e("istrue", answer.getIsTrue() + "");
		// The buy panel appears only when all of these hold: status is 2, the answer is marked
		// true, the viewer is neither the asker nor the author, it has not been bought, and the
		// price is above 0. Because && stops at the first false test, prices is only parsed once
		// the earlier tests pass, and at that point it must hold an integer string. Example:
		// status 2, isTrue 1, isBuy 0, prices "5" for a third user shows the buy panel with 5 in
		// the message and hides the answer content.
		if (userName != null) {
			if (status == 2 && answer.getIsTrue() == 1
					&& !userName.equals(askusername)
					&& !userName.equals(name) && isbuy == 0
					&& Integer.valueOf(prices) > 0) {
				holder.other_allbuy_answerinfo.setVisibility(View.VISIBLE);
				holder.other_allbuy_answer.setVisibility(View.VISIBLE);
				holder.other_allselect_monryvale.setText("查看本答案需要花费"
						+ prices + "个答案豆");
				holder.other_allselect_monryvale.setVisibility(View.VISIBLE);
				holder.vicontent.setVisibility(View.GONE);
				holder.other_allbuy_answer
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								tryToLogin();
							}
						});
			}
		} else {
			// With no stored name the viewer counts as "anonymity", and the buy button then only
			// shows a not-logged-in toast instead of starting a purchase.
			userName = "anonymity";
			if (status == 2 && answer.getIsTrue() == 1
					&& !userName.equals(askusername)
					&& !userName.equals(name) && isbuy == 0
					&& Integer.valueOf(prices) > 0) {
				holder.other_allbuy_answerinfo.setVisibility(View.VISIBLE);
				holder.other_allbuy_answer.setVisibility(View.VISIBLE);
				holder.other_allselect_monryvale.setText("查看本答案需要花费"
						+ prices + "个答案豆");
				holder.other_allselect_monryvale.setVisibility(View.VISIBLE);
				holder.vicontent.setVisibility(View.GONE);

				holder.other_allbuy_answer
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								DialogTool.showToash(context,
										"您还没有登录,不能购买答案！", 2000);
							}
						});
			}

		}

		// Both branches render the same HTML; only a true answer also shows the isbase marker.
		if (answer.getIsTrue() == 1) {
			holder.isbase.setVisibility(View.VISIBLE);
			Spanned spanned = Html.fromHtml(answer.getContext(),
					new MyImageGetter(context, holder.zjRank), new MyTagHandler(
							context));
			holder.zjRank.setText(spanned);
			holder.zjRank.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			Spanned spanned = Html.fromHtml(answer.getContext(),
					new MyImageGetter(context, holder.zjRank), new MyTagHandler(
							context));
			holder.zjRank.setText(spanned);
			holder.zjRank.setMovementMethod(LinkMovementMethod.getInstance());
		}
		// The play button is shown only when the answer has a recording path.
		if (answer.getRecrodPath() == null) {
			holder.other_answer_paly.setVisibility(View.GONE);
		} else {
			holder.other_answer_paly.setVisibility(View.VISIBLE);
		}
		holder.buchongContext.setVisibility(View.VISIBLE);

		// Read from the list by position rather than from the answer field, which later rows
		// overwrite.
		final String buchongContext = answerinfo.get(position)
				.getBuchongContext();

		holder.other_answer_paly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the flag is already set, the tap is ignored.
				if (playState == false) {
					// reset puts the player back in its idle state, which is needed before
					// setDataSource can be called again after an earlier playback.
					mediaPlayer.reset();
					String url = "file://" + FileUtils.getSDPATH()
							+ "SxbAnswer/myRecorder/" + answerinfo.get(position).getRecrodPath();
					try {
						mediaPlayer.setDataSource(url);
						mediaPlayer.prepare();
						mediaPlayer.start();
						playState = true;
						// The listener is attached after start and clears the flag when playback
						// ends. If any earlier call throws, the flag stays false, so the next tap
						// tries again.
						mediaPlayer
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									public void onCompletion(MediaPlayer mp) {
										if (playState == true) {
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

		// With no supplementary text the hint is hidden and the text view is set to empty.
		if (buchongContext == null) {
			holder.buchongtishi.setVisibility(View.GONE);
			holder.buchongContext.setText(buchongContext);
		} else {
			Spanned spanned_buchong = Html.fromHtml(buchongContext,
					new MyImageGetter(context, holder.buchongContext),
					new MyTagHandler(context));
			holder.buchongContext.setText(spanned_buchong);
			holder.buchongContext.setMovementMethod(LinkMovementMethod
					.getInstance());
		}
		// 显示UserPhoto
		imageLoader.DisplayImage(answer.getUserPhoto(), holder.UserPhoto);

		return view;
	}

	public static class ViewHolder {

		public TextView realname;
		public TextView zjRank;

		public TextView buchongContext;
		public LinearLayout buchongMain;
		public TextView username;

		public TextView buchongtishi;
		public TextView ansid;

		public ImageView UserPhoto;
		public LinearLayout baseorother;
		public ImageView isbase;
		public LinearLayout other_allbuy_answerinfo;
		public TextView other_allselect_monryvale;
		public Button other_allbuy_answer;
		public Button other_answer_paly;
		public Button selected_base;
		public LinearLayout vicontent;
	}

	private void tryToLogin() {
		// A new task is created on each tap because an AsyncTask instance can only be executed
		// once.
		SubmitAsynTask submitTask = new SubmitAsynTask();
		submitTask.execute();
	}

    public void removeItem(int position) {  //刪除集合中某個元素  
        if (answerinfo.get(position) != null) {  
        	answerinfo.remove(position);  
        	notifyDataSetChanged();  
        }  
    }   
  
    /**
     * Runs the purchase request on a background thread, turns the reply text into an integer code,
     * then shows the matching toast on the UI thread in onPostExecute.
     */
    class SubmitAsynTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			// The query parameters come from fields: ids from the constructor, and userName, key
			// and IMIE from the latest getView call.
			String url = "http://answers.example/android/getbuyanswer.ashx?id="
					+ ids
					+ "&username="
					+ userName
					+ "&the2cpass="
					+ key
					+ "&IMIE="
					+ IMIE;
			System.out.println("购买" + ids);
			String json = new HttpUtil().getHtml(url, "UTF-8");
			// A null reply and any reply text not listed below both become -5.
			if (json == null) {
				return -5;
			} else if (json.equals("0")) {
				return 0;
			} else if (json.equals("-4")) {// 現金不足
				return -4;
			} else if (json.equals("2")) {// 購買過
				return 2;
			} else if (json.equals("-2")) {// 用戶信息错误
				return -2;
			} else if (json.equals("-1")) {// 問題不存在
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
			// Every code that doInBackground can return has a case here, and each case shows its
			// toast for 2000.
			switch (result) {
			case 1:// 成功购买答案
				loginCount = 0;
				DialogTool.showToash(context, "购买成功！",
						2000);
				// A successful purchase clears the list so its rows disappear. The broadcast
				// carries the action "com.seldelix.answer" with extra i = 2 for any receiver
				// registered for that action.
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
			case -2:// 用户名或密码错误
				loginCount = 0;
				DialogTool.showToash(context, "用户名不存在或用户名密码错误！",
						2000);
				break;
			case -4:// 現金不足
				loginCount = 0;
				DialogTool.showToash(context, "答案豆余额不足，请到网站充值！",
						2000);
				break;
			case -1:// 问题不存在
				DialogTool.showToash(context, "问题不存在！",
						2000);
				loginCount = 0;
				break;
			case -3:
				loginCount = 0;
				DialogTool.showToash(context, "积分余额不足，无法购买！",
						2000);
				break;
			case -5:// 异常
				loginCount = 0;
				DialogTool.showToash(context, "异常错误！",
						2000);
				break;
			case 0:// 购买失败
				loginCount = 0;
				DialogTool.showToash(context, "购买失败！",
						2000);
				break;
			case 2:// 不能重复购买
				loginCount = 0;
				DialogTool.showToash(context, "已经购买！",
						2000);
				break;
			default:
				break;
			}
			super.onPostExecute(result);
		}
	}
}
