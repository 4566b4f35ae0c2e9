// Stand-in for Qiniu Android SDK's com.qiniu.android.storage.UploadOptions: extra "x:" form fields, MIME type, CRC check.
package com.qiniu.android.storage;

import java.util.Map;

public class UploadOptions {
	final Map<String, String> params;
	final String mimeType;
	final boolean checkCrc;

	/**
	 * The progress handler and cancellation signal are ignored, unlike Qiniu's SDK, which reports
	 * progress and stops on cancellation.
	 */
	public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
			UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
		this.params = params;
		this.mimeType = mimeType;
		this.checkCrc = checkCrc;
	}
}
