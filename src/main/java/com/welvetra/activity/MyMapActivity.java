/*
 * Shows bike-sharing stations on a map held in a support fragment, drawing a marker and a coloured
 * line from a reference point to each of the nearest stations. onCreateView checks Play services,
 * gets the map and the location service, creates the working lists and requests location updates,
 * then initialisationMap installs the listeners and posts the updateMarker runnable. The station
 * list and the last fix live in Exchange and are shared by location updates, the periodic redraw,
 * the menu actions, long presses and searches, which all draw through ajouterDesStationsSurLaCarte
 * and ajouterPolylineSurLaMap. Long presses and searches keep their markers and lines in the
 * temporary lists, so they can be removed before the next ones are drawn. onResume reloads the
 * stations on a background thread when Exchange flags a modification, and onPause cancels the
 * redraw and the location updates.
 */
package com.welvetra.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;
import android.widget.Toast;

import com.welvetra.data.InfoData;
import com.welvetra.data.Stations;
import com.welvetra.exchange.Exchange;
import com.welvetra.io.DownloadInfo;
import com.welvetra.io.JSonParser;
import com.welvetra.math.Calcul;
import com.welvetra.project.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the location, navigation, info window and search view callbacks itself, but only
 * onLocationChanged and onQueryTextSubmit do any work; the others are empty or return false. Info
 * window clicks are handled by the anonymous listener set in initialisationMap, not by this
 * class's own onInfoWindowClick.
 */
