package com.welvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import com.google.android.gms.maps.model.LatLng;
import com.welvetra.activity.PullToRefreshListView;
import com.welvetra.data.Stations;
import com.welvetra.data.Status;
import com.welvetra.exchange.Exchange;
import com.welvetra.io.DownloadInfo;
import com.welvetra.io.JSonParser;
import com.welvetra.io.ReadWriteSettings;
import com.welvetra.math.Calcul;
import com.welvetra.math.Distance;
import com.welvetra.project.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rules and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final Calcul calcul = new Calcul();

	private static final String ONLINE = "[{\"number\":1,\"contract_name\":\"Paris\",\"name\":\"Near\",\"address\":\"1 rue A\","
			+ "\"position\":{\"lat\":48.8590,\"lng\":2.3470},\"banking\":true,\"bonus\":false,\"status\":\"CLOSED\","
			+ "\"bike_stands\":20,\"available_bike_stands\":15,\"available_bikes\":5,\"last_update\":1765800060000},"
			+ "{\"number\":2,\"name\":\"Far\",\"address\":\"2 rue B\",\"position\":{\"lat\":48.9000,\"lng\":2.3470},\"status\":\"OPEN\"},"
			+ "{\"number\":3,\"name\":\"Middle\",\"address\":\"3 rue C\",\"position\":{\"lat\":48.8700,\"lng\":2.3470},\"status\":\"OPEN\"}]";

	private static List<Stations> online() {
		return new JSonParser(null, ONLINE).getAllStations();
	}

	@Test
	public void distanceIsInKilometresAndItsTextShowsKilometresAndMetres() {
		assertEquals(392, calcul.distFrom(48.856614, 2.3522219, 45.764043, 4.835659), 1);
		assertEquals("Inconnue", calcul.double2string(0));
		assertEquals("± 250 mètres", calcul.double2string(0.25));
		assertEquals("± 1 km 500 mètres", calcul.double2string(1.5));
	}

	@Test
	public void stationsAreSortedNearestFirstOnlyWithALocation() {
		Exchange.setNetwork_available(1);
		Exchange.setLocation(AppHost.fix(48.8584, 2.3470));
		assertEquals(List.of("Near", "Middle", "Far"), AppHost.names(new Distance().stationsPlusProche(online())));
		// A count-limited search before, on the same calculator, leaves nothing behind.
		Distance shared = new Distance();
		shared.stationsPlusProchePosition(online(), new LatLng(48.91, 2.347), 1);
		assertEquals(List.of("Near", "Middle", "Far"), AppHost.names(shared.stationsPlusProche(online())));

		Exchange.setLocation(null);
		List<Stations> unsorted = online();
		assertSame(unsorted, new Distance().stationsPlusProche(unsorted));
	}

	@Test
	public void nearestStationsOfAPointAreCountedAndNeedThePoint() {
		Distance distance = new Distance();
		Exchange.setNetwork_available(1);
		assertEquals(List.of("Far", "Middle"), AppHost.names(distance.stationsPlusProchePosition(online(), new LatLng(48.91, 2.347), 2)));
		assertNull(distance.stationsPlusProchePosition(online(), null, 2));

		Exchange.setNetwork_available(0);
		List<Stations> bundled = new DownloadInfo("Nantes.json", context, 1).getJSonParser().getAllStations();
		assertEquals(List.of("Nantes - Station 02", "Nantes - Station 05", "Nantes - Station 07"),
				AppHost.names(distance.stationsPlusProchePosition(bundled, new LatLng(47.22, -1.56), 3)));
	}

	@Test
	public void parserReadsBothStationFormsAndGivesNullOnBadJson() {
		Stations station = online().get(0);
		assertEquals(48.8590, station.getPosition().getLat(), 0);
		assertEquals(Status.CLOSED, station.getStatus());
		assertTrue(station.isBanking());
		assertEquals(5, station.getAvailable_bikes());
		assertEquals(15, station.getAvailable_bike_stands());
		assertEquals(1765800060000L, station.getLast_update());

		Stations bundled = new DownloadInfo("Lyon.json", context, 1).getJSonParser().getAllStations().get(0);
		assertEquals("Lyon - Station 01", bundled.getName());
		assertEquals(45.76, bundled.getLatitude(), 0.01);
		assertNull(bundled.getPosition());

		assertNull(new JSonParser(context, "{not json").getAllStations());
	}

	@Test
	public void geocodingKeepsOnlyRouteResults() {
		String answer = "{\"status\":\"OK\",\"results\":["
				+ "{\"formatted_address\":\"Paris, France\",\"geometry\":{\"location\":{\"lat\":48.85,\"lng\":2.35}},\"types\":[\"locality\"]},"
				+ "{\"formatted_address\":\"Rue A, Paris\",\"geometry\":{\"location\":{\"lat\":48.86,\"lng\":2.34}},\"types\":[\"route\"]}]}";
		assertEquals(List.of("Rue A, Paris%48.86%2.34"), new JSonParser(context, "").getLatLng(answer));
		assertTrue(new JSonParser(context, "").getLatLng("not json").isEmpty());
	}

	@Test
	public void missingSourcesGiveAnEmptySettingAndAFailedDownload() {
		assertEquals("", new ReadWriteSettings().ReadSettings(context, "absent.dat"));
		try {
			new DownloadInfo("Atlantis.json", context, 1);
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void pullToRefreshNeedsALongPullFromTheTopAndRefreshesOnceAtATime() {
		PullToRefreshListView list = new PullToRefreshListView(context, null);
		list.setAdapter(new ArrayAdapter<String>(context, R.layout.list_item, List.of("a", "b")));
		int[] refreshes = { 0 }, clicked = { -1 };
		list.setOnRefreshListener(() -> refreshes[0]++);
		list.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);
		View spinner = list.findViewById(R.id.ptr_id_spinner);

		AppHost.pull(list, 20);
		assertEquals(0, refreshes[0]);
		AppHost.pull(list, 300);
		assertEquals(1, refreshes[0]);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		AppHost.pull(list, 300);
		assertEquals(1, refreshes[0]);
		list.onRefreshComplete();
		assertEquals(View.GONE, spinner.getVisibility());
		AppHost.pull(list, 300);
		assertEquals(2, refreshes[0]);

		list.performItemClick(null, 2, 2);
		assertEquals(1, clicked[0]);
	}
}
