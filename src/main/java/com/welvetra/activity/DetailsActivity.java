/*
 * Shows the shared station list as a searchable, pull-to-refresh list with each station's distance
 * from the device, and opens a dialog with a station's details when a row is tapped. onCreateView
 * copies the stations held by Exchange, wires the search box, the refresh gesture and item clicks,
 * subscribes to location updates and draws the first rows through maj. A pull starts GetDataTask,
 * which hands off to raffraichirListe; its loader thread calls takeInfo, sorts the parsed stations
 * by proximity, publishes them back to Exchange and redraws. The volatile isFinish flag lets one
 * load run at a time, and NETWORK_AVAILABLE decides which coordinate fields a station is read
 * from.
 */
package com.welvetra.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.welvetra.data.InfoData;
import com.welvetra.data.Stations;
import com.welvetra.exchange.Exchange;
import com.welvetra.io.DownloadInfo;
import com.welvetra.math.Calcul;
import com.welvetra.project.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DetailsActivity extends Fragment implements AdapterView.OnItemClickListener,
		LocationListener {

	/**
	 * Supplies the distance between two coordinate pairs, its text form for the rows, and the
	 * readable form of a station's last-update time in the dialog.
	 */
	private Calcul calcul = new Calcul();

	/**
	 * Static, so it outlives a single fragment instance; onCreateView detaches it from any old
	 * parent before inflating a new one.
	 */
	private static View view;
	private PullToRefreshListView listStationsFound = null;
	private ArrayAdapter<String> stations;
	/**
	 * Copied from Exchange when the view is built. With 0, stations carry plain latitude and
	 * longitude and the dialog shows just the address; with 1, coordinates sit under getPosition()
	 * and the dialog adds live details.
	 */
	private int NETWORK_AVAILABLE;
	/**
	 * Backs the visible rows in the same order, so a row's position in onItemClick indexes its
	 * station directly.
	 */
	private List<Stations> stationslist;
	private LocationManager service;
	/**
	 * Seeded from Exchange when the view is built and replaced by onLocationChanged with every new
	 * fix.
	 */
	private Location location;
	private String provider;
	private DownloadInfo dl;
	/**
	 * Rows added past the requested position. onItemClick extends the list at every position that
	 * is a multiple of it.
	 */
	private final int MAX = 10;
	private InfoData ID = new InfoData();
	private InputMethodManager imm;
	private EditText inputSearch;
	/**
	 * True while no load runs. GetDataTask clears it before starting one, and the loader thread
	 * sets it back when it ends, whether or not loading worked.
	 */
	private volatile boolean isFinish = true;
	/**
	 * Set by a long press, whose listener returns false so a click still follows; onItemClick then
	 * ignores that one click and clears the flag.
	 */
	private boolean longClick = false;
	/**
	 * Both station names and the query are lower-cased with this locale, so matching ignores case.
	 */
	private Locale defloc = Locale.FRENCH;

	// Instanciation du fragment
	public static final DetailsActivity newInstance() {

		DetailsActivity f = new DetailsActivity();

		// The arguments carry only a key naming this screen.
		Bundle bundle = new Bundle();
		bundle.putString("cle", "DETAILS");
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		// Any exception is printed and leaves the view returned as far as it got, possibly without
		// listeners.
		try {
			view = inflater.inflate(R.layout.details, container, false);

			service = (LocationManager) getActivity().getBaseContext()
					.getSystemService(Context.LOCATION_SERVICE);

			/* LocationListener */
			NETWORK_AVAILABLE = Exchange.getNetwork_available();
			location = Exchange.getLocation();

			Criteria criteria = new Criteria();
			// An empty Criteria with enabledOnly false returns the best provider even if it is
			// currently disabled.
			provider = service.getBestProvider(criteria, false);
			// With no location provider at all, the list is shown without updates.
			if (provider != null)
				service.requestLocationUpdates(provider, 0, 0, this);

			// Starts as a separate list filled one element at a time from the shared stations.
			stationslist = new ArrayList<Stations>();
			for (int i = 0; i < Exchange.getStations().size(); i++)
				stationslist.add(Exchange.getStations().get(i));

			// partie qui gerer l'affichage des stations
			imm = (InputMethodManager) getActivity().getBaseContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputSearch = (EditText) view.findViewById(R.id.inputSearch);
			inputSearch.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// clear d'abord
					if (s.equals("")) {
						stationslist.clear();
						stations.clear();

						// on enleve le filtre
						for (int i = 0; i < Exchange.getStations().size(); i++) {
							stations.add(Exchange.getStations().get(i)
									.getName());
						}
						stationslist = Exchange.getStations();
					} else {
						// Both lists are rebuilt together so each shown row keeps the index of its
						// station; the query "gare", for example, keeps every station whose
						// lower-cased name contains "gare", in the shared list's order.
						stations.clear();
						stationslist.clear();
						for (int i = 0; i < Exchange.getStations().size(); i++) {
							if (Exchange.getStations().get(i).getName()
									.toLowerCase(defloc)
									.contains(s.toString().toLowerCase(defloc))) {
								// distance de la station
								double distance_dune_station;
								// Without a location in Exchange the distance shows as 0;
								// otherwise it is measured from this fragment's latest fix.
								if (Exchange.getLocation() == null) {
									distance_dune_station = 0;
								} else {
									// Offline stations store their coordinates directly, online
									// ones under getPosition().
									if (NETWORK_AVAILABLE == 0) {
										distance_dune_station = calcul
												.distFrom(
														location.getLatitude(),
														location.getLongitude(),
														Exchange.getStations()
																.get(i)
																.getLatitude(),
														Exchange.getStations()
																.get(i)
																.getLongitude());
									} else {
										distance_dune_station = calcul
												.distFrom(
														location.getLatitude(),
														location.getLongitude(),
														Exchange.getStations()
																.get(i)
																.getPosition()
																.getLat(),
														Exchange.getStations()
																.get(i)
																.getPosition()
																.getLng());
									}
								}
								stations.add(Exchange.getStations().get(i)
										.getName()
										+ "\nDistance : "
										+ calcul.double2string(distance_dune_station));
								stationslist.add(Exchange.getStations()
										.get(i));
							}
						}
					}

					// Unlike maj, the filtered list ends without the row asking for more stations.
					stations.notifyDataSetChanged();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}

			});

			listStationsFound = (PullToRefreshListView) view
					.findViewById(R.id.pull_to_refresh_listview);
			// Ajout du mecanisme de raffraichissement
			listStationsFound
					.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
						@Override
						public void onRefresh() {
							// A new task is made for each pull, since an AsyncTask can be executed
							// once.
							GetDataTask t = new GetDataTask();
							t.execute();

						}
					});

			stations = new ArrayAdapter<String>(getActivity().getBaseContext(),
					R.layout.list_item); // Ajout dans la listview
			listStationsFound.setAdapter(stations);
			listStationsFound.setOnItemClickListener(this);
			listStationsFound
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							longClick = true;
							return false;
						}
					});
			// The first draw shows up to MAX stations followed by the row asking for more.
			maj(0);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return view;
	}

	/**
	 * "ALL" or empty means every station. Offline (0) reads a local file, with Paris.json by
	 * default. The last argument is 1 for a file and 0 for a URL. The result is left in dl for
	 * raffraichirListe, and a failure leaves dl null.
	 */
	private void takeInfo(String ville) {
		try {
			if (NETWORK_AVAILABLE == 0) {
				if (ville.equals("ALL") || ville.equals("")) {
					dl = new DownloadInfo("Paris.json", getActivity()
							.getBaseContext(), 1);
				} else {
					dl = new DownloadInfo(ville + ".json", getActivity()
							.getBaseContext(), 1);
				}
			} else {
				if (ville.equals("ALL") || ville.equals("")) {
					dl = new DownloadInfo(ID.getURLStationsList(),
							getActivity().getBaseContext(), 0);
					System.out.println("je telecharge toutes les infos");
				} else {
					dl = new DownloadInfo(ID.getURLContractListStations(ville),
							getActivity().getBaseContext(), 0);
					System.out
							.println("je telecharge les infos de " + ville);
				}
			}
		} catch (Exception e) {
			dl = null;
		}

	} // private void takeInfo(String ville)

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// onCreateView asks for updates again with each new view.
		service.removeUpdates(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Hides the keyboard from this fragment's window on leaving, so it does not stay over the
		// next screen.
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}

	// Mise a jour de la liste des stations
	private void maj(final int position) {
		// Rebuilds the adapter from stationslist. It posts to the UI thread because the loader
		// thread also calls it.

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// ajouter le clear du texte
					inputSearch.getText().clear();
					imm.hideSoftInputFromWindow(
							inputSearch.getWindowToken(), 0);
					// Rows are rebuilt from scratch for indices 0 to position+MAX-1, capped at the
					// list size: with position 10 and 25 stations, rows 0 to 19 appear and the
					// "more" row takes index 20.
					stations.clear();
					for (int i = 0; i < position + MAX; i++) {
						// A row is shown when the list holds it.
						if (i < stationslist.size()) {
							// distance de la station
							double distance_dune_station;
							if (Exchange.getLocation() == null) {
								distance_dune_station = 0;
							} else {
								if (NETWORK_AVAILABLE == 0) {
									distance_dune_station = calcul
											.distFrom(
													location.getLatitude(),
													location.getLongitude(),
													stationslist.get(i).getLatitude(),
													stationslist.get(i).getLongitude());
								} else {
									distance_dune_station = calcul
											.distFrom(location.getLatitude(),
													location.getLongitude(),
													stationslist.get(i).getPosition().getLat(),
													stationslist.get(i).getPosition().getLng());
								}
							}
							stations.add(stationslist.get(i).getName()
									+ "\nDistance : "
									+ calcul.double2string(distance_dune_station));
							stations.notifyDataSetChanged();
						}
					} // for(int i=0;i<position+MAX;i++)
					// Appended last, so its index equals the number of stations shown; after
					// maj(0) with at least ten stations it sits at index 10, a multiple of MAX,
					// and clicking it extends the list.
					stations.add("Afficher d'avantage de stations...");

					stations.notifyDataSetChanged();

				} catch (Exception e) {
					// Any exception here leaves the adapter holding the rows added so far.
					System.out.println("rrrr");
				}
			} // run
		});
	} // private void maj()

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("detailactivity : oncreate");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, final int position,
			long id) {
		if (!longClick) {
			try {
				String str = ((TextView) itemView).getText().toString();
				// After maj(0), clicking index 10 redraws with 20 stations; the dialog code below
				// runs when the clicked text is not the "more" label.
				if (position % MAX == 0 && position != 0)
					maj(position);
				if (!str.equals("Afficher d'avantage de stations...")) {

					// affiche les informations de la station
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					String totale = "";
					String cettestation = "Cette station : ";
					String banking = " - Ne dispose pas d'un terminal de paiement";
					String bonus = " - N'est pas une stations bonus";
					// Bike counts, free stands, status, payment terminal, bonus flag and update
					// time are added when NETWORK_AVAILABLE is 1; otherwise the message is just
					// the address.
					if (NETWORK_AVAILABLE == 1) {
						String last_maj = calcul
								.epoch2humandate(stationslist.get(position)
										.getLast_update());
						// status stays empty for any value other than OPEN or CLOSED.
						String status = "";
						if (stationslist.get(position)
								.getStatus().getStatus().equals("OPEN")) {
							status = " - Est ouverte";
						} else if (stationslist.get(position)
								.getStatus().getStatus().equals("CLOSED")) {
							status = " - Est fermée";
						}
						if (stationslist.get(position).isBanking()) {
							banking = " - Dispose d'un terminal de paiement";
						}
						if (stationslist.get(position).isBonus()) {
							bonus = " - Est une station bonus";
						}
						totale = "\nVélos disponibles : "
								+ stationslist.get(position)
										.getAvailable_bikes()
								+ "\nPlaces restantes : "
								+ stationslist.get(position)
										.getAvailable_bike_stands()
								+ "\n"
								+ cettestation
								+ "\n"
								+ status
								+ "\n"
								+ banking
								+ "\n"
								+ bonus
								+ "\nDernière mises à jour des informations : "
								+ last_maj;
					}
					builder.setMessage(
							stationslist.get(position)
									.getAddress()
									+ totale)
							.setTitle(stationslist.get(position).getName())
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
										}
									});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			} catch (Exception e) {
			}
		} else {
			// Consumes the click that follows a long press, so the next plain click opens a dialog
			// again.
			longClick = false;
		}

	} // public void onItemClick()

	// Geolocalisation
	@Override
	public void onLocationChanged(Location location) {
		// The new fix is only stored; rows show it at the next redraw or filter.
		this.location = location;
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Loads on a separate thread so the download stays off the UI thread. The list is then sorted
	 * by proximity and shared, so the search filter starts from it, before it is redisplayed. A
	 * failed download keeps the list as it was and still ends the refresh.
	 */
	private void raffraichirListe() {

		// The UI thread just starts thread u; the download, parsing and sort happen on u, and maj
		// posts the redraw back to the UI thread.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {

					Thread u = new Thread() {

						@Override
						public void run() {
							try {
								takeInfo(Exchange.getVilles_defaut());

								stationslist = dl.getJSonParser().getAllStations();

								// cherche les stations les plus proches
								stationslist = Exchange.getDistance()
										.stationsPlusProche(stationslist);
								// Exchange receives a new ArrayList holding the sorted stations
								// rather than stationslist itself.
								Exchange.setStations(new ArrayList<Stations>(stationslist));

								maj(0);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Placed after the try so the waiting task is released even when
							// loading threw.
							isFinish = true;
						}
					};

					u.start();

				} catch (Exception e) {
				}
			} // run
		});
	} // private void raffraichirListe()

	@Override
	public void onResume() {
		super.onResume();

	}

	private class GetDataTask extends
			AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {

			try {
				// A pull made while a load runs returns at once, which ends that refresh animation
				// without starting a second load.
				if (isFinish) {
					isFinish = false;
					raffraichirListe();
				} else {
					return null;
				}

				// Polls every half second so the refresh indicator stays until the loader thread
				// sets isFinish.
				while (!isFinish) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				return null;

			}
			return null;
		}

		protected void onPostExecute(String[] result) {

			// onPostExecute runs on the UI thread, so the pull-to-refresh header can be reset
			// here.
			listStationsFound.onRefreshComplete();

			super.onPostExecute(result);
		}
	}
}
