/*
 * Lists the user's winning tickets: onCreateView inflates the list, sets the action bar and starts
 * loader 0, and the WinningTicketsLoader result then fills an adapter. Tapping a row opens
 * WinningTicketActivity with that ticket passed as a Parcelable extra.
 */
package com.selnenia.bankofbeirut.checkinandwin.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnenia.bankofbeirut.checkinandwin.R;
import com.selnenia.bankofbeirut.checkinandwin.WinningTicketActivity;
import com.selnenia.bankofbeirut.checkinandwin.adapters.WinningsAdapter;
import com.selnenia.bankofbeirut.checkinandwin.local.objects.BundleExtras;
import com.selnenia.bankofbeirut.checkinandwin.local.objects.WinningTicket;
import com.selnenia.bankofbeirut.checkinandwin.threads.LoaderResponse;
import com.selnenia.bankofbeirut.checkinandwin.threads.loaders.WinningTicketsLoader;

import java.util.ArrayList;

public class WinningsFragment extends Fragment implements LoaderManager.LoaderCallbacks<LoaderResponse<ArrayList<WinningTicket>>> {
	ListView mListView;
	WinningsAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_winnings, null);
		mListView = (ListView) view.findViewById(R.id.fragment_winnings_listview);
		setupActionBar();
		// initLoader reuses loader 0 if it already exists; forceLoad then starts a fresh load on
		// every view creation, even when a result is already held.
		getLoaderManager().initLoader(0, null, this).forceLoad();
		return view;
	}

	private void setupActionBar() {
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_winnings));
		// Both branches enable the home button on the support action bar, which also gets the
		// title: under the AppCompat theme the platform one is null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			((ActionBarActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
		} else {
			((ActionBarActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
		}
	}

	@Override
	public Loader<LoaderResponse<ArrayList<WinningTicket>>> onCreateLoader(int id,
			Bundle bundle) {
		return new WinningTicketsLoader(getActivity());
	}

	@Override
	public void onLoadFinished(
			Loader<LoaderResponse<ArrayList<WinningTicket>>> loader,
			final LoaderResponse<ArrayList<WinningTicket>> result) {
		// The click handler indexes this same result.data list by row position, so the rows and
		// the tickets stay in line.
		mAdapter = new WinningsAdapter(getActivity(), R.layout.winnings_list_item, result.data);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), WinningTicketActivity.class);
				// The cast needs WinningTicket to be Parcelable at runtime; otherwise the tap
				// throws ClassCastException.
				intent.putExtra(BundleExtras.EXTRA_CLIENT_VOUCHER, (Parcelable) result.data.get(position));
				startActivity(intent);
			}
		});
	}

	/**
	 * Nothing is released here, so the adapter keeps its reference to the last result list.
	 */
	@Override
	public void onLoaderReset(Loader<LoaderResponse<ArrayList<WinningTicket>>> loader) {
	}

}
