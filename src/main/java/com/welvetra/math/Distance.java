/*
 * Orders stations or map positions by great-circle distance in kilometres from a reference point,
 * using Calcul.distFrom for each value. Each method fills a distance-keyed map, then repeatedly
 * scans it for the smallest key, removes that entry and appends its value, which gives ascending
 * order in quadratic time. Both maps are instance fields that every call on one instance reuses.
 * Station coordinates come from getLatitude/getLongitude when Exchange.getNetwork_available()
 * returns 0, otherwise from getPosition(). An exception is printed, and the list built so far is
 * returned.
 */
package com.welvetra.math;

import com.welvetra.data.Stations;
import com.welvetra.exchange.Exchange;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Distance {

    Calcul calcul = new Calcul();
    /**
     * Keyed by distance. A station at exactly the same distance as another is keyed just above it,
     * so both are kept.
     */
    private Map<Double, Stations> map = new HashMap<Double, Stations>();
    /**
     * Keys follow the same tie rule as map. Each call to stationsPlusProcheEntreDeuxPositions
     * clears it.
     */
    private Map<Double, LatLng> mapPosition = new HashMap<Double, LatLng>();
    /**
     * Returns up to nbStations positions, nearest first. A count of 0 or less gives an empty list,
     * and a shorter input list gives all of it.
     */
    public List<LatLng> stationsPlusProcheEntreDeuxPositions(List<LatLng> listePosition, LatLng position, int nbStations) {
    	
    	int nombreDeStationsDansLaListe = 0;
    	mapPosition.clear();
    	
    	double value;
		List<LatLng> stations_trier = new ArrayList<LatLng>();
		try{
		for (int i=0; i<listePosition.size(); i++){
			// Kilometres from the reference position to point i.
			value = calcul.distFrom(position.latitude, position.longitude,listePosition.get(i).latitude, listePosition.get(i).longitude);
			while(mapPosition.containsKey(value)) value = Math.nextUp(value);
			mapPosition.put(value, listePosition.get(i));
		}

		// Tri par sélection : on retire à chaque tour la position la plus proche
		while(!mapPosition.isEmpty() && nombreDeStationsDansLaListe < nbStations) {
		    // Start value for the minimum search. Any distance on Earth, at most about 20000 km,
		    // is below it, so the first entry scanned always replaces it.
		    double minimum = 9.999999999999E07;
		    LatLng mini = null;
		    for(Map.Entry<Double, LatLng> entryInner: mapPosition.entrySet()){
		        if(entryInner.getKey() < minimum){
		        	minimum = entryInner.getKey();
		        	mini = entryInner.getValue();
		        }
		    }
		    // Keys are unique, so this removes exactly one entry per pass. For example, keys 0.5,
		    // 2.0 and nextUp(2.0) come out in that order, which keeps equal distances in input
		    // order.
		    mapPosition.remove(minimum);
		    stations_trier.add(mini);
		    nombreDeStationsDansLaListe++;
		}

    	} catch (Exception e){System.err.println("Une erreur est intervenue stationsPlusProchePosition"); e.printStackTrace();}

		// If an exception was caught, this holds only the entries picked before it was thrown.
		return stations_trier;
    	
    }
    /**
     * Like stationsPlusProcheEntreDeuxPositions but for Stations objects. A null position returns
     * null before the map is touched.
     */
    public List<Stations> stationsPlusProchePosition(List<Stations> as, LatLng position, int nbStations) {
    	
    	int nombreDeStationsDansLaListe = 0;
    	if(position == null){
    		return null;
    	} else {
    		map.clear();
    	}
    	double value;
		List<Stations> stations_trier = new ArrayList<Stations>();
		try{
		for (int i=0; i<as.size(); i++){
			if(Exchange.getNetwork_available()==0){
				value = calcul.distFrom(position.latitude, position.longitude,as.get(i).getLatitude(), as.get(i).getLongitude());
			} else {
				value = calcul.distFrom(position.latitude, position.longitude,as.get(i).getPosition().getLat(), as.get(i).getPosition().getLng());
			}
			while(map.containsKey(value)) value = Math.nextUp(value);
			map.put(value, as.get(i));
		}

		while(!map.isEmpty() && nombreDeStationsDansLaListe < nbStations) {
		    double minimum = 9.999999999999E07;
		    Stations mini = null;
		    for(Map.Entry<Double, Stations> entryInner: map.entrySet()){
		        if(entryInner.getKey() < minimum){
		        	minimum = entryInner.getKey();
		        	mini = entryInner.getValue();
		        }
		    }
		    map.remove(minimum);
		    stations_trier.add(mini);
		    nombreDeStationsDansLaListe++;
		}

    	} catch (Exception e){System.err.println("Une erreur est intervenue stationsPlusProchePosition"); e.printStackTrace();}

		return stations_trier;
    	
    }


	/**
	 * Sorts every station by distance from Exchange.getLocation(). The input list is returned
	 * unchanged when the checks below find no usable location.
	 */
	public List<Stations> stationsPlusProche(List<Stations> as) {
		
		if(Exchange.getLocation() == null){
			System.out.println("jai retourner as1");
			return as;
		} else if(Exchange.getLocation().equals("") || Exchange.getLocation().equals(null)){
			System.out.println("jai retourner as2");
			return as;
		}
		
    	
    	double value;
    	// The map is a reused field, and stationsPlusProchePosition leaves the entries past its count.
    	map.clear();
		List<Stations> stations_trier = new ArrayList<Stations>();
		try{
		for (int i=0; i<as.size(); i++){
			if(Exchange.getNetwork_available()==0){
				value = calcul.distFrom(Exchange.getLocation().getLatitude(), Exchange.getLocation().getLongitude(),as.get(i).getLatitude(), as.get(i).getLongitude());
			} else {
				value = calcul.distFrom(Exchange.getLocation().getLatitude(), Exchange.getLocation().getLongitude(),as.get(i).getPosition().getLat(), as.get(i).getPosition().getLng());
			}
			while(map.containsKey(value)) value = Math.nextUp(value);
			map.put(value, as.get(i));
		}

		// There is no count limit here. The loop drains the whole map.
		while(!map.isEmpty()) {
		    double minimum = 9.999999999999E07;
		    Stations mini = null;
		    for(Map.Entry<Double, Stations> entryInner: map.entrySet()){
		        if(entryInner.getKey() < minimum){
		        	minimum = entryInner.getKey();
		        	mini = entryInner.getValue();
		        }
		    }
		    map.remove(minimum);
		    stations_trier.add(mini);
		}

    	} catch (Exception e){System.err.println("Une erreur est intervenue stationsPlusProche"); e.printStackTrace();}

		return stations_trier;
    	
    }
}
