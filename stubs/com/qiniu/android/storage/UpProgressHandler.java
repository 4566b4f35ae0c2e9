// Stand-in for Qiniu Android SDK's com.qiniu.android.storage.UpProgressHandler: only the type is named (callers pass null).
package com.qiniu.android.storage;

/**
 * Empty here; Qiniu's declares progress(String key, double percent).
 */
public interface UpProgressHandler {
}
