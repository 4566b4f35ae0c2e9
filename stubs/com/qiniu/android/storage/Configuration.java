// Stand-in for Qiniu Android SDK's com.qiniu.android.storage.Configuration: upload host and timeouts. Every file goes
// up as one form post, so the chunk settings are accepted and not used.
package com.qiniu.android.storage;

public class Configuration {
	final Zone zone;
	final int connectTimeout;
	final int responseTimeout;

	private Configuration(Builder b) {
		zone = b.zone;
		connectTimeout = b.connectTimeout;
		responseTimeout = b.responseTimeout;
	}

	public static class Builder {
		private Zone zone = Zone.zone0;
		private int connectTimeout = 10;
		private int responseTimeout = 60;

		/**
		 * Qiniu's SDK sends a file above putThreshhold in chunks of chunkSize; both values are
		 * dropped here.
		 */
		public Builder chunkSize(int size) {
			return this;
		}

		public Builder putThreshhold(int size) {
			return this;
		}

		/** seconds */
		public Builder connectTimeout(int timeout) {
			connectTimeout = timeout;
			return this;
		}

		/** seconds */
		public Builder responseTimeout(int timeout) {
			responseTimeout = timeout;
			return this;
		}

		public Builder zone(Zone zone) {
			this.zone = zone;
			return this;
		}

		public Configuration build() {
			return new Configuration(this);
		}
	}
}
