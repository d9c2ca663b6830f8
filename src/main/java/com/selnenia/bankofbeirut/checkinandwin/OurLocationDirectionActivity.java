/*
 * Shows a Google map centred on the user's location with a pin on the chosen branch, then draws
 * the driving route between them. The two positions come from the "myLocation" and "branch" extras
 * of the launch intent, and both must be present. GMapV2Direction fetches the route document on a
 * background thread, and the route is drawn on the main thread once it arrives.
 */
package com.selnenia.bankofbeirut.checkinandwin;

import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import com.selnenia.bankofbeirut.checkinandwin.server.objects.Branch;
import com.selnenia.bankofbeirut.checkinandwin.utils.GMapV2Direction;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

import org.w3c.dom.Document;

public class OurLocationDirectionActivity extends BaseActivity {

	private GoogleMap mMap;
	
	/**
	 * fromPosition is the user's location and toPosition is the branch's location.
	 */
	private LatLng fromPosition, toPosition;
	
	private GMapV2Direction md;
	/**
	 * Written by doInBackground and read in onPostExecute. AsyncTask runs onPostExecute on the
	 * main thread only after doInBackground has returned.
	 */
	private Document doc;
	
	private Location myLocation;
	private Branch branch;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_location_direction);
		setupActionBar();
		
		myLocation = getIntent().getExtras().getParcelable("myLocation");
		branch = getIntent().getExtras().getParcelable("branch");
		
		fromPosition = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
		toPosition = new LatLng(branch.getLatitude(), branch.getLongitude());
		
		mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.directions_map)).getMap();
		mMap.getUiSettings().setZoomControlsEnabled(false);
		
		if (myLocation != null) {
			// The camera jumps to the user at zoom 2, then animates in to zoom 15 over 2000 ms.
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(fromPosition, 2));
			mMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
		}
		
		mMap.setMyLocationEnabled(true);
		
		//Marker for the branch position
		BitmapDescriptor pinBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.location_pin);
		mMap.addMarker(new MarkerOptions()
			      .position(toPosition)
			      .title(branch.getName())
			      .icon(pinBitmapDescriptor));
			  
		md = new GMapV2Direction();
		getDirections();
		
	}
	
	private void getDirections() {
		// Cleared first, so that if the fetch returns nothing no route is drawn.
		doc = null;
		
		
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
			}
			
			@Override
			protected Void doInBackground(Void... args) {
				// The network fetch runs here, off the main thread, using the "driving" travel
				// mode.
				doc = md.getDocument(fromPosition, toPosition, "driving");
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				
				if (doc != null) {
					ArrayList<LatLng> directionPoint = md.getDirection(doc);
					PolylineOptions rectLine = new PolylineOptions().width(3).color(
							Color.RED);

					for (int i = 0; i < directionPoint.size(); i++) {
						rectLine.add(directionPoint.get(i));
					}
					mMap.addPolyline(rectLine);
					
				}
				
			}
		}.execute();
		
		
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home closes this screen, and the event is still passed on to the superclass
			// afterwards.
			finish();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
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
}
