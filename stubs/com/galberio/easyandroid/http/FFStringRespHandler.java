/*
 * Stand-in for the maker's helper library com.galberio.easyandroid: a handler that takes the reply
 * as text.
 */
package com.galberio.easyandroid.http;

public abstract class FFStringRespHandler extends FFHttpRespHandler {

	@Override
	public abstract void onStart(int requestTag, String requestUrl);

	@Override
	public abstract void onFailure(Throwable error, int requestTag, String requestUrl);

	@Override
	public abstract void onFinish(int requestTag, String requestUrl);
}
