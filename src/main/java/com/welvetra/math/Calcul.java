package com.welvetra.math;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

//Recherche le nombre de kilomètres entre la position du téléphone et les points passés en paramètres
public class Calcul {
    public Calcul() {
	}

	/**
	 * Spherical law of cosines. The angle in degrees is scaled by 60 nautical miles per degree,
	 * then 1.1515 miles per nautical mile, then 1.609344 km per mile, so the result is in
	 * kilometres.
	 */
	public double distFrom(double lat1, double lng1, double lat2, double lng2) {
		double theta = lng1 - lng2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		// Rounding can put the cosine of two equal points just above 1, where acos gives NaN.
		dist = Math.acos(Math.min(dist, 1));
		dist = rad2deg(dist);
		return 60.0 * dist * 1.1515 * 1.609344;

	}
	
	public String double2string(double distance){
		String retour;
		int x = (int) distance;
		double y = (distance - x);
		String c = "";
		// Exactly zero means the distance is unknown. For example, 1.5 gives "± 1 km 500 mètres"
		// and 0.25 gives "± 250 mètres".
		if(distance == 0){
			retour = "Inconnue";
		} else {
			// Partie décimale convertie en mètres
			if(x < 1) {
				c += (int)(y*1000);
				retour = c + " mètres";
			} else {
				c += (int)(y*1000);
				retour = x + " km " + c + " mètres";
			}

			retour = "± " + retour;
		}
		return retour;
	}

	private double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	/*:::: This function converts radians to decimal degrees :*/
	private double rad2deg(double rad) {
		return (rad * 180 / Math.PI);
	}
	
	/**
	 * The epoch is in milliseconds, as java.util.Date expects.
	 */
	public String epoch2humandate(long epoch){
        Locale maLocale = new Locale("fr", "FR");
        SimpleDateFormat mediumDateFormat = new SimpleDateFormat("EEEE, d MMM yyyy HH:mm:ss", maLocale);
        String date = mediumDateFormat.format(new Date(epoch));
		return date;
	}

}
