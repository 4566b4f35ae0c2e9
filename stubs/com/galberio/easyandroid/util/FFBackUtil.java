/*
 * Stand-in for the maker's helper library com.galberio.easyandroid: a pressed look for any view.
 */
package com.galberio.easyandroid.util;

import android.view.MotionEvent;
import android.view.View;

public class FFBackUtil {

	/** Dims the view while it is pressed; the touch still reaches its click listener. */
	public static void addClickedEffect(View view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getActionMasked();
				if (action == MotionEvent.ACTION_DOWN) {
					v.setAlpha(0.6f);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					v.setAlpha(1f);
				}
				return false;
			}
		});
	}
}
