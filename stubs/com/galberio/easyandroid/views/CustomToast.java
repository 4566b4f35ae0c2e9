/*
 * Stand-in for the maker's helper library com.galberio.easyandroid: toasts drawn with the app's
 * own toast layout.
 */
package com.galberio.easyandroid.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast {
	private static int layoutId, textViewId;

	public static void inits(int layout, int textView) {
		layoutId = layout;
		textViewId = textView;
	}

	public static void toast(Context context, String text) {
		View view = LayoutInflater.from(context).inflate(layoutId, null);
		((TextView) view.findViewById(textViewId)).setText(text);
		Toast toast = new Toast(context.getApplicationContext());
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
