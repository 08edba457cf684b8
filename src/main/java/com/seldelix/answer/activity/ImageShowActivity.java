/*
 * Displays the Bitmap passed as the Parcelable extra "bitmap"; the Intent must carry extras, since
 * getExtras is used without a null check.
 */
package com.seldelix.answer.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * 比较图片的展示
 */
public class ImageShowActivity extends Activity {
	Bitmap bit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageshow);
		ImageView image_url_show = (ImageView)findViewById(R.id.image_url_show);
		bit = (Bitmap) this.getIntent().getExtras().getParcelable("bitmap");
		image_url_show.setImageBitmap(bit);
		
	}
}
