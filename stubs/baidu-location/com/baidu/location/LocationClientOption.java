// Stand-in for the Baidu location SDK (com.baidu.location): plain stand-in written from this project's callers.
package com.baidu.location;

/**
 * What a LocationClient asks for. The coordinate type is kept but not applied: fixes are the
 * platform's WGS84 coordinates.
 */
public class LocationClientOption {
	boolean openGps;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
	}

	/** There is only one source of fixes here, so no priority to set. */
	public void setPriority(int priority) {
	}
}
