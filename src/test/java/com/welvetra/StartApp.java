package com.welvetra;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;

import com.google.android.gms.maps.model.Marker;
import com.welvetra.project.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start command: launches the app with a GPS fix in Paris and prints its main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost.prepare();
		Activity main = AppHost.launch(AppHost.fix(48.8584, 2.3470));
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		System.out.println("\n=== " + main.getClass().getSimpleName() + " ===");
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			System.out.println("Page " + (i + 1) + ": " + pager.getAdapter().getPageTitle(i));
		}
		System.out.println("\n--- Carte ---");
		for (Marker marker : AppHost.map(main).getMarkers()) {
			System.out.println(marker.getTitle() + " | " + marker.getSnippet().replace('\n', ' '));
		}
		System.out.println("\n--- Stations ---");
		ListAdapter rows = AppHost.stationList(main).getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) != null) {
				System.out.println(rows.getItem(i).toString().replace('\n', ' '));
			}
		}
	}
}
