/* Stand-in for the Google Play services maps library, which needs a device service and is not served here. */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
