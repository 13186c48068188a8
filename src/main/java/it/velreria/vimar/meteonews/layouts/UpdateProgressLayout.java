/*
 * A status widget with a fixed caption at the top left, a changeable text line below it and an
 * indeterminate spinner to the right of that text. Callers show or hide the spinner and set the
 * text, and the spinner starts hidden.
 */
package it.velreria.vimar.meteonews.layouts;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UpdateProgressLayout extends RelativeLayout {
	
	private ProgressBar progressBar;
	private TextView text;
	private TextView fixed_text;
	
	public UpdateProgressLayout(Context context, String fixed_text) {
		super(context);
		progressBar = new ProgressBar(getContext());
		// Ids 1000 to 1002 give the RelativeLayout rules anchors to position the views against
		// each other.
		progressBar.setId(1000);
		progressBar.setIndeterminate(true);
		
		text = new TextView(getContext());
		text.setId(1001);
		
		this.fixed_text = new TextView(getContext());
		this.fixed_text.setId(1002);
		this.fixed_text.setText(fixed_text);
		
		RelativeLayout.LayoutParams  fixed_textParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		fixed_textParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		fixed_textParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		fixed_textParam.setMargins(5, 0, 15, 10);
		
		
		RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParam.addRule(RelativeLayout.BELOW, this.fixed_text.getId());
		textParam.addRule(RelativeLayout.CENTER_VERTICAL);
		textParam.setMargins(5, 0, 10, 0);
		
		// The spinner is a square sized to the caption's text size in pixels, so 24 px text gives
		// a 24x24 spinner.
		RelativeLayout.LayoutParams progressBarParam = new RelativeLayout.LayoutParams((int) this.fixed_text.getTextSize(), (int) this.fixed_text.getTextSize());
		progressBarParam.addRule(RelativeLayout.RIGHT_OF, text.getId());
		progressBarParam.addRule(RelativeLayout.CENTER_VERTICAL);
		
		addView(this.fixed_text, fixed_textParam);
		addView(text, textParam);
		addView(progressBar, progressBarParam);
		
		hideProgressAnimation();
	}
	
	public void showProgressAnimation(){
		progressBar.setVisibility(VISIBLE);
	}
	
	/**
	 * INVISIBLE keeps the spinner's space, so the text does not shift when it is toggled.
	 */
	public void hideProgressAnimation(){
		progressBar.setVisibility(INVISIBLE);
	}
	
	public void setText(String text){
		this.text.setText(text);
	}
	
	public TextView getTextView(){
		return this.text;
	}
	
	public TextView getFixedTextView(){
		return this.fixed_text;
	}
}
