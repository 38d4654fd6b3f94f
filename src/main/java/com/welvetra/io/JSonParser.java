/*
 * Turns the JSON text held since construction into typed lists: Jackson's ObjectMapper binds
 * contracts or stations, while getLatLng walks a geocoding response with org.json. Every method
 * catches its own exceptions and prints them.
 */
package com.welvetra.io;

import android.content.Context;

import com.welvetra.data.Contrat;
import com.welvetra.data.Stations;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSonParser {
    
    private ObjectMapper mapper = null;
    private  String data;
    
    public JSonParser(Context context,String data){
    	mapper =  new ObjectMapper();
    	this.data=data;
    }

    public List<Contrat> getAllContracts(){
    	List<Contrat> liste=null;
    	try{
    		// On a parse failure the exception is swallowed and null is returned, so callers must
    		// check for null.
    		liste = mapper.readValue(data, new TypeReference<ArrayList<Contrat>>() {});
    	}catch(Exception e){e.printStackTrace();}
    	
    	return liste;
    }
   
    public List<Stations> getAllStations(){
    	List<Stations> liste=null;
    	try{
    		// Same rule as contracts: a malformed payload yields null, not an empty list.
    		liste = mapper.readValue(data, new TypeReference<ArrayList<Stations>>() {});
    	}catch(Exception e){e.printStackTrace();}
    	
    	return liste;
    }
    
    /**
     * Retourne l'adresse, le lat et le lng de chaque résultat de type "route"
     * @param data La réponse JSON du géocodage
     * @return Une liste de chaînes "adresse%lat%lng"
     */
    public List<String> getLatLng(String data){
    	
    	// A failure midway returns the entries gathered so far.
    	List<String> listeLatLng=new ArrayList<String>();

    	try{
    		JSONArray results = new JSONObject(data).getJSONArray("results");
    		for (int i=0; i<results.length();i++){
    			JSONObject premierePartieDeResult = new JSONObject(results.getJSONObject(i).toString());
    			// Only results whose first type is "route" are kept; a first type of "locality" is
    			// skipped.
    			if(premierePartieDeResult.getJSONArray("types").getString(0).equals("route")){
	    			JSONObject geometry = new JSONObject(results.getJSONObject(i).getString("geometry"));
	    			System.out.println();
	    			JSONObject lnglat = (JSONObject)geometry.get("location");
	    			// Each entry reads like "A%48.85%2.35", the coordinates going through
	    			// Double.parseDouble.
	    			listeLatLng.add(premierePartieDeResult.get("formatted_address")+"%"+Double.parseDouble(lnglat.get("lat").toString())+"%"+Double.parseDouble(lnglat.get("lng").toString()));
    			}
    		}
    	}catch(Exception e){e.printStackTrace();}
    	
    	return listeLatLng;
    } 
}
