/*
 * Adds pull-to-refresh and load-more to a list. The header is an outer LinearLayout around
 * mHeaderContainer, whose layout height tracks a downward drag from the top. The footer grows
 * through its bottom padding on an upward drag at the end of the list. mPullRefreshing and
 * mPullLoading stop either action from starting twice until stopRefresh or stopLoadMore clears
 * them. Both actions call the IXListViewListener directly, so it must be set before any touch can
 * start them.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldelix.answer.activity.R;

/**
 * ListView with a pull-to-refresh header (layout xlistview_header) at position 0 and, when pull
 * load is enabled, a load-more footer (layout xlistview_footer) that loads on a tap or on pulling
 * up at the end of the list.
 */
public class XListView extends ListView {

	/**
	 * Shared by header and footer: NORMAL shows the pull hint, READY the release hint, LOADING the
	 * progress bar.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	// 手指移动距离与头部/底部移动距离之比
	private static final float OFFSET_RADIO = 1.8f;
	// 上拉超过此距离(px)松开即加载更多
	private static final int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * Raw Y of the previous touch event; -1 means no gesture is being tracked.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	private LinearLayout mHeaderView;
	private View mHeaderContainer;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private RotateAnimation mRotateUp;
	private RotateAnimation mRotateDown;
	/**
	 * Declared height of the header content; the container must grow taller than this for a
	 * release to refresh.
	 */
	private int mHeaderViewHeight;
	/**
	 * Only the header remembers its state; setHeaderState uses it to skip repeats and to choose
	 * the arrow animation.
	 */
	private int mHeaderState = STATE_NORMAL;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// 头部高度由包在外面的LinearLayout里的mHeaderContainer的高度决定
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderView = new LinearLayout(context);
		// Height 0 keeps the header collapsed until it is dragged.
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// Read from layout params rather than measured, so it is known before the first layout
		// pass.
		mHeaderViewHeight = mHeaderView.findViewById(R.id.xlistview_header_content)
				.getLayoutParams().height;
		addHeaderView(mHeaderView, null, false);

		mRotateUp = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUp.setDuration(180);
		mRotateUp.setFillAfter(true);
		mRotateDown = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDown.setDuration(180);
		mRotateDown.setFillAfter(true);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// The footer starts disabled, with its content hidden and not clickable.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次,且在设置adapter之前
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * Disabling hides the footer's content but leaves the footer view in the list; enabling shows
	 * the normal hint and makes a tap start loading.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
			mFooterView.setClickable(false);
		} else {
			// Enabling clears mPullLoading, so a load can start again even without stopLoadMore.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * Acts only while a refresh runs, collapsing the header to height 0.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * The footer's padding is already reset on release, so only the hint needs restoring here.
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * Clamped at 0, because a negative layout height would be read as match_parent or
	 * wrap_content.
	 */
	private void setHeaderVisibleHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		mHeaderContainer.getLayoutParams().height = height;
		mHeaderContainer.requestLayout();
	}

	private void setHeaderState(int state) {
		// Repeats are ignored so that each move of a drag does not restart the arrow animation.
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_LOADING) {
			mHeaderArrow.clearAnimation();
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			if (state == STATE_READY) {
				mHeaderArrow.clearAnimation();
				mHeaderArrow.startAnimation(mRotateUp);
				mHeaderHint.setText(R.string.xlistview_header_hint_ready);
			} else {
				// Leaving READY turns the arrow back; from LOADING it only clears any animation.
				if (mHeaderState == STATE_READY) {
					mHeaderArrow.startAnimation(mRotateDown);
				} else {
					mHeaderArrow.clearAnimation();
				}
				mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			}
		}
		mHeaderState = state;
	}

	/**
	 * No footer state is stored, so each call sets both hint and progress again.
	 */
	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			mFooterHint.setVisibility(View.INVISIBLE);
			mFooterProgress.setVisibility(View.VISIBLE);
		} else {
			mFooterProgress.setVisibility(View.INVISIBLE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	private void updateHeaderHeight(float delta) {
		// Adds the scaled delta to the current height, e.g. with an 80 px content height a
		// container at 70 moved by 15 becomes 85 and turns READY.
		setHeaderVisibleHeight((int) delta + mHeaderContainer.getLayoutParams().height);
		// During a refresh the header can still be pulled, but its LOADING hint is left as it is.
		if (!mPullRefreshing) {
			setHeaderState(mHeaderContainer.getLayoutParams().height > mHeaderViewHeight ? STATE_READY
					: STATE_NORMAL);
		}
		setSelection(0);
	}

	private void updateFooterHeight(float delta) {
		// e.g. padding 40 plus an upward delta of 18 gives 58, above PULL_LOAD_MORE_DELTA, so the
		// hint turns to READY unless a load is already running.
		int height = mFooterView.getPaddingBottom() + (int) delta;
		if (height < 0) {
			height = 0;
		}
		if (mEnablePullLoad && !mPullLoading) {
			setFooterState(height > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
		mFooterView.setPadding(0, 0, 0, height);
	}

	private void startLoadMore() {
		// Stops a tap and a pull-up release from both starting a load.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		mListViewListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a MOVE arriving without a DOWN first, making its delta 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates keep the delta independent of the list scrolling under the
			// finger.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header comes first: at the top, an open header or a downward move takes the
			// delta, e.g. a 36 px drag down adds 20 px.
			if (getFirstVisiblePosition() == 0
					&& (mHeaderContainer.getLayoutParams().height > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (mFooterView.getPaddingBottom() > 0 || deltaY < 0)) {
				// Negated so that an upward finger move, a negative delta, grows the footer.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Every other action, UP and CANCEL included, ends the gesture.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				int height = mHeaderContainer.getLayoutParams().height;
				// A release with the header taller than its content starts one refresh.
				if (!mPullRefreshing && height > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					mListViewListener.onRefresh();
				}
				// 刷新中停在头部高度,否则收起
				if (mPullRefreshing && height > mHeaderViewHeight) {
					// When a refresh is running but the header is at or below its content height,
					// neither branch runs and the header keeps its size.
					setHeaderVisibleHeight(mHeaderViewHeight);
				} else if (!mPullRefreshing) {
					setHeaderVisibleHeight(0);
				}
			}
			// The footer always snaps back on release; a load starts only when pull load is
			// enabled and the pull passed 50 px.
			if (mFooterView.getPaddingBottom() > 0) {
				if (mEnablePullLoad && mFooterView.getPaddingBottom() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				mFooterView.setPadding(0, 0, 0, 0);
			}
			break;
		}
		// ListView still gets every event, so its normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
