/*
 * Stand-in for the maker's helper library com.galberio.easyandroid: the activity base (layout by
 * name, view injection, doActivity forms, progress dialog, content view).
 */
package com.galberio.easyandroid;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public class FFActivity extends FragmentActivity {
	private View contentView;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layout = FFInjector.layoutOf(this, getClass(), "Activity");
		if (layout != 0) {
			contentView = getLayoutInflater().inflate(layout, null);
			setContentView(contentView);
			FFInjector.inject(this, contentView);
		}
		onAfterOnCreate(savedInstanceState);
	}

	protected void onAfterOnCreate(Bundle savedInstanceState) {
	}

	public View getContentView() {
		return contentView;
	}

	public void doActivity(String className) {
		doActivity(className, null, false, 0, 0);
	}

	public void doActivity(String className, int enterAnim, int exitAnim) {
		doActivity(className, null, false, enterAnim, exitAnim);
	}

	public void doActivity(String className, Bundle extras, int enterAnim, int exitAnim) {
		doActivity(className, extras, false, enterAnim, exitAnim);
	}

	public void doActivity(String className, Bundle extras, boolean finishSelf, int enterAnim, int exitAnim) {
		Intent intent = new Intent();
		intent.setClassName(this, className);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
		overridePendingTransition(enterAnim, exitAnim);
		if (finishSelf) {
			finish();
		}
	}

	public void showProgress() {
		if (progress == null) {
			progress = new ProgressDialog(this);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		if (!progress.isShowing() && !isFinishing()) {
			progress.show();
		}
	}

	public void dismissProgress() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}
}
