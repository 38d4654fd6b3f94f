/*
 * Supplies the content of a marker's info window, inflated from a layout and filled with the
 * marker's title and snippet; the map draws its own frame around it.
 */
package com.welvetra.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvetra.project.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Bulle d'un marqueur : son titre et son snippet, qui tient sur plusieurs lignes.
 */
public class PopupAdapter implements GoogleMap.InfoWindowAdapter {

	private LayoutInflater inflater;

	public PopupAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	// null : on garde le cadre de la carte, seul le contenu change
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// A fresh view is inflated on every call with no parent, so nothing is reused between
		// markers. The popup layout must hold TextViews with ids title and snippet, or the two
		// calls below throw.
		View popup = inflater.inflate(R.layout.popup, null);
		((TextView) popup.findViewById(R.id.title)).setText(marker.getTitle());
		((TextView) popup.findViewById(R.id.snippet)).setText(marker.getSnippet());
		return popup;
	}
}
