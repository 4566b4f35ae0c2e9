/*
 * Stand-in for the maker's helper library com.galberio.easyandroid: the app's cache and download
 * folders on external storage, internal storage when there is none.
 */
package com.galberio.easyandroid.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FFDiskUtil {

	public static File getExternalCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		return made(dir != null ? dir : context.getCacheDir());
	}

	public static File getExternalDownLoadDir(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		return made(dir != null ? dir : new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS));
	}

	private static File made(File dir) {
		dir.mkdirs();
		return dir;
	}
}
