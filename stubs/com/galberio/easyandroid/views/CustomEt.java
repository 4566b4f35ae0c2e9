/*
 * Stand-in for the maker's helper library com.galberio.easyandroid: the app's EditText.
 */
package com.galberio.easyandroid.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEt extends EditText {

	public CustomEt(Context context) {
		super(context);
	}

	public CustomEt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
