/*
 * Hides its header by setting the header's top padding to minus its height, then moves it by
 * changing that padding. Touch events drive a state machine of DONE, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH and REFRESHING. It reacts only while a refresh listener is set. Every event
 * is still passed on to ListView's own handling, so scrolling and clicks work as usual.
 */
package com.seldelix.answer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldelix.answer.activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with a pull-to-refresh header (layout head) at position 0. Pulling the header past its
 * height and releasing calls onRefresh; the header stays in the refreshing state until
 * onRefreshComplete.
 */
public class MyListView extends ListView {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// 手指移动距离与头部移动距离之比
	private static final int RATIO = 2;

	private LinearLayout headView;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	/**
	 * Header height in pixels; top padding runs from minus this (hidden) through 0 (fully shown)
	 * and above while pulled further.
	 */
	private int headContentHeight;
	private int state = DONE;
	/**
	 * True once a gesture has a start point taken while the first row was visible; cleared on up
	 * or cancel.
	 */
	private boolean isRecored;
	private int startY;
	private OnRefreshListener refreshListener;

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		headContentHeight = getResources().getDimensionPixelSize(R.dimen.refresh_header_height);
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Added as not selectable, so taps on the header are not treated as item clicks.
		addHeaderView(headView, null, false);

		// The arrow turns by -180 degrees when a release would refresh, and reverseAnimation turns
		// it back; fillAfter keeps the final angle.
		animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
		setLastUpdated();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// A drag that began while the list was scrolled down starts tracking once the
				// first row shows, using that point as its start.
				if (!isRecored && getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = tempY;
				}
				if (state != REFRESHING && isRecored) {
					// The header moves at half the finger's speed, e.g. with a 60 px header a 150
					// px drag gives pull 75, RELEASE_TO_REFRESH and padding 15, while 80 px gives
					// pull 40, PULL_TO_REFRESH and padding -20.
					int pull = (tempY - startY) / RATIO;
					if (pull <= 0) {
						if (state != DONE) {
							setState(DONE);
						}
					} else if (pull >= headContentHeight) {
						if (state != RELEASE_TO_REFRESH) {
							setState(RELEASE_TO_REFRESH);
						}
					} else if (state != PULL_TO_REFRESH) {
						setState(PULL_TO_REFRESH);
					}
					// In DONE the padding stays as setState reset it; otherwise setSelection(0)
					// keeps the growing header in view.
					if (state != DONE) {
						headView.setPadding(0, pull - headContentHeight, 0, 0);
						setSelection(0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing short of the threshold just hides the header; while REFRESHING,
				// releases and drags change nothing until onRefreshComplete.
				if (state == PULL_TO_REFRESH) {
					setState(DONE);
				} else if (state == RELEASE_TO_REFRESH) {
					setState(REFRESHING);
					refreshListener.onRefresh();
				}
				isRecored = false;
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void setState(int newState) {
		int oldState = state;
		state = newState;
		switch (newState) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh_release_label);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			arrowImageView.clearAnimation();
			// Turn the arrow back only if it had been flipped; coming from DONE it already points
			// the default way.
			if (oldState == RELEASE_TO_REFRESH) {
				arrowImageView.startAnimation(reverseAnimation);
			}
			break;
		case REFRESHING:
			// Padding 0 pins the whole header in view during the refresh, whatever the pull
			// distance was.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	private void setLastUpdated() {
		// Formatted with the default locale and time zone.
		lastUpdatedTextView.setText("最近更新:"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * Must be called on the UI thread when the work begun in onRefresh ends; until then the header
	 * shows the refreshing state and pulls are ignored.
	 */
	public void onRefreshComplete() {
		setState(DONE);
		setLastUpdated();
	}
}
