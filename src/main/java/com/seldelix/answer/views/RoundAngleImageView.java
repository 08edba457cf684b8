/*
 * Clips its drawing to a rounded rectangle. init scales the default radii by screen density and
 * lets the roundWidth and roundHeight XML attributes replace them. onSizeChanged rebuilds the clip
 * path for each new size. onDraw clips the canvas to that path around ImageView's own drawing.
 */
package com.seldelix.answer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its content with rounded corners. roundWidth/roundHeight (pixels) are the
 * corner radii, 5dp each by default.
 */
public class RoundAngleImageView extends ImageView {

	private int roundWidth = 5;
	private int roundHeight = 5;
	private Path path = new Path();

	public RoundAngleImageView(Context context) {
		super(context);
		init(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		float density = context.getResources().getDisplayMetrics().density;
		// The cast truncates, e.g. 5 at density 2.0 gives 10 but at density 1.5 gives 7.
		roundWidth = (int) (roundWidth * density);
		roundHeight = (int) (roundHeight * density);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					com.seldelix.answer.activity.R.styleable.RoundAngleImageView);
			// XML values arrive already in pixels and replace the scaled defaults; an attribute
			// left out keeps the default.
			roundWidth = a.getDimensionPixelSize(
					com.seldelix.answer.activity.R.styleable.RoundAngleImageView_roundWidth, roundWidth);
			roundHeight = a.getDimensionPixelSize(
					com.seldelix.answer.activity.R.styleable.RoundAngleImageView_roundHeight, roundHeight);
			a.recycle();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Reset first so each resize leaves one rectangle in the path instead of adding another.
		path.reset();
		path.addRoundRect(new RectF(0, 0, w, h), roundWidth, roundHeight, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// save and restore limit the clip to this image, so later drawing on the same canvas is
		// not clipped.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
