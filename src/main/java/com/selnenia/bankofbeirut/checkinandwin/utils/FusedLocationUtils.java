/*
 * Obtains one device location through the Google Play Services fused provider and hands it to a
 * LocationResult callback. getLocation stores the context, the callback and the start time, then
 * starts connecting. onConnected asks for updates and arms a timeout. A fresh update cancels that
 * timeout and disconnects; if the timeout fires first, the callback gets the newest cached fix
 * instead. getLocation must run before any callback, since every callback uses the client and the
 * result it sets.
 */
package com.selnenia.bankofbeirut.checkinandwin.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

public class FusedLocationUtils implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, LocationListener
{
	private final Object locking = new Object();
	
	private Context context;
	private LocationClient mLocationClient;
	private Long now;
	/**
	 * Callback for the result; the location it receives may be null when the timeout finds no
	 * cached fix or the client cannot connect.
	 */
	public abstract static class LocationResult{
	    public abstract void gotLocation(Location location);
	}
	
	/**
	 * Intervals of 0 ask for updates as fast as the provider gives them, at balanced power
	 * accuracy rather than high accuracy.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
	        .setInterval(0)
	        .setFastestInterval(0)
	        .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
	 
	/**
	 * The Handler binds to the looper of the thread that builds this object, so that thread must
	 * have a looper, and the timeout runnable runs on it.
	 */
	private Handler handler = new Handler();
	private LocationResult locationResult;
	private Runnable onFusedLocationProviderTimeout;
	
	public boolean getLocation(Context context, LocationResult result, long timeout) {
		this.context = context;
        locationResult = result;
        now = System.currentTimeMillis();
        mLocationClient = new LocationClient(context, FusedLocationUtils.this, FusedLocationUtils.this);
        mLocationClient.connect();
        // Always returns true once connect has started; a failure shows up only as a null location
        // in the callback.
        return true;
    }
	
	public boolean getLocation(Context context, LocationResult result) {
	    return getLocation(context, result, 10 * 1000);
	}
	
	
	@Override
	public void onConnected(Bundle connectionHint) {
		
		Log.d("FusedLocationUtils", "Fused Location Provider got connected successfully");
		mLocationClient.requestLocationUpdates(REQUEST, this);
		onFusedLocationProviderTimeout = new Runnable()
		{
			@Override
			public void run() {
				Log.d("FusedLocationUtils", "location Timeout");
				Location loc = getLastBestStaleLocation(context);
				locationResult.gotLocation(loc);
				
				if(loc != null) {
					Log.d("FusedLocationUtils", "Last best location returned [" + loc.getLatitude() 
							+ "," + loc.getLongitude() + "] in " + (System.currentTimeMillis() - now) + " ms");
				}
				
				if(mLocationClient.isConnected()){
					mLocationClient.disconnect();
				}
			}
		};
		
		// 1000*20 = 20000 ms, counted from the connection, not from the getLocation call.
		handler.postDelayed(onFusedLocationProviderTimeout, 1000*20);
	}
	
	@Override
	public void onDisconnected() {
		Log.d("FusedLocationUtils", "Fused Location Provider got disconnected successfully");
		mLocationClient.disconnect();
	}
	
	@Override
	public void onLocationChanged(Location location) {
		
		synchronized (locking)
		{
			Log.d("FusedLocationUtils", "Location received successfully [" + location.getLatitude() 
				+ "," + location.getLongitude() + "] in " + (System.currentTimeMillis() - now) + " ms");
			
			// Cancelling the timeout first keeps the callback from also receiving a stale fix
			// later.
			handler.removeCallbacks(onFusedLocationProviderTimeout);
			
			if(mLocationClient.isConnected()){
				mLocationClient.removeLocationUpdates(this);
			}
			
			locationResult.gotLocation(location);
			
			if(mLocationClient.isConnected()){
				mLocationClient.disconnect();
			}
		}
	}
	
	/**
	 * Without a connection no fix can come, so the caller gets null at once.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d("FusedLocationUtils", "Error connecting to Fused Location Provider");
		locationResult.gotLocation(null);
	}
	
	
	/*
	 * get the last known best location 
     */
    public Location getLastBestStaleLocation(Context context)
    {
    	// Picks the most recent fix by timestamp: the newer of GPS and network, replaced by the
    	// fused fix only when that one is strictly newer. For example, GPS at 1000, network at
    	// 2000 and fused at 1500 give the network fix. When GPS and network times are equal,
    	// network wins. With all three null the result is null.
    	Location bestResult = null;
    	LocationManager locMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    	Location lastFusedLocation = mLocationClient.getLastLocation();
    	Location gpsLocation=locMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location networkLocation=locMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	    if (gpsLocation!=null && networkLocation!=null)
	    {
	       bestResult = gpsLocation.getTime()>networkLocation.getTime() ? gpsLocation:networkLocation;
	    }
	    else
	    {
	      if(gpsLocation!=null) 
	      {
	    	  bestResult = gpsLocation;
	      }
	      else if(networkLocation!=null) 
	      {
	    	  bestResult = networkLocation;
	      }   
	    }
	    if (lastFusedLocation != null){
	    	if(bestResult == null || bestResult.getTime() < lastFusedLocation.getTime()) {
	    		bestResult = lastFusedLocation; 
	    	}
	    }
    	return bestResult;
    }
}
