/*
 * Shows the check-in failure screen, which lists bank branches sorted by distance from the user.
 * onCreate hides the list, attaches a hidden loading view and asks FusedLocationUtils for a
 * location. Once a location arrives, the cached branches are sorted nearest-first on the UI thread
 * and bound to a BranchesAdapter, which replaces the loading text. If no location is found, the
 * loading text shows an error instead. The try-again button only closes the screen.
 */
package com.selnenia.bankofbeirut.checkinandwin;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenia.bankofbeirut.checkinandwin.adapters.BranchesAdapter;
import com.selnenia.bankofbeirut.checkinandwin.server.modules.DataManager;
import com.selnenia.bankofbeirut.checkinandwin.server.objects.Branch;
import com.selnenia.bankofbeirut.checkinandwin.utils.BranchesUtils;
import com.selnenia.bankofbeirut.checkinandwin.utils.FontUtils;
import com.selnenia.bankofbeirut.checkinandwin.utils.FusedLocationUtils;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.ui.loadingview.LoadingView;

import java.util.ArrayList;

public class CheckInAndWinOppsActivity extends BaseActivity implements
		View.OnClickListener, LoadingView.LoadingViewListener {
	private Button btnOpps;
	private TextView txtCheckInOops, loadingText;
	private FontUtils fonts;
	private ListView mListViewOfBranches;
	private AsyncTask<Void, Void, Void> mTask;
	private BranchesAdapter mAdapter = null;
	private Location cLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_and_win_oops);
		mListViewOfBranches = (ListView) findViewById(R.id.checkin_oops_list);
		loadingText = (TextView) findViewById(R.id.checkin_oops_list_loading);
		// Stays invisible until getLocationsList has an adapter to show, so only the loading text
		// is visible in the meantime.
		mListViewOfBranches.setVisibility(View.INVISIBLE);
		btnOpps = (Button) findViewById(R.id.oops_try_again);
		txtCheckInOops = (TextView) findViewById(R.id.txtCheckinOops);
		fonts = new FontUtils(this);
		txtCheckInOops.setTypeface(fonts.fontRalewayRegular);
		btnOpps.setOnClickListener(this);
		setupActionBar();
		setupLoadingView();
		getLocationsList();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets the action bar title and disables home navigation.
	 */
	private void setupActionBar() {
		getSupportActionBar().setTitle(
				getString(R.string.title_checkin_and_win));
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		// Both branches use the support action bar: under the AppCompat theme the platform one is
		// null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getSupportActionBar().setHomeButtonEnabled(false);
		} else {
			getSupportActionBar().setHomeButtonEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The try-again button only finishes the activity; a new lookup is started through the
		// loading view's idle button.
		case R.id.oops_try_again:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onLoadingViewShow(LoadingView loadingView) {

	}

	@Override
	public void onLoadingViewHide(LoadingView loadingView) {

	}

	@Override
	public boolean onBackKeyPressed(LoadingView loadingView) {
		return false;
	}

	private void setupLoadingView() {
		// The overlay is attached, styled and given this activity as its listener, then hidden at
		// once so it starts out of view.
		this.mLoadingView = LoadingView.attachToActivity(this, true);
		// set styles
		this.mLoadingView.switchStyle(R.style.bob_LoadingViewOverlay);
		// set listeners
		this.mLoadingView.setLoadingViewListener(this);
		this.mLoadingView.hide();

		// loading view listeners
		LoadingView.IdleStateListener listener = new LoadingView.IdleStateListener() {
			@Override
			public void OnIdleButtonClick(LoadingView loadingView) {
				super.OnIdleButtonClick(loadingView);
				getLocationsList();

			}
		};

		this.mLoadingView.setIdleStateListener(listener);
	}

	private void getLocationsList() {
		// A new FusedLocationUtils is created on every call, including retries.
		FusedLocationUtils locationUtils = new FusedLocationUtils();
		locationUtils.getLocation(this, new FusedLocationUtils.LocationResult() {
					@Override
					public void gotLocation(Location location) {
						// if found location
						if (location != null) {
							cLocation = location;

							// The UI work is posted with runOnUiThread so the list and text views
							// are only touched from the main thread, whatever thread delivers the
							// callback.
							CheckInAndWinOppsActivity.this
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// The cached branches are sorted nearest-first;
											// sortBranchesByNearest takes longitude before
											// latitude, so the two arguments must stay in that
											// order.
											try {
												// get branches
												ArrayList<Branch> branches = BranchesUtils
														.sortBranchesByNearest(
																DataManager
																		.getCachedBranches(CheckInAndWinOppsActivity.this)
																		.getBranches(),
																cLocation
																		.getLongitude(),
																cLocation
																		.getLatitude());

												mAdapter = new BranchesAdapter(
														CheckInAndWinOppsActivity.this,
														R.layout.branch_list_item,
														branches);
												// The adapter receives the same location that was
												// used for sorting.
												mAdapter.setLocation(cLocation);

												mListViewOfBranches.setAdapter(mAdapter);
												mListViewOfBranches.setVisibility(View.VISIBLE);
												loadingText.setVisibility(View.GONE);

											} catch (ConnectivityException e) {
												// On a connectivity failure the list stays invisible
												// and the loading text stays on screen.
												e.printStackTrace();
												mLoadingView.hide();
											}
										}
									});
						} else {
							loadingText
									.setText("Getting your location has failed. Please check your internet connection and/or enable your GPS sattelites.");
						}
					}
				});
	}
}
