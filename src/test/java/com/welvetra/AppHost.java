/*
 * Drives the whole app under Robolectric against a local server. prepare resets shared state.
 * launch walks from the launcher activity through the splash to the activity the splash starts,
 * and the other helpers reach into the resulting screen. The app keeps its stations, fix, default
 * city and change flag in Exchange through static setters, so a test must call prepare before each
 * launch or it sees an earlier test's values.
 */
package com.welvetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.welvetra.activity.PullToRefreshListView;
import com.welvetra.data.Stations;
import com.welvetra.exchange.Exchange;
import com.welvetra.project.R;

import localserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** Runs the app in its host, Robolectric, as a phone would: shared by the tests and StartApp. */
public class AppHost {
	/**
	 * Created by the first prepare and reused by later ones.
	 */
	private static LocalServer server;

	/** Starts the local server once, points the app at it and clears what a previous run left. */
	public static void prepare() throws IOException {
		if (server == null) {
			server = new LocalServer(new File("stubs/server/data"));
		}
		// Called on every prepare, not only when the server is first created.
		server.pointAppHere();
		// Returns the four Exchange values to null and 0 before the next launch.
		Exchange.setStations(null);
		Exchange.setLocation(null);
		Exchange.setVilles_defaut(null);
		Exchange.setModification(0);
	}

	public static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/**
	 * Starts the manifest's launcher activity, gives the GPS the fix (none when null), lets the
	 * splash run to its end on the host's clock while its loading thread works, then starts the
	 * activity that it asked for.
	 */
	public static Activity launch(Location fix) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup takes the activity through create, start and resume before the fix is given.
		Activity splash = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
		if (fix != null) {
			// The fix comes after setup, so it reaches any listener the splash registered while
			// starting.
			shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		}
		Intent next = null;
		// Each round moves the main looper's clock on by 500 ms and sleeps 50 ms of real time, so
		// the loading thread can progress. At most 300 rounds gives 150 s of looper time and 15 s
		// of sleep. If nothing was started by then, next stays null and the next line fails.
		for (int i = 0; i < 300 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(50);
			// getNextStartedActivity consumes the intent, so it is kept in next.
			next = shadowOf(splash).getNextStartedActivity();
		}
		Activity main = Robolectric.buildActivity(activityClass(next), next).setup().get();
		// One more second on the looper lets work that the main activity posted during setup run
		// before tests inspect it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return main;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		// The intent must name its component; the launch intent from the package manager does.
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	public static GoogleMap map(Activity main) {
		// The casts require a FragmentActivity holding a SupportMapFragment with id map; getMap
		// returns the map directly, without a callback.
		return ((SupportMapFragment) ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
	}

	public static List<String> names(List<Stations> stations) {
		return stations.stream().map(Stations::getName).collect(Collectors.toList());
	}

	/** Drags the list down by the distance from its top and lets go. */
	public static void pull(PullToRefreshListView list, float distance) {
		// All three events share x 10 and start at y 0, so distance is the whole pull. The list's
		// header must be visible for the pull to arm, and 400 clears the 60 dp threshold at any
		// density below about 6.6.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, distance, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, distance, 0));
	}

	public static PullToRefreshListView stationList(Activity main) {
		return (PullToRefreshListView) main.findViewById(R.id.pull_to_refresh_listview);
	}
}
