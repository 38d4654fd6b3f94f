/* Stand-in for the Google Play services maps library, which needs a device service and is not served here. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A target with its zoom, or a change of zoom when target is null. */
public final class CameraUpdate {
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
