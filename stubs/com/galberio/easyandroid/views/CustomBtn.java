/*
 * Stand-in for the maker's helper library com.galberio.easyandroid: the app's Button.
 */
package com.galberio.easyandroid.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.galberio.easyandroid.util.FFBackUtil;

public class CustomBtn extends Button {

	public CustomBtn(Context context) {
		super(context);
	}

	public CustomBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void enablePressedEffect() {
		FFBackUtil.addClickedEffect(this);
	}
}
