/*
 * Holds a latitude and longitude that Jackson writes straight into the private fields, read back
 * through the two getters.
 */
package com.welvetra.data;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;

/**
 * La position d'une station donnée par l'API JCDecaux
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class Position {

	private double lat;
	private double lng;

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
