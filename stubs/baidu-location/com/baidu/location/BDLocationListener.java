// Stand-in for the Baidu location SDK (com.baidu.location): plain stand-in written from this project's callers.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
