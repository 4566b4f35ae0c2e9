/*
 * Stand-in for the maker's helper library com.galberio.easyandroid: base of the app's request
 * helper, holding the context and the HTTP client.
 */
package com.galberio.easyandroid.helpers;

import android.app.Activity;
import android.content.Context;

import com.galberio.easyandroid.http.FFHttpClient;

public class BaseHttpHelper {
	protected Context context;
	protected FFHttpClient httpClient = new FFHttpClient();

	public BaseHttpHelper(Activity activity) {
		this.context = activity;
	}
}
