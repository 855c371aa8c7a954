// Stand-in for Google Mobile Ads' server-side verification options: the stand-in verifies nothing.
package com.google.android.gms.ads.rewarded;

public class ServerSideVerificationOptions {
	public static class Builder {
		/**
		 * Drops the data; the SDK's builder keeps it.
		 */
		public Builder setCustomData(String customData) {
			return this;
		}

		public ServerSideVerificationOptions build() {
			return new ServerSideVerificationOptions();
		}
	}
}
