/*
 * Displays the HTML passed as the "context" extra in one TextView, with images loaded through
 * MyImageGetter and tags handled by MyTagHandler; initView must run first so that allContext is
 * set.
 */
package com.seldelix.answer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.seldelix.answer.utils.MyImageGetter;
import com.seldelix.answer.utils.MyTagHandler;

public class BaseOtherActivity extends Activity{
	private TextView allContext;
	private String context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseother);
		initView();
		   	     context=this.getIntent().getExtras().getString("context");
		   	    allContext.setText(Html.fromHtml(context, new MyImageGetter(this, allContext), new MyTagHandler(this)));
	}
	
	private void initView() {
		allContext=(TextView) findViewById(R.id.baseoeher_detail_context);
		
	}

}
