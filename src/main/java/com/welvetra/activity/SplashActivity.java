package com.welvetra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.welvetra.data.InfoData;
import com.welvetra.data.Stations;
import com.welvetra.exchange.Exchange;
import com.welvetra.io.DownloadInfo;
import com.welvetra.io.ReadWriteSettings;
import com.welvetra.math.Distance;
import com.welvetra.project.R;

import java.util.List;

/**
 * The handler is an inner class holding a reference to the activity; this annotation only silences
 * the lint warning about it.
 */
@SuppressLint("HandlerLeak")
public class SplashActivity extends Activity implements LocationListener{

	/**
	 * Only this message code triggers the slide-out; any other code goes straight to the default
	 * handling.
	 */
	private static final int STOPSPLASH = 0;

	/**
	 * Création des différents objets
	 */
	
	//Pour récuperer les paramètres 
	private InfoData ID = new InfoData();
	
	//Pour sauvegarder les données
	private ReadWriteSettings rws = new ReadWriteSettings();
	
	//Distance calculator
	private Distance distance = new Distance();
	
	private String provider;
	private LocationManager service;
	
	/**
	 * Pour le download des infos
	 */
	private DownloadInfo dl;
	/**
	 * Set by onLocationChanged or by the fifth polling pass in the worker thread; either way it
	 * ends the one-second polling loops.
	 */
	private volatile boolean locationFound;
	private List<Stations> stationslist;
	
	/**Savoir si le téléchargement des infos est terminé*/
	private volatile boolean isFinish;
	/**
	 * 1 when a connected network was found at start, 0 otherwise. takeInfo uses it to choose the
	 * bundled file or the remote URL.
	 */
	private int NETWORK_AVAILABLE;
	
