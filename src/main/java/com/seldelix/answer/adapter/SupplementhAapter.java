/*
 * Shows supplement entries as rows of HTML text, rendered with custom image and tag handlers, with
 * the title part colored green and links made clickable. Rows that have a recording get a play
 * button. It plays the file from the recorder folder on external storage through the adapter's
 * MediaPlayer. A static playState flag blocks new playback until the current playback completes.
 */
package com.seldelix.answer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.seldelix.answer.activity.R;
import com.seldelix.answer.entity.Supplement;
import com.seldelix.answer.utils.FileUtils;
import com.seldelix.answer.utils.MyImageGetter;
import com.seldelix.answer.utils.MyTagHandler;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SupplementhAapter extends BaseAdapter {

	private Context mContext;
	private List<Supplement> bcSearch;
	Supplement searchs;
	private MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * This field is static, so playback started from one adapter disables every other instance's
	 * play buttons until onCompletion clears it.
	 */
	private static boolean playState = false;
	public SupplementhAapter(Context mContext, List<Supplement> bcSearch) {
		super();
		this.mContext = mContext;
		this.bcSearch = bcSearch;
	}

	@Override
	public int getCount() {
		return bcSearch.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		searchs = bcSearch.get(position);
		// the row's own item, so the play button uses this row's recording
		final Supplement current = searchs;
		ViewHolder holder = new ViewHolder();
	     View view =LayoutInflater.from(mContext).inflate(R.layout.buchong_list, null);
	     holder.bc_content = (TextView) view.findViewById(R.id.content_buchong);
		 // The title and count strings are concatenated and parsed as one HTML document, so markup
		 // can span both.
		 Spanned spanned= Html.fromHtml(searchs.getBcTitle().toString()+searchs.getBcCount().toString(), new MyImageGetter(mContext, holder.bc_content), new MyTagHandler(mContext));
		 SpannableString ss = new SpannableString(spanned);  
         // The title string is compiled as a regular expression and searched in the rendered text.
         // Each match is colored green with exclusive bounds, so text inserted at its edges does
         // not take the color.
         Pattern p = Pattern.compile(searchs.getBcTitle().toString());  
         Matcher m = p.matcher(ss);  
         while (m.find()) {  
             int start = m.start();  
             int end = m.end();  
             ss.setSpan(new ForegroundColorSpan(Color.rgb(57, 137, 47)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
         } 
		 holder.bc_content.setText(ss);
		 // LinkMovementMethod makes the link spans from the parsed HTML respond to taps.
		 holder.bc_content.setMovementMethod(LinkMovementMethod.getInstance());
       
	     holder.bc_paly = (Button) view.findViewById(R.id.bc_paly);
	      view.setTag(holder);
	    // A null recording path only hides the button. The listener below is still attached.
	    if (searchs.getBcPath() == null) {
			holder.bc_paly.setVisibility(View.GONE);
		}
		holder.bc_paly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While a recording plays, clicks do nothing. playState becomes true only after
				// start succeeds, so a failed prepare leaves it false and the next click tries
				// again.
				if (playState == false) {
					// A new player replaces the field; the previous one is released first.
					mediaPlayer.release();
					mediaPlayer = new MediaPlayer();
					String url = "file://" + FileUtils.getSDPATH()
							+ "SxbAnswer/myRecorder/" + current.getBcPath();
					try {
						mediaPlayer.setDataSource(url);
						mediaPlayer.prepare();
						mediaPlayer.start();
						playState = true;
						mediaPlayer
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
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
	
		return view;
	}
	public static class ViewHolder {
		 
	    TextView bc_content;
		public Button bc_paly;
		}
}
