/*
 * Builds the main screen as a pager of three swipeable pages, whose adapter creates each page's
 * fragment on demand through the support fragment manager.
 */
package com.welvetra.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.welvetra.project.R;

/**
 * Ecran principal : la carte, la liste des stations et les paramètres, dans cet ordre,
 * que l'on fait défiler avec le doigt.
 */
public class FragmentsSliderActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		// The support fragment manager is used because the pages are support-library fragments.
		// FragmentPagerAdapter keeps each page it creates in that manager, so getItem runs once
		// per position and not on every swipe.
		pager.setAdapter(new SliderAdapter(getSupportFragmentManager()));
	}

	private class SliderAdapter extends FragmentPagerAdapter {

		public SliderAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than 0 or 1 gets the settings page. With getCount at 3, the pager
			// only asks for positions 0 to 2.
			switch (position) {
			case 0:
				return MyMapActivity.newInstance();
			case 1:
				return DetailsActivity.newInstance();
			default:
				return ParametersActivity.newInstance();
			}
		}

		@Override
		public int getCount() {
			// Must match the cases in getItem and getPageTitle; raising it alone would repeat the
			// settings page.
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				// The first title is a literal; the other two come from string resources.
				return "Carte";
			case 1:
				return getString(R.string.details);
			default:
				return getString(R.string.parameters);
			}
		}
	}
}
