/*
 * Stand-in for the maker's helper library com.galberio.easyandroid: the app's ImageView.
 */
package com.galberio.easyandroid.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomImg extends ImageView {

	public CustomImg(Context context) {
		super(context);
	}

	public CustomImg(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
