// Stand-in for Qiniu Android SDK's com.qiniu.android.storage.UploadManager: posts the file as a multipart form
// (token, key, x: params, crc32, file) to the zone's upload host with HttpURLConnection (so the JVM proxy applies) on a
// background thread, then calls the handler on the main thread with the reply's status and JSON.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

public class UploadManager {
	private final Configuration config;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public UploadManager() {
		this(new Configuration.Builder().build());
	}

	public UploadManager(Configuration config) {
		this.config = config;
	}

	/**
	 * A file always goes up in one request here, whatever its size, while Qiniu's SDK switches to
	 * a chunked, resumable upload above the put threshold.
	 */
	public void put(final File file, final String key, final String token, final UpCompletionHandler completion,
			final UploadOptions options) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ResponseInfo info;
				JSONObject json = null;
				try {
					// Only one attempt is made here, and a failure goes straight to the completion
					// handler as status -1; Qiniu's SDK retries a failed request.
					HttpURLConnection conn = (HttpURLConnection) new URL(config.zone.upHost).openConnection();
					conn.setConnectTimeout(config.connectTimeout * 1000);
					conn.setReadTimeout(config.responseTimeout * 1000);
					String boundary = UUID.randomUUID().toString();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					Map<String, String> fields = new LinkedHashMap<>();
					// A null or empty token is not checked here and is sent as given; Qiniu's SDK
					// rejects such an argument before any request and reports it to the completion
					// handler.
					fields.put("token", token);
					if (key != null)
						fields.put("key", key);
					if (options != null && options.params != null)
						fields.putAll(options.params);
					byte[] data = Files.readAllBytes(file.toPath());
					if (options != null && options.checkCrc) {
						CRC32 crc = new CRC32();
						crc.update(data);
						fields.put("crc32", String.valueOf(crc.getValue()));
					}
					String mime = options != null && options.mimeType != null ? options.mimeType : "application/octet-stream";
					StringBuilder head = new StringBuilder();
					for (Map.Entry<String, String> f : fields.entrySet())
						head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
								.append(f.getKey()).append("\"\r\n\r\n").append(f.getValue()).append("\r\n");
					head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
							.append(key != null ? key : file.getName()).append("\"\r\nContent-Type: ").append(mime).append("\r\n\r\n");
					OutputStream out = conn.getOutputStream();
					out.write(head.toString().getBytes("UTF-8"));
					out.write(data);
					out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
					out.close();
					int status = conn.getResponseCode();
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					String body = in == null ? "" : read(in);
					conn.disconnect();
					try {
						json = new JSONObject(body);
					} catch (Exception notJson) {
						json = null;
					}
					info = new ResponseInfo(status, body);
				} catch (IOException e) {
					info = new ResponseInfo(-1, e.toString());
				}
				final ResponseInfo result = info;
				final JSONObject response = json;
				handler.post(new Runnable() {
					@Override
					public void run() {
						completion.complete(key, result, response);
					}
				});
			}
		}).start();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			buf.write(b, 0, n);
		in.close();
		return buf.toString("UTF-8");
	}
}
