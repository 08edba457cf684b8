/*
 * Polls the server once for answers to the signed-in user's questions and posts a status-bar
 * notification for each answer newer than the highest one stored locally. onStart reads the user
 * name from preferences, starts a worker thread that fetches the list through HttpUtil, and
 * prepares one notification template and a PendingIntent that opens QuestinContentActivity. The
 * reply returns to footHandler under message code 4. The handler parses it, compares each entry
 * with the stored maximum, and notifies and saves new entries. After a null reply it fetches
 * again.
 */
package com.seldelix.answer.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.seldelix.answer.activity.QuestinContentActivity;
import com.seldelix.answer.activity.R;
import com.seldelix.answer.dao.imp.AnsPushDaoImp;
import com.seldelix.answer.entity.AnsPush;
import com.seldelix.answer.net.HttpUtil;
import com.seldelix.answer.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MessageService extends Service {
	private Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null;
	/**
	 * Incremented after each notification so that successive answers get distinct IDs and don't
	 * replace one another in the notification bar.
	 */
	private int messageNotificationID = 1000;
	private Notification messageNotification = null;
	private NotificationManager messageNotificatioManager = null;
	private HttpUtil httpUtil;
	private String userName;
	private SharePreferenceUtil spu;
	String ItemUrl;
	String jsonStr;
	private AnsPushDaoImp anspush;
	/**
	 * Set in footHandler from the stored maximum answer id and sent as the id parameter of the
	 * next request; it stays 0 until then.
	 */
	private int ansid;
	/**
	 * Counts consecutive null replies; it is reset to 0 after any non-null reply or after the
	 * failure toast.
	 */
	int connCount = 0;
	private List<AnsPush> list = new ArrayList<AnsPush>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public MessageService() {
		messageIntent = null;
		messagePendingIntent = null;

		// messageNotificationID用于区分不同的通知
		messageNotificationID = 1000;

		messageNotification = null;
		messageNotificatioManager = null;

		httpUtil = new HttpUtil();
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		spu = new SharePreferenceUtil(MessageService.this, "SxbAnswer");
		userName = spu.loadStringSharedPreference("UserName");

		new Thread(new FootUpDateExam(footHandler, 4)).start();
		messageNotification = new Notification();

		// 通知图标
		messageNotification.icon = R.drawable.dialog_sxblog;
		messageNotification.tickerText = "标题";

		messageNotification.defaults = Notification.DEFAULT_SOUND;

		messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;// 表示当点击的时候消失
		messageNotification.flags |= Notification.FLAG_SHOW_LIGHTS;// 闪光提示

		messageNotificatioManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		messageIntent = new Intent(MessageService.this,
				QuestinContentActivity.class);
		messagePendingIntent = PendingIntent.getActivity(MessageService.this,
				0, messageIntent, 0);
		stopSelf();

	}

	Handler footHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				if (msg.obj != null) {

					jsonStr = msg.obj.toString();
					// A body of exactly "0" means no data and is skipped; any other body must be a
					// JSON object holding an array under "arr".
					if (!jsonStr.equals("0")) {
						String jsonStr = msg.obj.toString();

						JSONTokener jsonParser = new JSONTokener(jsonStr);

						try {
							JSONArray personJson;
							personJson = ((JSONObject) jsonParser.nextValue())
									.getJSONArray("arr");
							for (int i = 0; i < personJson.length(); i++) {
								AnsPushDaoImp utdi = new AnsPushDaoImp();
								AnsPush push = new AnsPush();
								JSONObject temp = (JSONObject) personJson.get(i);
								anspush = new AnsPushDaoImp();

								// The stored maximum is re-read for every entry; when the table is
								// empty the list is empty and no entry is notified or saved.
								list = anspush.getMaxAnsid();
								if (list.size() != 0) {
									// Example: with a stored maximum of 12, an entry with ansid 15
									// gets a notification and a saved row, while ansid 12 or lower
									// is ignored.
									if (temp.getInt("ansid") > list.get(0).getAnsid()) {
										ansid = list.get(0).getAnsid();
										if (temp.getString("ansid") != null) {
											messageNotification
													.setLatestEventInfo(
															MessageService.this,
															"新消息",
															temp.getString("UserName")
																	+ "回答了您的"
																	+ temp.getString("title")
																	+ "提问",
															messagePendingIntent);

											messageNotificatioManager.notify(
													messageNotificationID,
													messageNotification);

											push.setAnsid(temp.getInt("ansid"));
											push.setAskid(temp.getInt("askid"));
											utdi.savaask(push);
											utdi.getNewID(push);
											messageNotificationID++;
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					connCount = 0;
				} else {
					// A null reply starts a new fetch thread up to twice; the third null in a row
					// shows the network-error toast and resets the count.
					if (connCount == 2) {
						Toast.makeText(MessageService.this
								.getApplicationContext(), "网络连接异常！",
								1000).show();
						connCount = 0;
					} else {
						connCount++;
						new Thread(new FootUpDateExam(footHandler, 4)).start();
					}
				}
				break;
			}
		}
	};

	class FootUpDateExam implements Runnable {
		Handler handler;
		int what;

		public FootUpDateExam(Handler handler, int what) {
			this.handler = handler;
			this.what = what;
		}

		@Override
		public void run() {
			synchronized (this) {

				addExamFromWeb(handler, what);

			}
		}

	}

	private void addExamFromWeb(Handler handler, int what) {
		// ansid holds whatever the handler last stored, so the first poll sends id=0.
		String ItemUrl = "http://answers.example/ask/android/getMyAskAnswer.ashx?username=" + userName + "&id=" + ansid;
		Log.v("RUL", ItemUrl);
		httpUtil.getHtmlByThread(ItemUrl, "UTF-8", handler,
				what);
	}

}
