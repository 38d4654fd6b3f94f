package com.welvetra.exchange;

import android.location.Location;
import android.location.LocationManager;

import com.welvetra.data.Stations;
import com.welvetra.io.ReadWriteSettings;
import com.welvetra.math.Distance;

import java.util.List;

/**
 * Process-wide static holder filled by SplashActivity; it is written from the download thread and
 * read from the UI thread. The fields are public, so the setters are not the only way in.
 */
public class Exchange {
	/**Création d'un lieu statique regroupant les infos de la station*/
	public static List<Stations> stations;
	/**
	 * Reset to 0 by SplashActivity at each launch.
	 */
	public static int modification;
	
	/**Permet de sauvergarder les villes paramètres par défaut de l'application*/
	public static String villes_defaut;
	public static ReadWriteSettings rws;
	
	/**Permet de calculer la distance entre deux points*/
	public static Distance distance;
	
	/*Permet de sauvergarder la position courante de l'utilisateur*/
	public static Location location;
	/**
	 * SplashActivity never sets this, so it stays null unless another caller does.
	 */
	public static LocationManager locationmanager;
	
	/*1 Si le réseau est disponible, 0 sinon*/
	public static int network_available;

	public static ReadWriteSettings getRws() {
		return rws;
	}

	public static void setRws(ReadWriteSettings rws) {
		Exchange.rws = rws;
	}

	public static Distance getDistance() {
		return distance;
	}

	public static void setDistance(Distance distance) {
		Exchange.distance = distance;
	}

	public static int getNetwork_available() {
		return network_available;
	}

	/**
	 * 1 when online, 0 when offline; outofSync forces 0 after a failed download.
	 */
	public static void setNetwork_available(int network_available) {
		Exchange.network_available = network_available;
	}

	public static int getModification() {
		return modification;
	}

	public static void setModification(int modification) {
		Exchange.modification = modification;
	}

	public static void setStations(List<Stations> stat){
		stations=stat;
	}
	
	public static List<Stations> getStations(){
		return stations;
	}

	public static String getVilles_defaut() {
		return villes_defaut;
	}

	public static void setVilles_defaut(String villes_defaut) {
		Exchange.villes_defaut = villes_defaut;
	}
	
	public static void setLocation(Location local){
		location=local;
	}
	
	public static Location getLocation(){
		return location;
	}
	
	public static void setLocationmanager(LocationManager local){
		locationmanager=local;
	}
	
	public static LocationManager getLocationmanager(){
		return locationmanager;
	}
}
