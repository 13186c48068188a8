/*
 * RelativeLayout subclass with no behaviour of its own; its three constructors forward to the
 * superclass, so it can be built in code or inflated from XML.
 */
package it.velreria.vimar.meteonews.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MainHolderLayout extends RelativeLayout {

	public MainHolderLayout(Context context) {
		super(context);
	}

	public MainHolderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainHolderLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
