package com.welvetra.data;

/**
 * Les contrats disponibles peuvent avoir le status ouvert ou bien fermé
 * Une station avec le status fermé ne peut pas être utilisable
 *
 */
public enum Status {    
	
	OPEN("OPEN"),
	CLOSED("CLOSED");
 
    private String status;
 
    Status(String status) {
        this.status = status;
    }
 
    public String getStatus() {
        return status;
    }
 
    /**
     * Retourne "true" si la station est ouverte
     * @return "True" si la station est ouverte, "false" sinon
     */
    public boolean action(){
    	
    	// The switch covers both constants; this initial value is never returned.
    	boolean value = true;
    	
    	switch(this){ 	 
    	case OPEN :
    		value = true;
    	break;
    	case CLOSED :
    		value = false;
    	break;
    	}
    	
    	return value;
    }
}
