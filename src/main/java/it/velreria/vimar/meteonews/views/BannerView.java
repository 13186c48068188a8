/*
 * A WebView that loads a given page with JavaScript on and scroll bars hidden, and loads again
 * whenever its URL is replaced.
 */
package it.velreria.vimar.meteonews.views;

import android.content.Context;
import android.webkit.WebView;

public class BannerView extends WebView {

	private String url = null;
	
	/**
	 * Loads nothing and keeps the WebView's default settings.
	 */
	public BannerView(Context context) {
		super(context);
	}

	public BannerView(Context context, String url) {
		super(context);
		
		this.url = url;
		
		getSettings().setJavaScriptEnabled(true);
		getSettings().setLoadsImagesAutomatically(true);
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		
		// Settings come first so the initial load already runs with JavaScript enabled.
		build();
	}
	
	private void build() {
		this.loadUrl(url);
	}
	
	public void updateUrl(String url) {
		this.url = url;
		build();
	}
	
}
