/*
 * Stand-in for the maker's helper library com.galberio.easyandroid: a download handler that names
 * the file the reply is written to and hears its progress.
 */
package com.galberio.easyandroid.http;

import java.io.File;

public abstract class FFFile1RespHandler extends FFHttpRespHandler {
	final File file;

	public FFFile1RespHandler(String filePath) {
		file = new File(filePath);
	}

	public FFFile1RespHandler(String dir, String fileName) {
		file = new File(dir, fileName);
	}

	void sendProgressMsg(final long totalSize, final long currentSize, final long speed, final int requestTag,
			final String requestUrl) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				onProgress(totalSize, currentSize, speed, requestTag, requestUrl);
			}
		});
	}

	protected abstract void onProgress(long totalSize, long currentSize, long speed, int requestTag, String requestUrl);
}
