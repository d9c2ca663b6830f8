package com.selnenia.bankofbeirut.checkinandwin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.selnenia.bankofbeirut.checkinandwin.fragments.AboutUsFragment;
import com.selnenia.bankofbeirut.checkinandwin.fragments.CheckAndWinMainFragment;
import com.selnenia.bankofbeirut.checkinandwin.fragments.HelpFragment;
import com.selnenia.bankofbeirut.checkinandwin.fragments.OurLocationFragment;
import com.selnenia.bankofbeirut.checkinandwin.fragments.WinningsFragment;

/**
 * The main screen after sign-in. It registers the device for push messages, shows the check-in
 * page first; the menu opens the other pages by their titles, and the home button returns to the
 * check-in page.
 */
public class MainActivity extends BaseActivity {

	/** Menu item ids are the pages' title string ids. */
	private static final int[] PAGES = { R.string.title_checkin, R.string.title_winnings,
			R.string.title_our_location, R.string.title_help, R.string.title_about_us };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		new PushController().enable(this);
		if (savedInstanceState == null) {
			showPage(R.string.title_checkin);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < PAGES.length; i++) {
			menu.add(Menu.NONE, PAGES[i], i, PAGES[i]);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			showPage(R.string.title_checkin);
			return true;
		}
		for (int page : PAGES) {
			if (item.getItemId() == page) {
				showPage(page);
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private void showPage(int titleId) {
		Fragment fragment;
		if (titleId == R.string.title_winnings) {
			fragment = new WinningsFragment();
		} else if (titleId == R.string.title_our_location) {
			fragment = new OurLocationFragment();
		} else if (titleId == R.string.title_help) {
			fragment = new HelpFragment();
		} else if (titleId == R.string.title_about_us) {
			fragment = new AboutUsFragment();
		} else {
			fragment = new CheckAndWinMainFragment();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
	}
}
