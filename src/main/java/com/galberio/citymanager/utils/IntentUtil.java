/*
 * Builds an ACTION_VIEW intent for a file uri and starts it with FLAG_ACTIVITY_NEW_TASK, so it can
 * be launched from a context that is not an activity.
 */
package com.galberio.citymanager.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Opens a local file in whatever app handles its type.
 */
public class IntentUtil {

	/**
	 * The MIME type comes from the extension after the last dot; an unknown one opens as any
	 * type.
	 */
	public static void openDoc(Context context, String path) {
		// For "Report.PDF" this gives "pdf". A path with no dot gives lastIndexOf -1, so the whole
		// path becomes the extension.
		String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), mimeType != null ? mimeType : "*/*");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
