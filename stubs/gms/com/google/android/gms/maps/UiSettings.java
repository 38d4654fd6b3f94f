/* Stand-in for the Google Play services maps library, which needs a device service and is not served here. */
package com.google.android.gms.maps;

/** Nothing is drawn, so the map's own buttons have nothing to show. */
public final class UiSettings {

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}
}