	/**L'écran d'acceuil est afficher durant 5 secondes*/
	private final long SPLASHTIME = 5000;
	private final transient Handler splashHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == STOPSPLASH){
				
				// Checks isFinish once per second by sending the message again, so the main
				// thread is not held while the download thread runs.
				if(!isFinish){
					sendEmptyMessageDelayed(STOPSPLASH, 1000);
					return;
				}
				
				Animation animation = AnimationUtils.loadAnimation(getBaseContext(),android.R.anim.slide_out_right);
				animation.setAnimationListener(
						new Animation.AnimationListener()
						{
							// The next screen opens only after the slide-out has finished.
							public void onAnimationEnd(Animation animation)
							{
								LinearLayout layout = (LinearLayout) findViewById(R.id.splash);
								layout.setVisibility(View.INVISIBLE);

								Intent intent = new Intent(SplashActivity.this,
										FragmentsSliderActivity.class);
								SplashActivity.this.startActivity(intent);
								// Finishing removes the splash from the back stack, so Back from
								// the next screen does not return here.
								SplashActivity.this.finish();
							}

							public void onAnimationRepeat(Animation animation)
							{                                                                                                              
							} 
							
							public void onAnimationStart(Animation animation) {     
							}                                                       
						});                                 
				LinearLayout ll= (LinearLayout) findViewById(R.id.splash);
				ll.startAnimation(animation);
				
			}
			super.handleMessage(msg);
		}
	};

	
	@Override
	protected void onDestroy() {
		// Removes the listener registered in onCreate so the manager stops calling this activity
		// once it is destroyed.
		service.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/* --- Cette section a pour but de faire un effet de slide ---*/
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android throws if a window feature is requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		isFinish = false;
		locationFound=false;
		
		service=(LocationManager)getSystemService(LOCATION_SERVICE);
		
		Criteria criteria = new Criteria();
		// With an empty Criteria any provider matches, and false allows a disabled provider to be
		// returned.
		provider = service.getBestProvider(criteria, false);
		
		// Zero minimum time and distance, so every fix reaches onLocationChanged. With no location
		// provider at all, the worker's five-second wait is all there is.
		if (provider != null)
			service.requestLocationUpdates(provider, 0, 0, this);
		
		// ReadSettings returns an empty string when the file is missing, and takeInfo treats empty
		// like "ALL", which means Paris.
		String ville = rws.ReadSettings(getApplicationContext(),"villes.dat");
		try {
			//On initialise les variables
			
			//Valeur que nous ont renvoyé les paramètres
			Exchange.setVilles_defaut(ville);
			Exchange.setModification(0);
			
			//On sauvegarde distance
			Exchange.setDistance(distance);
			
			//On sauvegarde rws
			Exchange.setRws(rws);
			
			//1 si disponible 0 sinon
			if(isNetworkAvailable()){
				// This field keeps its value even after outofSync later sets the copy in Exchange
				// to 0.
				NETWORK_AVAILABLE = 1;
			}else{
				NETWORK_AVAILABLE = 0;
			}
			
			Exchange.setNetwork_available(NETWORK_AVAILABLE);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		/**
		 * La capture des données se fait dans un Thread 
		 * en parallèle de l'affichage de l'écran d'accueil.
		 * Les données sont stockées dans la classe Exchange
		 */
		Thread dwInfo = new Thread() {
			@Override
			public void run() {

				// Counts one-second sleeps. On the fifth pass the last network location, which may
				// be null, is stored so the download starts after about five seconds without a
				// fix.
				int compteur=0;
				
				try{
					while(!locationFound){
						compteur++;
						if(compteur==5){
							Exchange.setLocation(service.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
							locationFound=true;
						}
						Thread.sleep(1000);
					}
					
					boolean stop_halt = false;
					// takeInfo swallows its errors and may leave dl null; the next line then
					// throws, and the catch falls back to outofSync.
					takeInfo(ville);

					stationslist = dl.getJSonParser().getAllStations();
					
					stationslist = distance.stationsPlusProche(stationslist);
					
					if(stationslist.equals(null)){
						outofSync(ville);
						stop_halt=true;
					}
					if(!stop_halt){
						Exchange.setStations(stationslist);
					}
					// Set on the success path and in the catch below, so the splash handler's wait
					// loop ends either way.
					isFinish = true;
				}catch(Exception e){
					e.printStackTrace();
					try{
						outofSync(ville);
					}catch(Exception exc){
						exc.printStackTrace();
					}
					isFinish = true;
				}
			}
		};

		dwInfo.start();
		
		/*
		 * Permet d'afficher le Splash Screen auant
		 * le lancement de l'activité suivante
		 */
		Message msg = new Message();
		msg.what = STOPSPLASH;

		// The message arrives after 5000 ms at the earliest; if the download is still running, the
		// handler checks isFinish again each second.
		splashHandler.sendMessageDelayed(msg, SPLASHTIME);
	}
	
   /**
    * Fallback that reads the bundled "<ville>.json", or "Paris.json" for "ALL" or empty, and
    * publishes the stations. Every error here is only printed as "err3".
    */
   private void outofSync(String ville){
       try{
   		//On download
   		
   		dl=null;
   		// Marks the app offline in Exchange even if the network was up, because the remote data
   		// could not be used.
   		Exchange.setNetwork_available(0);
   		if(ville.equals("ALL")||ville.equals("")){
   			dl = new DownloadInfo("Paris.json",getApplicationContext(), 1);
   		}else{
   			dl = new DownloadInfo(ville+".json",getApplicationContext(), 1);
   		}
   		
   		//On recupere les infos
       stationslist = dl.getJSonParser().getAllStations();   	
   	
       //On affiche les stations les plus proches
   	   stationslist = distance.stationsPlusProche(stationslist);
   	
   	   //On met les info dans le container global
   	   Exchange.setStations(stationslist);
   	
   	   // Same five-poll wait as the worker thread. It only applies when the first wait failed
   	   // before a location was stored.
   	   int compteur=0;
  	   while(!locationFound){
  		compteur++;
  		if(compteur==5){
  			Exchange.setLocation(service.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
  			locationFound=true;
  		}
  		Thread.sleep(1000);
   	}
       }catch(Exception e){
    	   System.out.println("err3");
       }
   }
   
   /**
    * Retourne true si un accés réseau est disponible
    * @return true si un accés réseau est disponible, false sinon.
    */
   private boolean isNetworkAvailable() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
	    // A network that exists but is not connected counts as unavailable, the same as when there
	    // is no active network.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
   
   /**
    * Prépare le téléchargement des stations d'une ville donnée
    * @param ville La ville des stations 
    */
	private void takeInfo(String ville) {
		// The last argument is 1 with a bundled file name and 0 with a URL. "ALL" and empty both
		// mean Paris, and exceptions leave dl unchanged.
		try{
	   		
			if(NETWORK_AVAILABLE==0){
				if(ville.equals("ALL")||ville.equals("")){
					System.out.println("iiii2");
					dl = new DownloadInfo("Paris.json",getApplicationContext(), 1);
				}else{
					System.out.println("iiii1"+ville);
					dl = new DownloadInfo(ville+".json",getApplicationContext(), 1);
				}
			}else{		
				if(!ville.equals("ALL")&&!ville.equals("")){
					dl = new DownloadInfo(ID.getURLContractListStations(ville),getApplicationContext(), 0);
					System.out.println("je telecharge les infos de "+ville);
				}else{
					System.out.println("ok999");
					dl = new DownloadInfo(ID.getURLContractListStations("Paris"),getApplicationContext(), 0);
				}
	   		}
		}catch(Exception e){}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Each fix replaces the stored location and releases the worker's polling loop on its next
		// check.
		Exchange.setLocation(location);
		locationFound=true;
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
}
