package com.welvetra.data;

/**
 * <p>Cette classe r√©unit les informations principales de notre application
 * comme le lien pour le downloads des informations et la clef api du provider JCDecaux.</p>
 *
 */
public class InfoData {

	private final String API_KEY = "YOUR_API_KEY";
	private final String URL_START = System.getProperty("jcdecaux.url", "https://api.jcdecaux.com/vls/v1/");
		
	public InfoData(){
		
	}
        
    /**
     * The contract name is appended without URL encoding, so it must already be in the form the
     * API expects.
     */
    public String getURLContractListStations(String contract){
        return URL_START+"stations?apiKey="+API_KEY+"&contract="+contract;       
    }

    public String getURLContractList(){
        return URL_START+"contracts?"+"apiKey="+API_KEY;       
    }

    public String getURLStationsList(){
        return URL_START+"stations?"+"apiKey="+API_KEY;       
    }

}
