// Stand-in for Qiniu Android SDK's com.qiniu.android.http.ResponseInfo: the outcome of an upload request.
package com.qiniu.android.http;

public class ResponseInfo {
	/** HTTP status of the reply, -1 when the upload host could not be reached */
	public final int statusCode;
	/** the reply body, or the connection error */
	public final String error;

	/**
	 * For a 200 reply, error holds the body here, while Qiniu's ResponseInfo leaves error null.
	 */
	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	public boolean isOK() {
		return statusCode == 200;
	}

	@Override
	public String toString() {
		return "{ResponseInfo status:" + statusCode + (isOK() ? "" : ", error:" + error) + "}";
	}
}