public class MyMapActivity extends Fragment	implements LocationListener,
											ActionBar.OnNavigationListener,
											GoogleMap.OnInfoWindowClickListener,
											SearchView.OnQueryTextListener,
											SearchView.OnCloseListener {

	/**
	 * Refresh item kept by onOptionsItemSelected so that RefreshLocationTask.onPostExecute can
	 * restore its icon.
	 */
	private MenuItem menuitem;

	/**
	 * Filled by the onResume thread before the list is passed through stationsPlusProche into
	 * Exchange; it starts empty.
	 */
	private	List<Stations>				stations;

	private Calcul						calcul;

	/**
	 * Stays null when Play services are unavailable, which onPause checks before releasing
	 * anything.
	 */
	private LocationManager				service;

	/**
	 * Fix read from Exchange at view creation; it only decides the toasts and where
	 * initialisationMap centres the camera. onLocationChanged uses its own parameter instead.
	 */
	private Location					location;

	/**
	 * Copied from Exchange in onCreateView. The value 1 selects the online form of station data
	 * (getPosition, payment terminal, bonus, counts); 0 makes takeInfo read local files instead.
	 */
	private int							NETWORK_AVAILABLE;

	/**
	 * Marker of the last long press, removed when the next long press begins.
	 */
	private Marker						markerTemporaire;
	/**
	 * Markers from long presses and searches, cleared together before a new long press or search.
	 */
	private List<Marker>				listeMarkerTemporaire;
	private List<Polyline>				listePolylineTemporaire;
	/**
	 * Every line drawn by ajouterPolylineSurLaMap, temporary ones included, so viderPolylinesEtMap
	 * can remove them all.
	 */
	private List<Polyline>				listePolylines;

	///Pour les recherches
	private SearchView					mSearchView;
	/**
	 * Shown by onResume while the stations reload and dismissed by the reloading thread.
	 */
	private	ProgressDialog				mProgressDialog;

	private	DownloadInfo				di;


	private int							nbStationsAffiches;

	/**
	 * Delay between periodic redraws, in milliseconds (60 s).
	 */
	final  int 							MARKER_UPDATE_INTERVAL 		= 60000;
	/**
	 * Set from the map fragment in onCreateView and used by every drawing method.
	 */
	GoogleMap 							gMap;

	/**
	 * Provider name chosen in onCreateView and reused by RefreshLocationTask for its own update
	 * request.
	 */
	private String						provider;
	/**
	 * Parses the geocoding reply in onQueryTextSubmit.
	 */
	private	JSonParser					jsp;
	/**
	 * Created with the fragment, so it is bound to that thread's looper, and updateMarker runs
	 * there.
	 */
	Handler 							handler 					= new Handler();
	DownloadInfo						dl;
	private	InfoData					ID;

	/**
	 * Only the station list is prepared here; the map, the location service and the working lists
	 * are set in onCreateView.
	 */
	public MyMapActivity()
	{
		stations 	 	= new ArrayList<Stations>();
		ID					= new InfoData();
		markerTemporaire = null;
	}
	
	/**
	 * Builds the fragment with an arguments bundle whose key "cle" holds "MAP".
	 */
	public static final MyMapActivity newInstance() {
        MyMapActivity f = new MyMapActivity();
        Bundle bundle = new Bundle();
        bundle.putString("cle", "MAP");
        f.setArguments(bundle);
        return f;
    }
	
	/**
	 * Static, so it is shared by every instance and outlives a re-created fragment. It is what
	 * onCreateView returns, and stays null if Play services fail on the very first creation.
	 */
	static View view;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getBaseContext());

		// When Play services are unusable, only the error dialog is shown; none of the fields
		// below are set, so the map, the lists and the location service stay null.
		if(status != ConnectionResult.SUCCESS){
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, getActivity(), requestCode);
			dialog.show();
		}else{

			if (view != null) {
			    // If we are returning from a configuration change:
			    // "view" is still attached to the previous view hierarchy
			    // so we need to remove it and re-attach it to the current one

			    ViewGroup parent = (ViewGroup) view.getParent();

			    if (parent != null)
			        parent.removeView(view);
			  }

			  // Any exception during setup is printed and the static view is still returned,
			  // possibly with the map only partly configured.
			  try {

			    view = inflater.inflate(R.layout.activity_map, container, false);			    


				view.setId(R.id.map);

				// The SupportMapFragment is looked up by R.id.map through the fragment manager,
				// and getMap gives the GoogleMap that all drawing uses.
				gMap	= ( (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map) ).getMap();

				service = (LocationManager)getActivity().getBaseContext().getSystemService(Context.LOCATION_SERVICE);

				boolean enabledGPS = service.isProviderEnabled( LocationManager.GPS_PROVIDER );

				location = Exchange.getLocation();

				// Without a saved fix, the camera goes to the default city's centre at zoom 12,
				// and the toast tells whether GPS is off or no fix is known yet. With a fix,
				// initialisationMap centres on it at zoom 15 instead.
				if ( (location == null) && (enabledGPS == false) )
				{
					Toast.makeText(  getActivity(),"Impossible de vous localiser, veuillez activer le GPS de votre terminal",Toast.LENGTH_LONG).show();
					gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(obtenirPositionEnFonctionDesDonneesChargees(), 12));
				}
				else if (location == null)
				{
					Toast.makeText(  getActivity(),"Impossible de vous localiser", Toast.LENGTH_LONG).show();
					gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(obtenirPositionEnFonctionDesDonneesChargees(), 12));
				}

				// These objects must exist before initialisationMap installs the listeners that
				// use them.
				calcul							= new Calcul();
				di								= new DownloadInfo();
				listePolylines					= new ArrayList<Polyline>();
				listeMarkerTemporaire 			= new ArrayList<Marker>();
				listePolylineTemporaire			= new ArrayList<Polyline>();
				// Read once per view creation; a later change in Exchange is only seen when the
				// view is built again.
				NETWORK_AVAILABLE 				= Exchange.getNetwork_available();
				jsp 							= new JSonParser(getActivity().getApplicationContext(),"");
			 	// Number of nearest stations drawn. It starts at 3 and only "show more" with a
			 	// known fix raises it. The drawing loops stop at the end of Exchange.getStations().
			 	nbStationsAffiches 				= 3;

			 	Criteria criteria = new Criteria();

			 	// Because enabledOnly is false, getBestProvider can return a provider that is
			 	// switched off, so a name here does not mean updates will arrive.
			 	provider = service.getBestProvider(criteria, false);

			 	// Updates come at most every 100 ms and 20 m. onPause removes them; only
			 	// onCreateView or the refresh action requests them again. With no location
			 	// provider at all, the map is set up without them.
			 	if (provider != null)
			 		service.requestLocationUpdates(provider, 100, 20, MyMapActivity.this);

				// Reached only after gMap is set and the temporary lists exist.
				initialisationMap(savedInstanceState);

		   } catch (Exception e) {
			    e.printStackTrace();
			 }

		}

        return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Without this call, onCreateOptionsMenu and onOptionsItemSelected would not be called for
		// this fragment.
		setHasOptionsMenu(true);
	}

	/**
	 * Inflates the map menu and connects the search item's SearchView to this fragment's submit,
	 * change and close callbacks; the searchable info comes from the hosting activity.
	 */
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.map, menu);


        ///Partie menu
    	MenuItem searchItem 		= menu.findItem(R.id.action_search);

    	mSearchView 				= (SearchView) searchItem.getActionView();

    	SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

    	if (null != searchManager)
        {
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        }
    	
    	// The search field stays expanded instead of collapsing to an icon.
    	mSearchView.setIconifiedByDefault(false);
    	
    	mSearchView.setOnQueryTextListener		(this);
    	mSearchView.setOnCloseListener			(this);
    }

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);

		switch ( item.getItemId() )
		{
			case R.id.action_refresh :

				menuitem = item;

				// The refresh item shows a progress bar until RefreshLocationTask resets it.
				menuitem.setActionView(R.layout.progressbar);// just for some time
	            menuitem.expandActionView();// optional to show that it's in the expanded state

				// The fragment is passed as the listener, so the fixes the task asks for arrive in
				// onLocationChanged.
				RefreshLocationTask task = new RefreshLocationTask(this);
		        task.execute();

				break;
			case R.id.menu_showmore :

					// With no fix, the count is not raised: the first nbStationsAffiches stations
					// are drawn again around the default city's centre, on top of what is already
					// shown, since nothing is cleared first.
					if (Exchange.getLocation()==null)
					{
						for (int i = 0;i<nbStationsAffiches && i<Exchange.getStations().size();i++)
						{
							ajouterDesStationsSurLaCarte(Exchange.getStations(),i,obtenirPositionEnFonctionDesDonneesChargees());
							ajouterPolylineSurLaMap(Exchange.getStations(),i,obtenirPositionEnFonctionDesDonneesChargees());
						}
					}
					else{
						// With a fix, one more station is shown: for example 3 becomes 4, the map
						// is cleared, and stations 0 to 3 are redrawn with lines from the fix,
						// unless the station list is shorter.
						nbStationsAffiches++;
						viderPolylinesEtMap(listePolylines);
						for (int i = 0;i<nbStationsAffiches && i<Exchange.getStations().size();i++)
						{
							ajouterDesStationsSurLaCarte(Exchange.getStations(),i,new LatLng(Exchange.getLocation().getLatitude(),Exchange.getLocation().getLongitude()));
							ajouterPolylineSurLaMap(Exchange.getStations(),i,new LatLng(Exchange.getLocation().getLatitude(),Exchange.getLocation().getLongitude()));
						}
					}

				break;

			case R.id.menu_zoomin	:

					gMap.animateCamera(CameraUpdateFactory.zoomIn());
					break;

			case R.id.menu_zoomout	:

				gMap.animateCamera(CameraUpdateFactory.zoomOut());
				break;

			default:break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Maps the name from Exchange.getVilles_defaut() to a fixed centre, comparing names exactly,
	 * case included. An empty name, when no city is saved, gives Paris, whose stations are then
	 * loaded. Any other name, such as "ALL", gives (0, 0).
	 */
	public LatLng obtenirPositionEnFonctionDesDonneesChargees()
	{
		double latitude	= 0;
		double longitude = 0;

		if (Exchange.getVilles_defaut().equals("Amiens"))
		{
			latitude = 49.894067;
			longitude = 2.295753;
		}
		else
		if (Exchange.getVilles_defaut().equals("Besancon"))
		{
			latitude = 47.237829;
			longitude = 6.0240539;
		}
		else
		if (Exchange.getVilles_defaut().equals("Bruxelles-Capitale"))
		{
			latitude = 50.8503463;
			longitude = 4.3517211;
		}
		else
		if (Exchange.getVilles_defaut().equals("Cergy-Pontoise"))
		{
			latitude = 49.04666;
			longitude = 2.095255;
		}
		else
		if (Exchange.getVilles_defaut().equals("Creteil"))
		{
			latitude = 48.790367;
			longitude = 2.455572;
		}
		else
		if (Exchange.getVilles_defaut().equals("Goteborg"))
		{
			latitude = 57.70887;
			longitude = 11.97456;
		}
		else
		if (Exchange.getVilles_defaut().equals("Ljubljana"))
		{
			latitude = 46.0564509;
			longitude = 14.5080702;
		}
		else
		if (Exchange.getVilles_defaut().equals("Luxembourg"))
		{
			latitude = 49.815273;
			longitude = 6.129583;
		}
		else
		if (Exchange.getVilles_defaut().equals("Lyon"))
		{
			latitude = 45.764043;
			longitude = 4.835659;
		}
		else
		if (Exchange.getVilles_defaut().equals("Marseille"))
		{
			latitude = 43.296482;
			longitude = 5.36978;
		}
		else
		if (Exchange.getVilles_defaut().equals("Mulhouse"))
		{
			latitude = 47.750839;
			longitude = 7.335888;
		}
		else
		if (Exchange.getVilles_defaut().equals("Namur"))
		{
			latitude = 50.465328;
			longitude = 4.867665;
		}
		else
		if (Exchange.getVilles_defaut().equals("Nancy"))
		{
			latitude = 48.692054;
			longitude = 6.184417;
		}
		else
		if (Exchange.getVilles_defaut().equals("Nantes"))
		{
			latitude = 47.218371;
			longitude = -1.553621;
		}
		else
		if (Exchange.getVilles_defaut().equals("Paris") || Exchange.getVilles_defaut().equals(""))
		{
			latitude = 48.856614;
			longitude = 2.3522219;
		}
		else
		if (Exchange.getVilles_defaut().equals("Rouen"))
		{
			latitude = 49.443232;
			longitude = 1.099971;
		}
		else
		if (Exchange.getVilles_defaut().equals("Santander"))
		{
			latitude = 43.4623057;
			longitude = -3.8099803;
		}
		else
		if (Exchange.getVilles_defaut().equals("Seville"))
		{
			latitude = 37.3880961;
			longitude = -5.9823299;
		}
		else
		if (Exchange.getVilles_defaut().equals("Stockholm"))
		{
			latitude = 59.32893;
			longitude = 18.06491;
		}
		else
		if (Exchange.getVilles_defaut().equals("Toulouse"))
		{
			latitude = 43.604652;
			longitude = 1.444209;
		}
		else
		if (Exchange.getVilles_defaut().equals("Toyama"))
		{
			latitude = 36.6959518;
			longitude = 137.2136768;
		}
		else
		if (Exchange.getVilles_defaut().equals("Valence"))
		{
			latitude = 44.933393;
			longitude = 4.89236;
		}
		
		return new LatLng(latitude,longitude);
	}

	/**
	 * Sets the map type and UI controls, installs the info window adapter and the click and long
	 * press listeners, centres on a known fix, and starts the redraw cycle one second later. It
	 * needs gMap and the temporary lists, which onCreateView creates before calling it.
	 */
	public void initialisationMap(Bundle savedInstanceState)
	{
						gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						gMap		  .getUiSettings().setMyLocationButtonEnabled(true);
						gMap		  .setMyLocationEnabled(true);
						gMap		  .getUiSettings().setCompassEnabled(true);
						gMap		  .setInfoWindowAdapter(new PopupAdapter(getLayoutInflater(savedInstanceState)));
						gMap		  .setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

							@Override
							public void onInfoWindowClick(Marker marker) {
								// Builds a route from the last fix to the marker, so
								// nothing opens before a first fix.
								if (marker.isInfoWindowShown() && Exchange.getLocation() != null) {
								    // The route goes from the last fix (saddr) to the marker's
								    // position (daddr), each written as latitude,longitude, and
								    // the intent is sent straight to the Maps application's
								    // activity.
								    final Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
								            Uri.parse("http://maps.google.com/maps?saddr=" + Exchange.getLocation().getLatitude()
																						   + "," 
																						   +Exchange.getLocation().getLongitude()
																						   + "&daddr=" 
																						   + marker.getPosition().latitude 
																						   + "," 
																						   + marker.getPosition().longitude));
								    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
								    startActivity(intent);
								}
							}
						});
						
						// A long press replaces the previous selection: the old marker, lines and
						// station markers are removed, a selection marker is placed at the point,
						// then the nearest stations are drawn around it.
						gMap		  .setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
							
							@Override
							public void onMapLongClick(LatLng point) {
									
									//Suppression et remplacement du marker temporaire
									if (markerTemporaire!=null)
									{
										markerTemporaire.remove();
									}

									if (!listePolylineTemporaire.isEmpty())
									{
										viderPolylines(listePolylineTemporaire);
									}

									if (!listeMarkerTemporaire.isEmpty())
									{
										viderMarkers(listeMarkerTemporaire);
									}
									
									markerTemporaire = gMap.addMarker(new MarkerOptions()
									   .position(point)
									   .title("Point selectionn\u00e9")
									   .snippet("")
									   .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_selection)));
									// The selection marker also joins the temporary list, so the
									// next search or long press clears it with the rest.
									listeMarkerTemporaire.add(markerTemporaire);

										// Asks for the three nearest stations to the pressed
										// point; a city with fewer stations gives fewer.
										List<Stations> listeTemporaire = Exchange.getDistance().stationsPlusProchePosition(Exchange.getStations(), point,3);

										for (int i = 0;i<listeTemporaire.size();i++)
										{
											// Each station marker and its line join the temporary
											// lists, so they go away together with the selection.
											listeMarkerTemporaire.add(ajouterDesStationsSurLaCarte(listeTemporaire,i, point));
											listePolylineTemporaire.add(ajouterPolylineSurLaMap(listeTemporaire,i, point));
										}
							}
						});

						if (location!=null)
						{
							gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),location.getLongitude()), 15));
						}

						// First redraw after one second; updateMarker then reschedules itself
						// every MARKER_UPDATE_INTERVAL.
						handler .postDelayed(updateMarker, 1000);

	}
	
	/**
	 * Adds a marker for the station at index compteur and returns it, or null if anything throws.
	 * The snippet holds the address; with online data it adds payment terminal, bonus, free bikes
	 * and free stands lines; then comes the distance from point and a hint that clicking the
	 * window opens the route.
	 */
	private Marker ajouterDesStationsSurLaCarte(List<Stations> laListeDesStations,int compteur,LatLng point)
	{
		try
		{
			// Stays empty when point is null, which leaves a blank line in the snippet.
			String distance	= "";
			Marker res		= null;
			String info 	= laListeDesStations.get(compteur).getAddress();
			
			LatLng latitudelongitude;
		
			if ( NETWORK_AVAILABLE == 1 )
			{
				info +="\nTerminal de paiement : ";
				
				if ( laListeDesStations.get(compteur).isBanking() )
				{
					info +="Oui";
				}
				else info +="Non";
				
				info +="\nStation bonus : ";

				if ( laListeDesStations.get(compteur).isBonus() )
				{
					info +="Oui";
				}
				else info +="Non";
				
				info +="\nV\u00e9los disponibles : " + laListeDesStations.get(compteur).getAvailable_bikes();
				info +="\nPlaces restantes : " + laListeDesStations.get(compteur).getAvailable_bike_stands();
			}

			// Online data gives the position through getPosition(); the local-file form has
			// getLatitude and getLongitude directly on the station.
			if ( NETWORK_AVAILABLE == 1 )
			{
				latitudelongitude = new LatLng( laListeDesStations.get(compteur).getPosition().getLat(),
											    laListeDesStations.get(compteur).getPosition().getLng() );
			}
			else 
			{
				latitudelongitude = new LatLng(laListeDesStations.get(compteur).getLatitude(),
						 					   laListeDesStations.get(compteur).getLongitude()  );
			}
			
			
			if ( point != null )
			{
				// The label is calcul.double2string applied to calcul.distFrom of the two
				// coordinate pairs, point first.
				distance = calcul.double2string( calcul.distFrom(point.latitude,
											     				 point.longitude,
											    				 latitudelongitude.latitude,
											    				 latitudelongitude.longitude) );
			}
			
		    res = gMap.addMarker(new MarkerOptions()
		    .position(latitudelongitude)
			.title(laListeDesStations.get(compteur).getName())
			.snippet(info + '\n' + distance + "\nCliquez sur la bulle pour afficher l'itin\u00e9raire")
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
		    
		    return res;	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Redraws only when there are stations and a fix. gMap.clear() also removes temporary markers
	 * and polylines, but their lists keep the references. The reschedule follows the try, so an
	 * exception does not end the 60 s cycle.
	 */
	Runnable updateMarker = new Runnable() { //Rafraîchissement périodique des stations affichées
		
		public void run() {					//Se reprogramme toutes les 60 secondes
			try {

				if (!Exchange.getStations().isEmpty() && Exchange.getLocation()!= null) {

							gMap.clear();
							// Draws indexes 0 to nbStationsAffiches - 1 from the current fix; with
							// 3 shown and 10 stations, indexes 0, 1 and 2.
							for (int i = 0; i < nbStationsAffiches && i < Exchange.getStations().size(); i++) {
								ajouterDesStationsSurLaCarte(Exchange.getStations(),i,new LatLng(Exchange.getLocation().getLatitude(),Exchange.getLocation().getLongitude()));
								ajouterPolylineSurLaMap(Exchange.getStations(),i,new LatLng(Exchange.getLocation().getLatitude(),Exchange.getLocation().getLongitude()));
							}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.postDelayed(this, MARKER_UPDATE_INTERVAL);
		}
	};

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {return false;}

	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	/**
	 * When Exchange holds the modification flag 1 and the map exists, the flag is reset, the
	 * camera jumps to the default city's centre at zoom 12, a progress dialog opens and a thread
	 * reloads the stations, then posts an immediate redraw. Otherwise the first redraw comes only
	 * after the full 60 s interval.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		if (Exchange.getModification()==1 && gMap != null)
		{
			Exchange.setModification(0);
			gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(obtenirPositionEnFonctionDesDonneesChargees(), 12));
			mProgressDialog = ProgressDialog.show(getActivity(), "Patienter...",
					"Mise \u00e0 jour des informations en cours", true);
			
			// The download runs off the UI thread, while updateMarker goes through handler and
			// runs on the thread that built the fragment. If any step throws, the stations stay as
			// they were, and the redraw and the dismissal still follow.
			Thread u = new Thread() {
		        public void run() {

		            try {
		            	// takeInfo prepares the source for the saved city; the parsed stations are
		            	// then kept in stations and stored in Exchange after passing through
		            	// stationsPlusProche.
		            	takeInfo(Exchange.getVilles_defaut());
						stations 	= dl.getJSonParser().getAllStations();
						Exchange.setStations(Exchange.getDistance().stationsPlusProche(stations));
		            } catch (Exception e) {e.printStackTrace();}
					handler .postDelayed(updateMarker, 0);
					mProgressDialog.dismiss();

		        }
		    };
		    
		    u.start();
		    
		} else handler .postDelayed(updateMarker, MARKER_UPDATE_INTERVAL);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// onResume posts the periodic redraw again.
		handler.removeCallbacks(updateMarker);
		// Without Play services, onCreateView set nothing up to release.
		if (service == null) return;

		// Hides any keyboard left open by the search view, then stops location updates, so
		// onLocationChanged is not called while the fragment is paused.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		
		service.removeUpdates(MyMapActivity.this);
	}

	/**
	 * Saves the fix in Exchange, stores the result of stationsPlusProche on the shared station
	 * list, then clears the map and redraws the first nbStationsAffiches stations with lines from
	 * the new fix. Clearing the map also removes long press and search markers.
	 */
	@Override
	public void onLocationChanged(Location location) {
		Exchange.setLocation(location);
		Exchange.setStations(Exchange.getDistance().stationsPlusProche(Exchange.getStations()));


			viderPolylinesEtMap(listePolylines);
			for (int i = 0;i<nbStationsAffiches && i<Exchange.getStations().size();i++)
			{
				ajouterDesStationsSurLaCarte(Exchange.getStations(),i,new LatLng(location.getLatitude(),location.getLongitude()));
				ajouterPolylineSurLaMap(Exchange.getStations(),i,new LatLng(location.getLatitude(),location.getLongitude()));
			}


	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	/**
	 * Draws a 5 px geodesic line from point to the station at index compteur, records it in
	 * listePolylines and returns it. The colour follows the index: 0 is green, 1 is orange (255,
	 * 140, 7), and 2 or more is red.
	 */
	public Polyline ajouterPolylineSurLaMap(List<Stations> liste,int compteur, LatLng point)
	{
		Polyline 	leTraceHtml 			= null;
		int			c						= Color.RED;
		LatLng latitudelongitude;

		switch (compteur)
			{
			 case 0 : c = Color.GREEN; 									  break;
			 case 1 : c = Color.argb(255, 255,140,7);					  break;
			 default : c= Color.RED;
			}

			if ( NETWORK_AVAILABLE == 1 )
			{
				latitudelongitude = new LatLng( liste.get(compteur).getPosition().getLat(),
												liste.get(compteur).getPosition().getLng() );
			}
			else
			{
				latitudelongitude = new LatLng(liste.get(compteur).getLatitude(),
									  		   liste.get(compteur).getLongitude()  );
			}

			leTraceHtml = gMap.addPolyline(new PolylineOptions()
		    .add(point,
		    	 latitudelongitude)
		    .width(5)
		    .color(c)
		    .geodesic(true));

			listePolylines.add(leTraceHtml);

		return leTraceHtml;
	}

	/**
	 * Removes the tracked lines and empties the list, then clears every marker and shape on the
	 * map; callers redraw what they need afterwards.
	 */
	public void viderPolylinesEtMap(List<Polyline> lst)
	{
		viderPolylines(lst);
		gMap.clear();
	}

	/**
	 * Removes each line from the map, then empties the list so no removed line stays referenced.
	 */
	public void viderPolylines(List<Polyline> lst)
	{
		for (int i = 0;i<lst.size();i++)
		{
			lst.get(i).remove();
		}

		lst.clear();
	}

	/**
	 * Same as viderPolylines, for markers.
	 */
	public void viderMarkers(List<Marker> lst)
	{
		for (int i = 0;i<lst.size();i++)
		{
			lst.get(i).remove();
		}

		lst.clear();
	}
	
	/**
	 *
	 * Le code suivant correspond a l'IHM de la recherche
	 *
	 */

	@Override
	public boolean onClose() {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}


	/**
	 * Posts a location request with no time or distance limit to the UI thread, which has the
	 * looper that requestLocationUpdates without a Looper argument needs. It then waits two
	 * seconds in the background and restores the refresh item. Fixes arriving during or after the
	 * wait go to locationListener, here the fragment.
	 */
	private class RefreshLocationTask extends AsyncTask<String, Void, String> {

	    private LocationListener locationListener;
	    public RefreshLocationTask(LocationListener loc) {
	        locationListener = loc;
	    }
	    @Override
	    protected String doInBackground(String... params) {
	    	
	    	getActivity().runOnUiThread(new Runnable() {
	             public void run() {
		    	        try {
		    	        	// Made again for the same listener, this request replaces the 100 ms,
		    	        	// 20 m one, and it stays active until onPause removes the updates.
		    	        	service.requestLocationUpdates(provider, 0, 0, locationListener);
		    	        }
		    	        catch(IllegalArgumentException iae)
		    	        {
		    	        	iae.printStackTrace();
		    	        }
		    	        catch(RuntimeException re)
		    	        {
		    	        	re.printStackTrace();
		    	        	System.out.println("erreur runtime Exception");
		    	        }
	             }
	         });
	    	
	    	try {
				// The wait only sets how long the progress bar is shown; it does not wait for a
				// fix.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
	    	return null;
	    	
	    }

	    @SuppressLint("NewApi")
		@Override
	    protected void onPostExecute(String result) {
	    	// Runs on the UI thread after the wait, giving the item back its normal icon.
	    	menuitem.collapseActionView();
			menuitem.setActionView(null);// change the progress icon into refresh again.
	    }
	}

	/**
	 * Geocodes the query, keeps the results nearest the default city's centre, and for each puts a
	 * selection marker plus its nearest stations with lines, replacing earlier temporary ones. A
	 * query that is just a single or a double quote is ignored. It always returns false, and the
	 * search view is shown again even after an error.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		try{

			if (!query.equals("'") && !query.equals("\"")) {
				 int compteur	=0; //Compteur d'adresse sur la requete
				 // The view is hidden during the blocking geocode call and shown again after the
				 // try.
				 mSearchView.setVisibility(View.INVISIBLE);
				 // Only earlier long press and search items are cleared; the map itself is not, so
				 // the periodic station markers stay.
				 viderMarkers(listeMarkerTemporaire);
				 viderPolylines(listePolylineTemporaire);

				 // The query is URL-encoded, spaces becoming '+'. Each returned string is
				 // "address%lat%lng"; fields 1 and 2 are parsed as doubles, and a parse error
				 // aborts the whole search through the catch.
				 List<String> listedesResultats 					= jsp.getLatLng(di.convertAddressToJson("http://maps.googleapis.com/maps/api/geocode/json?address=" + URLEncoder.encode(query, "UTF-8") + "&sensor=true"));

				 //On crée une liste de latlng, on les sépare via la liste reçue.
				 List<LatLng> listeProvisoireDesResultatsLatLng	= new ArrayList<LatLng>();

				 for (String unString:listedesResultats)
				 {
					 // For example "address%48.85%2.35" splits into the address, latitude 48.85
					 // and longitude 2.35.
					 String[] leDecoupageDuString = unString.split("%");

					 listeProvisoireDesResultatsLatLng.add(new LatLng(Double.parseDouble(leDecoupageDuString[1]), Double.parseDouble(leDecoupageDuString[2])));
				 }

				 //On stocke tous les résultats dans la liste puis on récupère les 3 points les plus proches du centre de la ville choisie
				 List<LatLng> lstlatlng = Exchange.getDistance().stationsPlusProcheEntreDeuxPositions(listeProvisoireDesResultatsLatLng,obtenirPositionEnFonctionDesDonneesChargees(),3);

				 //On boucle sur les 3 résultats et je récupère les stations les plus proche de chaque position
				 for (LatLng latLng : lstlatlng) {

					 // If Exchange holds no stations, lstprov.get(0) below throws and the catch
					 // ends the whole search.
					 List<Stations> lstprov = Exchange.getDistance().stationsPlusProchePosition(Exchange.getStations(),latLng,3);

					 // The camera moves to the nearest station of the first result, read in the
					 // station data's form, as in ajouterDesStationsSurLaCarte.
					 if (compteur==0) gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(NETWORK_AVAILABLE == 1 ? new LatLng(lstprov.get(0).getPosition().getLat(), lstprov.get(0).getPosition().getLng()) : new LatLng(lstprov.get(0).getLatitude(), lstprov.get(0).getLongitude()), 13));

					 String nomDeLaRueFormate = "";

					 //Chaque point doit mener à une adresse différente : la variable "query" ne suffit pas,
					 //on récupère la ligne de la liste correspondant au point, qui contient l'adresse lisible

						for (String unString : listedesResultats) {
							String[] leDecoupageDuString = unString.split("%");
							// The address is found by exact comparison of the parsed coordinates:
							// the first line with the same latitude and longitude wins, and with
							// no match the title stays empty.
							if (Double.parseDouble(leDecoupageDuString[1]) == latLng.latitude && Double.parseDouble(leDecoupageDuString[2]) == latLng.longitude) {
								nomDeLaRueFormate = leDecoupageDuString[0];
								break;
							}
						}

					 // ++compteur numbers the results from 1, such as "Résultat : 2/3" for the
					 // second of three, and also keeps later results from moving the camera.
					 listeMarkerTemporaire.add(gMap.addMarker(new MarkerOptions()
							 .position(latLng)
							 .title(nomDeLaRueFormate)
							 .snippet("R\u00e9sultat : " + ++compteur + "/" + lstlatlng.size())
							 .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_selection))));

					 for (int i = 0; i < lstprov.size(); i++) {
						 listeMarkerTemporaire.add(ajouterDesStationsSurLaCarte(lstprov, i, latLng));
						 listePolylineTemporaire.add(ajouterPolylineSurLaMap(lstprov, i, latLng));
					 }
				 }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mSearchView.setVisibility(View.VISIBLE);
		
		return false;
	}

	/**
	 * Chooses the station source for a city. When NETWORK_AVAILABLE is 0 it is a local file named
	 * after the city plus ".json", with last argument 1; otherwise it is a URL from
	 * getURLStationsList or getURLContractListStations(ville), with last argument 0. "ALL" and an
	 * empty name give Paris.json offline and the full list online.
	 */
	private void takeInfo(String ville)
	{
		if (NETWORK_AVAILABLE == 0)
		{
			if (ville.equals("ALL") || ville.equals("")) { 	
				dl = new DownloadInfo("Paris.json",getActivity().getBaseContext(),1);		
			}
			else
			{
				dl = new DownloadInfo(ville+".json",getActivity().getBaseContext(),1);
			}
			
		}
		else {
			if (ville.equals("ALL") || ville.equals("")) {
				dl = new DownloadInfo(ID.getURLStationsList(),getActivity().getBaseContext(),0);
				System.out.println("je telecharge toutes les infos");
				
		    } else { 
		    	dl = new DownloadInfo(ID.getURLContractListStations(ville), 
		    						  getActivity().getBaseContext(), 
		    						  0);
		    	System.out.println("je telecharge les infos de " + ville);
		}
		}
	}

}
