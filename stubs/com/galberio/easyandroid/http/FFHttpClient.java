/*
 * Stand-in for the maker's helper library com.galberio.easyandroid: asynchronous HTTP (GET with a
 * query, POST with a form, download to a file) over HttpURLConnection, which follows the JVM's
 * proxy settings.
 */
package com.galberio.easyandroid.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FFHttpClient {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private static final int TIMEOUT = 30 * 1000;

	public void get(Context context, int requestTag, String url, FFRequestParams params, FFHttpRespHandler handler) {
		String query = params == null ? "" : params.encode();
		execute(requestTag, query.equals("") ? url : url + (url.contains("?") ? "&" : "?") + query, null, handler);
	}

	public void post(Context context, int requestTag, String url, FFRequestParams params, FFHttpRespHandler handler) {
		execute(requestTag, url, params == null ? "" : params.encode(), handler);
	}

	public void download(int requestTag, String url, FFRequestParams params, FFHttpRespHandler handler) {
		get(null, requestTag, url, params, handler);
	}

	private void execute(final int requestTag, final String url, final String form, final FFHttpRespHandler handler) {
		handler.sendStartMsg(requestTag, url);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					handler.sendSuccMsg(request(requestTag, url, form, handler), requestTag, url);
				} catch (Exception e) {
					handler.sendFailureMsg(e, requestTag, url);
				}
				handler.sendFinishMsg(requestTag, url);
			}
		});
	}

	private String request(int requestTag, String url, String form, FFHttpRespHandler handler) throws IOException {
		// non-ASCII characters are sent percent-encoded, as Android's client does
		HttpURLConnection conn = (HttpURLConnection) new URL(URI.create(url).toASCIIString()).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (form != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			if (code >= 400) {
				throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			try {
				if (handler instanceof FFFile1RespHandler) {
					return save(in, conn.getContentLength(), (FFFile1RespHandler) handler, requestTag, url);
				}
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				copy(in, body, null, 0, requestTag, url);
				return body.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private String save(InputStream in, long total, FFFile1RespHandler handler, int requestTag, String url)
			throws IOException {
		handler.file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(handler.file);
		try {
			copy(in, out, handler, total, requestTag, url);
		} finally {
			out.close();
		}
		return handler.file.getAbsolutePath();
	}

	private void copy(InputStream in, OutputStream out, FFFile1RespHandler progress, long total, int requestTag,
			String url) throws IOException {
		long start = System.currentTimeMillis();
		long current = 0;
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
			current += n;
			if (progress != null) {
				long millis = Math.max(1, System.currentTimeMillis() - start);
				progress.sendProgressMsg(total, current, current * 1000 / millis, requestTag, url);
			}
		}
	}
}
