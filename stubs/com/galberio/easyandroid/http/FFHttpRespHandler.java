/*
 * Stand-in for the maker's helper library com.galberio.easyandroid: receives a request's start,
 * success, failure and finish on the main thread.
 */
package com.galberio.easyandroid.http;

import android.os.Handler;
import android.os.Looper;

public abstract class FFHttpRespHandler {

	protected void runOnMain(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public void sendStartMsg(final int requestTag, final String requestUrl) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				onStart(requestTag, requestUrl);
			}
		});
	}

	public void sendSuccMsg(final String content, final int requestTag, final String requestUrl) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				onSuccess(content, requestTag, requestUrl);
			}
		});
	}

	public void sendFailureMsg(final Throwable error, final int requestTag, final String requestUrl) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				onFailure(error, requestTag, requestUrl);
			}
		});
	}

	public void sendFinishMsg(final int requestTag, final String requestUrl) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				onFinish(requestTag, requestUrl);
			}
		});
	}

	protected abstract void onStart(int requestTag, String requestUrl);

	protected abstract void onSuccess(String content, int requestTag, String requestUrl);

	protected abstract void onFailure(Throwable error, int requestTag, String requestUrl);

	protected abstract void onFinish(int requestTag, String requestUrl);
}
