/*
 * Stand-in for the maker's helper library com.galberio.easyandroid: the app's TextView.
 */
package com.galberio.easyandroid.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTv extends TextView {

	public CustomTv(Context context) {
		super(context);
	}

	public CustomTv(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
