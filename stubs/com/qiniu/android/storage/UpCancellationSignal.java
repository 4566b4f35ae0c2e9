// Stand-in for Qiniu Android SDK's com.qiniu.android.storage.UpCancellationSignal: only the type is named (callers pass null).
package com.qiniu.android.storage;

/**
 * Empty here; Qiniu's declares boolean isCancelled().
 */
public interface UpCancellationSignal {
}
