/*
 * Shows bank branches sorted by distance from the device, as a list or as map markers, switched by
 * an action bar item. onCreateView builds the views and starts getLocationsList, which asks the
 * fused location helper for one fix. A non-null fix posts locationRunnable, which sorts the cached
 * branches, fills the list and then posts mapRunnable to place the markers. The fields cLocation
 * and branches are written by these callbacks and read later by the row click handler and by
 * updateMap. Pull to refresh runs the same chain again, and a back press on the loading view drops
 * any runnables still pending.
 */
package com.selnenia.bankofbeirut.checkinandwin.fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selnenia.bankofbeirut.checkinandwin.BaseActivity;
import com.selnenia.bankofbeirut.checkinandwin.OurLocationDirectionActivity;
import com.selnenia.bankofbeirut.checkinandwin.R;
import com.selnenia.bankofbeirut.checkinandwin.adapters.BranchesAdapter;
import com.selnenia.bankofbeirut.checkinandwin.server.modules.DataManager;
import com.selnenia.bankofbeirut.checkinandwin.server.objects.Branch;
import com.selnenia.bankofbeirut.checkinandwin.utils.BranchesUtils;
import com.selnenia.bankofbeirut.checkinandwin.utils.FusedLocationUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.ui.loadingview.LoadingView;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class OurLocationFragment extends Fragment implements LoadingView.LoadingViewListener,
        PullToRefreshAttacher.OnRefreshListener {
    private View view;
    private GoogleMap map;
    private SupportMapFragment mapFrag;
    private ActionBarActivity myActivity;
    /**
     * Bound to the looper of the thread that constructs the fragment; both runnables are posted
     * here and removed from here in onBackKeyPressed.
     */
    Handler handler = new Handler();
    /**
     * True while the map is shown and the list hidden; reset to false by every onCreateView, which
     * hides the map to match.
     */
    private boolean mapView;
    private ListView mLocationsList;
    private BranchesAdapter mAdapter;
    /**
     * Set by locationRunnable and null until the first fix; the click listener and updateMap read
     * it afterwards.
     */
    ArrayList<Branch> branches;
    /**
     * Latest result of getLocationsList, which may be null when the helper found no fix.
     */
    private Location cLocation;
    /** Null fixes in a row, which getLocationsList bounds. */
    private int nullFixes;
    private Menu mMenu;
    protected LoadingView mLoadingView;
    /**
     * Written in full because the imported PullToRefreshAttacher is the library type whose
     * OnRefreshListener this class implements; this instance comes from the hosting BaseActivity.
     */
    private uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher mPullToRefreshAttacher;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an ActionBarActivity, and onCreateView later needs it to be a
        // BaseActivity; any other host fails on these casts.
        myActivity = (ActionBarActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained fragment keeps its fields, including view, across configuration changes, so a
        // view left from before may still sit in its old parent and must be detached before it is
        // returned again, or adding it to the new parent throws IllegalStateException.
        setRetainInstance(true);
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.fragment_our_location, null);
        } catch (InflateException e) {
            /* inflation failed, keep the previously inflated view */
        }
        mapView = false;
        // The map fragment declared in this fragment's layout lands in this fragment's child
        // fragment manager, so it is found there.
        mapFrag = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.locations_map));
        mLocationsList = (ListView) view.findViewById(R.id.locations_list);
        map = mapFrag.getMap();

        // The list is the starting mode, so the map view starts hidden.
        mapFrag.getView().setVisibility(View.GONE);
        setupActionBar();

        // Create new content view.
        RelativeLayout contentView = LoadingView.attachToLoneView(view);

        // Use newly attached loading view.
        mLoadingView = (LoadingView) contentView.getChildAt(1);

        mLoadingView.switchStyle(R.style.bob_LoadingViewOverlay);
        mLoadingView.setLoadingViewListener(this);
        // Hidden here, but getLocationsList shows it again on the next line.
        mLoadingView.hide();
        getLocationsList();

        setHasOptionsMenu(true);
        mPullToRefreshAttacher = ((BaseActivity) myActivity).getPullToRefreshAttacher();
        mPullToRefreshAttacher.addRefreshableView(mLocationsList, this);
        // The indicator stays on until locationRunnable finishes or three null fixes in a row end
        // the attempts.
        mPullToRefreshAttacher.setRefreshing(true);

        // The wrapper is returned instead of view, because view now sits inside it.
        return contentView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.locate_us_menu, menu);
        mMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each tap on the locate item flips between map and list and swaps the icon to show the
        // other mode.
        if (item.getItemId() == R.id.item_navigation_bar_locate) {
            if (!mapView) {
                item.setIcon(getResources().getDrawable(R.drawable.navigation_bar_locate_list));
                mapView = true;

                mapFrag.getView().setVisibility(View.VISIBLE);
                mLocationsList.setVisibility(View.GONE);
            } else {
                item.setIcon(getResources().getDrawable(R.drawable.navigation_bar_locate));
                mapView = false;

                mapFrag.getView().setVisibility(View.GONE);
                mLocationsList.setVisibility(View.VISIBLE);
            }
        }
        return super.onOptionsItemSelected(item);

    }

    private void setupActionBar() {
        myActivity.getSupportActionBar().setTitle(getString(R.string.title_our_location));
        myActivity.getSupportActionBar().setHomeButtonEnabled(true);


    }

    Runnable locationRunnable = new Runnable() {

        @Override
        public void run() {
            // A ConnectivityException here hides the loading view and leaves the list and the map
            // as they were.
            try {
                // The cached branches are sorted by distance from the current location; the list
                // position then matches the index into branches used by the click handler.
                branches = BranchesUtils.sortBranchesByNearest(DataManager.getCachedBranches(myActivity)
                        .getBranches(), cLocation.getLongitude(), cLocation.getLatitude());
                mAdapter = new BranchesAdapter(myActivity, R.layout.branch_list_item, branches);
                mAdapter.setLocation(cLocation);
                mLocationsList.setAdapter(mAdapter);
                mLocationsList.setVisibility(View.VISIBLE);
                mLocationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        Intent myIntent = new Intent(myActivity, OurLocationDirectionActivity.class);

                        myIntent.putExtra("branch", branches.get(position));
                        // Both extras are Parcelable; cLocation is read when the row is tapped,
                        // not when the list was built.
                        myIntent.putExtra("myLocation", cLocation);
                        startActivity(myIntent);

                    }
                });
                // The map is drawn only after branches is set, because updateMap adds one marker
                // per branch.
                handler.post(mapRunnable);
                mPullToRefreshAttacher.setRefreshComplete();
                mLoadingView.hide();
            } catch (ConnectivityException e) {
                e.printStackTrace();

                mLoadingView.hide();
            }
        }
    };
    Runnable mapRunnable = new Runnable() {

        @Override
        public void run() {
            updateMap();
        }
    };

    /**
     * Asks for one location fix. A null result starts another request right away, up to three
     * in a row; then the loading ends, and pulling to refresh asks again.
     */
    private void getLocationsList() {
        // Runs again on every retry, so the loading view stays up through all attempts.
        mLoadingView.show();
        FusedLocationUtils locationUtils = new FusedLocationUtils();
        locationUtils.getLocation(myActivity, new FusedLocationUtils.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                cLocation = location;
                if (cLocation != null) {
                    // Reset after a good fix so the next refresh gets its full three tries.
                    nullFixes = 0;
                    handler.post(locationRunnable);
                } else if (++nullFixes < 3) {
                    getLocationsList();
                } else {
                    // Reset on giving up too, so pulling to refresh starts a new count.
                    nullFixes = 0;
                    mPullToRefreshAttacher.setRefreshComplete();
                    mLoadingView.hide();
                }
            }
        });
    }

    public void updateMap() {
        LatLng myLatLng;
        map.getUiSettings().setZoomControlsEnabled(false);
        // With a fix, the camera jumps to it at zoom level 12 and then animates to level 10 over
        // 2000 ms; without one the camera is left where it was.
        if (cLocation != null) {

            myLatLng = new LatLng(cLocation.getLatitude(), cLocation.getLongitude());

            map.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 12));

            // Zoom in, animating the camera.
            map.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);

        }
        map.setMyLocationEnabled(true);

        LatLng point = null;
        // One descriptor is built and shared by all markers.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.location_pin);

        // The markers of an earlier load are cleared first, so each refresh shows one set.
        map.clear();
        // Assumes locationRunnable has already set branches, which holds because mapRunnable is
        // only posted from there.
        for (int i = 0; i < branches.size(); i++) {
            point = new LatLng(branches.get(i).getLatitude(), branches.get(i).getLongitude());

            map.addMarker(new MarkerOptions().position(point).title(branches.get(i).getName()).icon(icon));

        }


    }

    @Override
    public void onLoadingViewShow(LoadingView view) {

    }

    @Override
    public void onLoadingViewHide(LoadingView view) {

    }

    @Override
    public boolean onBackKeyPressed(LoadingView view) {
        // Removing the pending runnables stops list and map updates that had not run yet when back
        // was pressed.
        handler.removeCallbacks(mapRunnable);
        handler.removeCallbacks(locationRunnable);

        if (mPullToRefreshAttacher != null) {
            mPullToRefreshAttacher.setRefreshComplete();
        }
        return false;
    }

    @Override
    public void onRefreshStarted(View view) {
        // Starts the same chain as the first load, including the loading view and up to three
        // location requests.
        getLocationsList();
    }

}
