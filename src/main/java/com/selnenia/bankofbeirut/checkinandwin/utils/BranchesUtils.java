package com.selnenia.bankofbeirut.checkinandwin.utils;

import com.selnenia.bankofbeirut.checkinandwin.server.objects.Branch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Distances between coordinates and the ordering of branches by distance.
 */
public class BranchesUtils {
	private static final double EARTH_RADIUS_METRES = 6371000;

	/**
	 * Great-circle (haversine) distance in metres between two points given in degrees.
	 */
	public static double distFrom(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return EARTH_RADIUS_METRES * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * A new list of the branches, nearest to the given point first; the given list is not
	 * changed.
	 */
	public static ArrayList<Branch> sortBranchesByNearest(List<Branch> branches,
			final double longitude, final double latitude) {
		ArrayList<Branch> sorted = new ArrayList<Branch>(branches);
		Collections.sort(sorted, new Comparator<Branch>() {
			@Override
			public int compare(Branch a, Branch b) {
				return Double.compare(distFrom(a.getLatitude(), a.getLongitude(), latitude, longitude),
						distFrom(b.getLatitude(), b.getLongitude(), latitude, longitude));
			}
		});
		return sorted;
	}
}
