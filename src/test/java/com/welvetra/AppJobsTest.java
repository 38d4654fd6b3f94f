/*
 * Checks each user-facing job of the app from end to end under Robolectric. Launches go through
 * AppHost against the local server with a fixed GPS fix, unless a test gives another fix or none.
 * Each test starts from AppHost.prepare. Settings written with ReadWriteSettings before launch
 * choose the default city. Loading runs on background threads, so waits poll in bounded loops, and
 * the helpers drive the looper, menus, pager and list as user actions.
 */
package com.welvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.welvetra.activity.DetailsActivity;
import com.welvetra.activity.FragmentsSliderActivity;
import com.welvetra.activity.PullToRefreshListView;
import com.welvetra.activity.SplashActivity;
import com.welvetra.data.Stations;
import com.welvetra.exchange.Exchange;
import com.welvetra.io.ReadWriteSettings;
import com.welvetra.math.Calcul;
import com.welvetra.project.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** One test for each of the app's jobs, started from its launcher as a phone would. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
	/**
	 * The launch fix. Routes, lines and the camera are checked against these exact values.
	 */
	private static final double LAT = 48.8584, LNG = 2.3470;
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Its shadow removes providers, simulates new fixes and counts the listeners waiting for
	 * fixes.
	 */
	private final LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

	@Before
	public void setUp() throws Exception {
		AppHost.prepare();
	}

	private Activity launch() throws Exception {
		return AppHost.launch(AppHost.fix(LAT, LNG));
	}

	/**
	 * Polls up to 200 rounds, each moving the looper on by 100 ms and sleeping 50 ms of real time
	 * so background threads progress. The wait is bounded at 20 s of looper time and about 10 s of
	 * sleep, and the final assert fails the test if the condition never held.
	 */
	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Checks that each station is no farther from the point than the next, using the app's own
	 * Calcul.distFrom. It reads getPosition, so it holds only for stations in the service form.
	 */
	private static void assertNearestFirst(List<Stations> stations, double lat, double lng) {
		Calcul calcul = new Calcul();
		for (int i = 1; i < stations.size(); i++) {
			Stations a = stations.get(i - 1), b = stations.get(i);
			assertTrue(calcul.distFrom(lat, lng, a.getPosition().getLat(), a.getPosition().getLng())
					<= calcul.distFrom(lat, lng, b.getPosition().getLat(), b.getPosition().getLng()));
		}
	}

	/**
	 * Goes through onMenuItemSelected as the options panel would, so the activity's own menu
	 * handling runs.
	 */
	private static void selectMenu(Activity main, int id) {
		Menu menu = shadowOf(main).getOptionsMenu();
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
	}

	/**
	 * Smooth scrolling is off so the page changes at once; idle then runs whatever the switch
	 * posted to the main looper.
	 */
	private static void showPage(Activity main, int page) {
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(page, false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clickRow(PullToRefreshListView list, int position) {
		// Callers pass adapter positions, without the header. The header count is added back here,
		// and the list's wrapped listener subtracts it again. Example: position 10 with one header
		// clicks raw row 11.
		int raw = position + list.getHeaderViewsCount();
		// The row view is built fresh from the adapter, and raw also serves as the id.
		list.performItemClick(list.getAdapter().getView(raw, null, list), raw, raw);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<Marker> markersTitled(GoogleMap map, String start) {
		return map.getMarkers().stream().filter(m -> m.getTitle().startsWith(start))
				.collect(Collectors.toList());
	}

	/**
	 * Twenty-four stations, all named Paris - Borne, are what the server holds for the default
	 * city; the last check confirms they were sorted by distance from the fix.
	 */
	@Test
	public void startLoadsTheDefaultCityFromTheServerNearestFirstAndOpensTheMainScreen() throws Exception {
		Activity main = launch();

		assertTrue(main instanceof FragmentsSliderActivity);
		// 1 records that the stations came from the network; the offline and fallback tests expect
		// 0.
		assertEquals(1, Exchange.getNetwork_available());
		assertEquals(24, Exchange.getStations().size());
		assertTrue(AppHost.names(Exchange.getStations()).stream().allMatch(n -> n.startsWith("Paris - Borne")));
		assertNearestFirst(Exchange.getStations(), LAT, LNG);
	}

	@Test
	public void splashKeepsAnsweringWhileTheStationsLoad() throws Exception {
		// Built directly, without AppHost.launch, so no fix is ever simulated.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		// With no fix, the loading thread waits five seconds of its own before it loads.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// Looper time is simulated: six seconds pass at once, while the thread's five-second wait
		// runs in real time. So nothing is loaded yet, even though the main thread kept handling
		// messages.
		assertNull(Exchange.getStations());
		// peekNextStartedActivity leaves the intent in place, unlike getNextStartedActivity.
		idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(24, Exchange.getStations().size());
	}

	@Test
	public void startWithoutAnyLocationProviderSetsUpTheMapAndTheList() throws Exception {
		// With every provider removed, the app gets no fix at all, and launch is given none.
		for (String provider : locations.getAllProviders()) {
			shadowOf(locations).removeProvider(provider);
		}
		Activity main = AppHost.launch(null);

		// One header, ten station rows and one more-stations row: the same as with a fix.
		assertEquals(1 + 10 + 1, AppHost.stationList(main).getAdapter().getCount());
		AppHost.map(main).longPress(new LatLng(48.8700, 2.3400));
		// The pressed point and its three nearest stations. There are no markers from a fix to add
		// to them.
		assertEquals(1 + 3, AppHost.map(main).getMarkers().size());
	}

	@Test
	public void startOfflineReadsTheBundledFileOfParis() throws Exception {
		// A null active network is how offline is set up here. The app then reads the bundled
		// Paris file, whose 25 stations are named differently from the server's 24.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		launch();

		assertEquals(0, Exchange.getNetwork_available());
		assertEquals(25, Exchange.getStations().size());
		assertTrue(Exchange.getStations().get(0).getName().startsWith("Paris - Station"));
	}

	@Test
	public void startFallsBackToTheBundledFileWhenTheDownloadFails() throws Exception {
		// The server has no contract for Amiens.
		new ReadWriteSettings().WriteSettings(context, "Amiens", "villes.dat");
		launch();

		// A failed download is recorded as 0, just as having no network is.
		assertEquals(0, Exchange.getNetwork_available());
		// The saved city stays the default even though its stations came from the bundle.
		assertEquals("Amiens", Exchange.getVilles_defaut());
		assertTrue(AppHost.names(Exchange.getStations()).stream().allMatch(n -> n.startsWith("Amiens - Station")));
	}

	@Test
	public void mainScreenShowsMapListAndSettingsInThatOrder() throws Exception {
		Activity main = launch();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);

		assertEquals(3, pager.getAdapter().getCount());
		// The other two titles come from string resources, so these checks depend on their default
		// values.
		assertEquals("Carte", pager.getAdapter().getPageTitle(0));
		assertEquals("Stations", pager.getAdapter().getPageTitle(1));
		assertEquals("Paramètres", pager.getAdapter().getPageTitle(2));
		FragmentsSliderActivity slider = (FragmentsSliderActivity) main;
		assertTrue(slider.getSupportFragmentManager().findFragmentById(R.id.map) != null);
		assertTrue(main.findViewById(R.id.pull_to_refresh_listview) != null);
		// Looked up only after switching, since the pager does not create the settings page's view
		// while the first page is shown.
		showPage(main, 2);
		assertTrue(main.findViewById(R.id.listes_villes) != null);
	}

	@Test
	public void mapShowsTheNearestStationsWithLinesFromTheFixAndRedrawsOnANewFix() throws Exception {
		Activity main = launch();
		GoogleMap map = AppHost.map(main);

		List<Marker> markers = map.getMarkers();
		// Markers follow the order of Exchange's sorted list, so marker i is station i.
		assertEquals(3, markers.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(Exchange.getStations().get(i).getName(), markers.get(i).getTitle());
		}
		assertTrue(markers.get(0).getSnippet().contains("Vélos disponibles : "));
		List<Polyline> lines = map.getPolylines();
		assertEquals(3, lines.size());
		// Each line starts at the fix. The nearest station's line is green and the third's is red.
		assertEquals(LAT, lines.get(0).getPoints().get(0).latitude, 0);
		assertEquals(Color.GREEN, lines.get(0).getColor());
		assertEquals(Color.RED, lines.get(2).getColor());
		// The camera centres on the fix at zoom 15.
		assertEquals(LAT, map.getCameraTarget().latitude, 0);
		assertEquals(15, map.getZoom(), 0);

		// A new fix re-sorts Exchange's stations and redraws markers and lines from it, with no
		// relaunch.
		shadowOf(locations).simulateLocation(AppHost.fix(48.8644, 2.3610));
		shadowOf(Looper.getMainLooper()).idle();
		assertNearestFirst(Exchange.getStations(), 48.8644, 2.3610);
		assertEquals(Exchange.getStations().get(0).getName(), map.getMarkers().get(0).getTitle());
		assertEquals(48.8644, map.getPolylines().get(0).getPoints().get(0).latitude, 0);

		// Away from the map, it is not redrawn every 60 s; back on it, it is again.
		showPage(main, 2);
		// Changing the location without a fix means only the timed redraw can move the lines back
		// to LAT; 61 s covers one 60 s period.
		Exchange.setLocation(AppHost.fix(LAT, LNG));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// Lines still start at the second fix, so nothing was redrawn while settings were shown.
		assertEquals(48.8644, map.getPolylines().get(0).getPoints().get(0).latitude, 0);
		showPage(main, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// Back on the map, the next timed redraw uses the location set above.
		assertEquals(LAT, map.getPolylines().get(0).getPoints().get(0).latitude, 0);
	}

	@Test
	public void mapOfACityWithTwoStationsDrawsTwoOnAFixOnShowMoreAndOnALongPress() throws Exception {
		// Saved before launch, so the app loads this city, which has only two stations.
		new ReadWriteSettings().WriteSettings(context, "Toyama", "villes.dat");
		Activity main = AppHost.launch(AppHost.fix(36.6960, 137.2137));
		GoogleMap map = AppHost.map(main);

		shadowOf(locations).simulateLocation(AppHost.fix(36.6970, 137.2140));
		shadowOf(Looper.getMainLooper()).idle();
		// Two markers, not three, because the city has only two stations.
		assertEquals(2, map.getMarkers().size());
		selectMenu(main, R.id.menu_showmore);
		// Show more cannot go past two stations, so two lines remain.
		assertEquals(2, map.getPolylines().size());
		map.longPress(new LatLng(36.7000, 137.2100));
		map.longPress(new LatLng(36.6900, 137.2200));
		// Two markers from the fix, plus one point and its two stations: only one long press's
		// markers remain.
		assertEquals(2 + 1 + 2, map.getMarkers().size());
	}

	@Test
	public void mapWithoutAFixCentresOnTheDefaultCity() throws Exception {
		// A saved city and no fix make the map fall back to that city's centre.
		new ReadWriteSettings().WriteSettings(context, "Lyon", "villes.dat");
		Activity main = AppHost.launch(null);
		GoogleMap map = AppHost.map(main);

		assertEquals("Impossible de vous localiser", ShadowToast.getTextOfLatestToast());
		assertEquals(45.764043, map.getCameraTarget().latitude, 0);
		assertEquals(4.835659, map.getCameraTarget().longitude, 0);
		// Zoom 12 for the city view, against 15 when centred on a fix.
		assertEquals(12, map.getZoom(), 0);

		// Stations shown from the city's centre open no route before a first fix.
		selectMenu(main, R.id.menu_showmore);
		map.tapMarker(map.getMarkers().get(0));
		map.clickInfoWindow();
		// No intent is started, because there is no fix to route from.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void stationPopupShowsTitleAndSnippetAndItsClickOpensTheRoute() throws Exception {
		Activity main = launch();
		GoogleMap map = AppHost.map(main);
		Marker marker = map.getMarkers().get(0);

		// tapMarker returns the view from the map's info window adapter; its title and snippet ids
		// are those of the popup layout.
		View popup = map.tapMarker(marker);
		assertEquals(marker.getTitle(), ((TextView) popup.findViewById(R.id.title)).getText().toString());
		assertEquals(marker.getSnippet(), ((TextView) popup.findViewById(R.id.snippet)).getText().toString());

		map.clickInfoWindow();
		Intent route = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		// The fix is the start and the marker is the destination, both as plain doubles joined
		// into the URL.
		assertEquals("http://maps.google.com/maps?saddr=" + LAT + "," + LNG + "&daddr="
				+ marker.getPosition().latitude + "," + marker.getPosition().longitude, route.getDataString());
		// The intent names a fixed package instead of leaving the choice to the system.
		assertEquals("com.google.android.apps.maps", route.getComponent().getPackageName());
	}

	@Test
	public void longPressMarksThePointAndItsThreeNearestStations() throws Exception {
		Activity main = launch();
		GoogleMap map = AppHost.map(main);
		LatLng point = new LatLng(48.8700, 2.3400);

		map.longPress(point);

		assertEquals(1, markersTitled(map, "Point selectionné").size());
		// The expected stations come from the app's own distance helper, so this checks the
		// wiring, not the distance maths.
		List<Stations> nearest = Exchange.getDistance().stationsPlusProchePosition(Exchange.getStations(), point, 3);
		for (Stations station : nearest) {
			assertEquals(1, markersTitled(map, station.getName()).size());
		}
		// Compared by identity: the lines must start at the very LatLng passed to longPress.
		assertEquals(3, map.getPolylines().stream().filter(l -> l.getPoints().get(0) == point).count());
	}

	@Test
	public void addressSearchShowsUpToThreeResultsWithTheirNearestStations() throws Exception {
		Activity main = launch();
		GoogleMap map = AppHost.map(main);
		SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView();

		// This query adds nothing, leaving only the three markers from the fix.
		search.setQuery("'", true);
		assertEquals(3, map.getMarkers().size());

		// Five streets hold "saint": the three nearest to the default city, Paris, are kept.
		search.setQuery("saint", true);
		List<Marker> results = map.getMarkers().stream().filter(m -> m.getSnippet().startsWith("Résultat"))
				.collect(Collectors.toList());
		assertEquals(3, results.size());
		assertTrue(results.stream().allMatch(m -> m.getTitle().endsWith("Paris, France")));
		// Three fix markers, three result markers, and three nearest stations for each result.
		assertEquals(3 + 3 + 9, map.getMarkers().size());
		Stations nearest = Exchange.getDistance().stationsPlusProchePosition(Exchange.getStations(),
				results.get(0).getPosition(), 1).get(0);
		// The camera moves to the station nearest the first result, at zoom 13.
		assertEquals(nearest.getPosition().getLat(), map.getCameraTarget().latitude, 0);
		assertEquals(13, map.getZoom(), 0);
	}

	@Test
	public void addressSearchKeepsTheResultsNearestTheChosenCityAlsoOnBundledStations() throws Exception {
		// The server has no contract for Amiens, so its bundled stations are used.
		new ReadWriteSettings().WriteSettings(context, "Amiens", "villes.dat");
		Activity main = launch();
		GoogleMap map = AppHost.map(main);
		SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView();

		search.setQuery("saint", true);
		Marker first = map.getMarkers().stream().filter(m -> m.getSnippet().startsWith("Résultat")).findFirst().get();
		// The first result is the matching street nearest the chosen city.
		assertEquals("Rue Saint-Leu, 80000 Amiens, France", first.getTitle());
		Stations nearest = Exchange.getDistance().stationsPlusProchePosition(Exchange.getStations(), first.getPosition(), 1).get(0);
		// Bundled stations carry latitude, not position, so the camera is checked against
		// getLatitude.
		assertEquals(nearest.getLatitude(), map.getCameraTarget().latitude, 0);
	}

	@Test
	public void menuShowsMoreZoomsAndRefreshes() throws Exception {
		Activity main = launch();
		GoogleMap map = AppHost.map(main);

		selectMenu(main, R.id.menu_showmore);
		// Show more adds the fourth nearest station as the fourth marker.
		assertEquals(4, map.getMarkers().size());
		assertEquals(Exchange.getStations().get(3).getName(), map.getMarkers().get(3).getTitle());
		selectMenu(main, R.id.menu_zoomin);
		// Zoom starts at 15 from the fix, so one step in gives 16, and two steps out then give 14.
		assertEquals(16, map.getZoom(), 0);
		selectMenu(main, R.id.menu_zoomout);
		selectMenu(main, R.id.menu_zoomout);
		assertEquals(14, map.getZoom(), 0);

		MenuItem refresh = shadowOf(main).getOptionsMenu().findItem(R.id.action_refresh);
		selectMenu(main, R.id.action_refresh);
		// While the refresh runs, its action view is a progress bar; it is cleared when the reload
		// ends, which idleUntil waits for.
		assertTrue(refresh.getActionView() instanceof ProgressBar);
		idleUntil(() -> refresh.getActionView() == null);
	}

	@Test
	public void mapReloadsTheStationsOfTheCitySavedInSettings() throws Exception {
		Activity main = launch();
		// Spinner index 9 is Lyon, as the settings test confirms by reading the saved file.
		showPage(main, 2);
		((Spinner) main.findViewById(R.id.listes_villes)).setSelection(9);
		main.findViewById(R.id.save).performClick();
		showPage(main, 0);

		// The map reloads on a background thread once it is shown again after a save, hence the
		// wait.
		idleUntil(() -> AppHost.map(main).getMarkers().stream().allMatch(m -> m.getTitle().startsWith("Lyon - Borne")));
		assertEquals(12, Exchange.getStations().size());
		assertEquals(3, AppHost.map(main).getMarkers().size());
		// The change flag, which the save sets to 1, is back at 0 once the map has reloaded.
		assertEquals(0, Exchange.getModification());

		// The server has no contract for Amiens: the dialog closes and the map keeps Lyon.
		showPage(main, 2);
		((Spinner) main.findViewById(R.id.listes_villes)).setSelection(1);
		main.findViewById(R.id.save).performClick();
		showPage(main, 0);
		// The loading dialog closing marks the end of the failed reload.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(AppHost.map(main).getMarkers().get(0).getTitle().startsWith("Lyon - Borne"));
	}

	@Test
	public void stationListShowsTenRowsAMoreRowAndAStationDialog() throws Exception {
		Activity main = launch();
		PullToRefreshListView list = AppHost.stationList(main);
		ListAdapter rows = list.getAdapter();

		assertEquals(1 + 10 + 1, rows.getCount());
		// Row 1 is the first station after the header; it shows the name and the rounded distance
		// from the fix.
		assertEquals("Paris - Borne 02\nDistance : ± 258 mètres", rows.getItem(1));
		assertEquals("Afficher d'avantage de stations...", rows.getItem(11));
		// Adapter position 10 is the more-stations row. Each click adds ten rows, up to all 24
		// stations.
		clickRow(list, 10);
		assertEquals(1 + 20 + 1, rows.getCount());
		clickRow(list, 20);
		assertEquals(1 + 24 + 1, rows.getCount());

		// Position 0 is the first station, whose click opens its detail dialog.
		clickRow(list, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Paris - Borne 02", shadowOf(dialog).getTitle());
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message.startsWith("Borne 02, Paris\nVélos disponibles : 14\nPlaces restantes : 8"));
		// The station's status and payment flags each become a line of the message.
		assertTrue(message.contains(" - Est ouverte\n - Dispose d'un terminal de paiement"));

		// A main screen that is closed leaves no station list asking for fixes.
		long listening = shadowOf(locations).getLocationUpdateListeners().stream().filter(l -> l instanceof DetailsActivity).count();
		// A second main screen is built and destroyed; the count of station lists listening for
		// fixes must come back to what it was.
		Robolectric.buildActivity(FragmentsSliderActivity.class).setup().destroy();
		assertEquals(listening, shadowOf(locations).getLocationUpdateListeners().stream().filter(l -> l instanceof DetailsActivity).count());
	}

	@Test
	public void typingInTheSearchFieldKeepsTheMatchingStations() throws Exception {
		Activity main = launch();
		ListAdapter rows = AppHost.stationList(main).getAdapter();

		((EditText) main.findViewById(R.id.inputSearch)).setText("borne 1");

		// The typed filter ignores case. Ten names match, and the list then shows the header and
		// no more-stations row.
		assertEquals(1 + 10, rows.getCount());
		for (int i = 1; i < rows.getCount(); i++) {
			assertTrue(rows.getItem(i).toString().startsWith("Paris - Borne 1"));
		}
	}

	@Test
	public void pullingTheListDownReloadsTheDefaultCityAndClosesTheIndicator() throws Exception {
		Activity main = launch();
		PullToRefreshListView list = AppHost.stationList(main);
		View spinner = list.findViewById(R.id.ptr_id_spinner);
		// A pull reloads whichever city is the default in Exchange at that moment, not the one
		// loaded at launch.
		Exchange.setVilles_defaut("Lyon");

		// 400 is past the threshold. The spinner shows at once, because the list shows it before
		// calling the listener.
		AppHost.pull(list, 400);
		assertEquals(View.VISIBLE, spinner.getVisibility());

		// The spinner hides when the refresh ends through onRefreshComplete.
		idleUntil(() -> spinner.getVisibility() == View.GONE);
		assertEquals(1 + 10 + 1, list.getAdapter().getCount());
		assertTrue(list.getAdapter().getItem(1).toString().startsWith("Lyon - Borne"));

		// A failed download closes the indicator and keeps the list; with a filter typed, the
		// next refresh still shows the refreshed stations.
		Exchange.setVilles_defaut("Amiens");
		AppHost.pull(list, 400);
		idleUntil(() -> spinner.getVisibility() == View.GONE);
		assertTrue(list.getAdapter().getItem(1).toString().startsWith("Lyon - Borne"));
		((EditText) main.findViewById(R.id.inputSearch)).setText("borne");
		Exchange.setVilles_defaut("Lyon");
		AppHost.pull(list, 400);
		idleUntil(() -> spinner.getVisibility() == View.GONE);
		assertTrue(list.getAdapter().getItem(1).toString().startsWith("Lyon - Borne"));
	}

	@Test
	public void settingsSaveTheCityAndAskBeforeSavingParis() throws Exception {
		Activity main = launch();
		showPage(main, 2);
		Spinner cities = (Spinner) main.findViewById(R.id.listes_villes);

		cities.setSelection(9);
		main.findViewById(R.id.save).performClick();
		// The save writes the city to villes.dat at once and sets Exchange's change flag to 1.
		assertEquals("Lyon", new ReadWriteSettings().ReadSettings(context, "villes.dat"));
		assertEquals(1, Exchange.getModification());
		assertEquals("Paramètres enregistrés avec succés", ShadowToast.getTextOfLatestToast());

		// Index 0 is Paris, whose save waits for confirmation; until the positive button is
		// pressed, the file keeps Lyon.
		cities.setSelection(0);
		main.findViewById(R.id.save).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(shadowOf(ask).getMessage().toString().endsWith("Etes-vous sur de vouloir sauvegarder ?"));
		assertEquals("Lyon", new ReadWriteSettings().ReadSettings(context, "villes.dat"));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle lets the confirmed save run before the file is read back.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Paris", new ReadWriteSettings().ReadSettings(context, "villes.dat"));

		// The help button opens a dialog titled Aide.
		main.findViewById(R.id.btnhelp).performClick();
		assertEquals("Aide", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle());
	}
}
