/*
 * Supplies images for Html.fromHtml text: each source at once gets an UrlDrawable holding a light
 * gray 40-pixel square. The shared ImageLoader pool downloads the bitmap meanwhile. On the main
 * thread the wrapper's inner drawable becomes the bitmap, scaled to fit the TextView's content
 * width. The text is then reset so layout uses the new bounds.
 */
package com.seldelix.answer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

/**
 * @function:Html.fromHtml的图片加载：先返回占位图，后台下载<img src>（绝对地址），完成后刷新TextView
 */
public class MyImageGetter implements Html.ImageGetter {

	private static final int PLACEHOLDER_SIZE = 40;
	private Context context;
	private TextView textView;
	private Handler handler = new Handler(Looper.getMainLooper());

	public MyImageGetter(Context context, TextView textView) {
		this.context = context;
		this.textView = textView;
	}

	@Override
	public Drawable getDrawable(final String source) {
		final UrlDrawable urlDrawable = new UrlDrawable();
		urlDrawable.setDrawable(new ColorDrawable(Color.LTGRAY), PLACEHOLDER_SIZE, PLACEHOLDER_SIZE);
		ImageLoader.executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = ImageLoader.loadBitmap(source);
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						// Content width of the TextView; a wider bitmap is scaled keeping its
						// aspect ratio, e.g. 800x600 into 400 px gives 400x300, and before layout
						// (max 0 or less) the natural size is kept.
						int max = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
						if (max > 0 && width > max) {
							height = height * max / width;
							width = max;
						}
						urlDrawable.setDrawable(new BitmapDrawable(context.getResources(), bitmap), width, height);
						// Setting the same text again makes the TextView lay out its spans anew
						// with the image's bounds.
						textView.setText(textView.getText());
					}
				});
			}
		});
		return urlDrawable;
	}

	// 先画占位图，图片下载完成后换成图片
	static class UrlDrawable extends Drawable {
		/**
		 * Set by setDrawable in getDrawable before the wrapper is returned, so draw and the other
		 * delegates always have a target.
		 */
		private Drawable drawable;

		void setDrawable(Drawable d, int width, int height) {
			drawable = d;
			drawable.setBounds(0, 0, width, height);
			// The wrapper's own bounds must follow the inner drawable's, since the text layout
			// sizes the image span from the wrapper.
			setBounds(0, 0, width, height);
		}

		@Override
		public void draw(Canvas canvas) {
			drawable.draw(canvas);
		}

		@Override
		public void setAlpha(int alpha) {
			drawable.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			drawable.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
