// Stand-in for Qiniu Android SDK's com.qiniu.android.storage.Zone: the upload host of a storage region.
package com.qiniu.android.storage;

public class Zone {
	public static final Zone zone0 = new Zone("http://upload.qiniu.com/");

	final String upHost;

	Zone(String upHost) {
		this.upHost = upHost;
	}
}
