/*
 * Holds one contract as read from JSON. Jackson fills the private fields directly because field
 * visibility is set to any, and the class offers no accessors.
 */
package com.welvetra.data;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;

import java.util.List;

/**
 * Un contrat JCDecaux : une ville ou un réseau de vélos en libre service
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class Contrat {

	private String name;
	private String commercial_name;
	private String country_code;
	private List<String> cities;
}
