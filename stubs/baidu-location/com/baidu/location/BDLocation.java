// Stand-in for the Baidu location SDK (com.baidu.location): plain stand-in written from this project's callers.
package com.baidu.location;

/** A position fix: longitude and latitude in degrees, and how it was found. */
public class BDLocation {
	/** Found by satellite. */
	public static final int TypeGpsLocation = 61;
	/** Found through the network. */
	public static final int TypeNetWorkLocation = 161;

	private final double longitude;
	private final double latitude;
	private final int locType;

	BDLocation(double longitude, double latitude, int locType) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.locType = locType;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public int getLocType() {
		return locType;
	}
}
