/*
 * Small static helpers around local files. The three support checks share hasExtension, a
 * case-insensitive suffix test, so "PHOTO.JPG" counts as an image. getPathByUri turns a picker's
 * uri into a file path: directly for file uris, otherwise through a one-row MediaStore query in
 * queryData. It returns null for anything it cannot resolve. copyFile logs an IOException instead
 * of throwing it to the caller.
 */
package com.galberio.citymanager.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for attachments: size, supported types by extension, paths of picked content and
 * copy/rename.
 */
public class FileUtil {

	/**
	 * Size in KB, so 20 * 1024 means 20 MB; a missing file gives 0.
	 */
	public static int getFileSize(String path) {
		// The division truncates: a 1536-byte file gives 1, and a file under 1024 bytes gives 0.
		return (int) (new File(path).length() / 1024);
	}

	public static boolean isImageSupport(String path) {
		return hasExtension(path, "png", "jpg", "bmp", "jpeg");
	}

	public static boolean isVedioSupport(String path) {
		return hasExtension(path, "3gp", "mp4");
	}

	public static boolean isAudioSupport(String path) {
		return hasExtension(path, "amr", "mp3", "ogg", "wav", "m4a");
	}

	/**
	 * A null path, e.g. an unresolved uri, is supported by no type.
	 */
	private static boolean hasExtension(String path, String... extensions) {
		if (path == null)
			return false;
		String lower = path.toLowerCase();
		for (String extension : extensions) {
			// Adding the dot means a name like "photojpg", which has no dot, is not treated as a
			// jpg.
			if (lower.endsWith("." + extension))
				return true;
		}
		return false;
	}

	/**
	 * file:// gives its path; content:// gives the MediaStore _data column. A media document uri
	 * ("image:12") is looked up by id in the table of the given type: "image", "video" or "audio".
	 * Returns null when the uri cannot be resolved.
	 */
	public static String getPathByUri(Context context, Uri uri, String type) {
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		if (!"content".equals(uri.getScheme()))
			return null;
		if (DocumentsContract.isDocumentUri(context, uri) && "com.android.providers.media.documents".equals(uri.getAuthority())) {
			// Only the last part after the colon, the row id, is used. The prefix is ignored, and
			// the table is chosen from type; any type other than "video" or "audio" uses the image
			// table.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			Uri table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			if ("video".equals(type))
				table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			else if ("audio".equals(type))
				table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			// The id is passed as a selection argument for the "?" placeholder rather than being
			// pasted into the selection text.
			return queryData(context, table, MediaStore.MediaColumns._ID + "=?", new String[] { split[split.length - 1] });
		}
		// Any other content uri is queried directly for its own _data column.
		return queryData(context, uri, null, null);
	}

	private static String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			// Only the DATA column is requested, and only the first row is read.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst())
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
		} catch (Exception e) {
			// Any failure, including a missing column reported by getColumnIndexOrThrow, is logged
			// and the method returns null.
			Log.e("galberio", "getPathByUri " + uri, e);
		} finally {
			// The finally block closes the cursor on every path, including the early return of a
			// found path.
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	public static void copyFile(String fromPath, String toPath) {
		// Both streams close automatically. FileOutputStream truncates an existing target, so it
		// is replaced rather than appended to.
		try (InputStream in = new FileInputStream(fromPath); OutputStream out = new FileOutputStream(toPath)) {
			byte[] buffer = new byte[8192];
			int read;
			// read returns -1 at the end of the stream. Only the bytes actually read are written,
			// because the last read may fill only part of the buffer.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			Log.e("galberio", "copyFile " + fromPath + " -> " + toPath, e);
		}
	}

	public static void renameFile(String fromPath, String toPath) {
		new File(fromPath).renameTo(new File(toPath));
	}

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}
}
