/*
 * Maps one station record from JSON, with Jackson filling the private fields directly. The getters
 * expose the fields the app reads, and their underscored names match the JSON keys.
 */
package com.welvetra.data;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;

/**
 * Une station de vélos. Elle lit les deux formes que l'application charge :
 * celle de l'API JCDecaux (position, status, vélos et places disponibles...)
 * et celle des fichiers embarqués (latitude et longitude seulement).
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class Stations {

	private int number;
	private String contract_name;
	private String name;
	private String address;
	/**
	 * Null for records in the bundled form, which carry latitude and longitude instead, so callers
	 * must read the pair that matches their data.
	 */
	private Position position;
	private boolean banking;
	private boolean bonus;
	private Status status;
	private int bike_stands;
	private int available_bike_stands;
	private int available_bikes;
	private long last_update;
	/**
	 * Left at zero for records in the service form, where position holds the coordinates.
	 */
	private double latitude;
	private double longitude;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public Position getPosition() {
		return position;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public Status getStatus() {
		return status;
	}

	public boolean isBanking() {
		return banking;
	}

	public boolean isBonus() {
		return bonus;
	}

	public int getAvailable_bikes() {
		return available_bikes;
	}

	public int getAvailable_bike_stands() {
		return available_bike_stands;
	}

	public long getLast_update() {
		return last_update;
	}
}
