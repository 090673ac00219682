/*
 * Reads picture details from the picInfo map by fixed keys; each getter calls toString on the
 * looked-up value, so a null map or missing key throws NullPointerException.
 */
package com.renvitro.app.core.mobilelearning.parser;

import java.util.HashMap;

public class UploadPicParser extends SuperParser {
	public HashMap<String, Object> picInfo;

	public int getWidth(){
		// Parses the value's text as an int, so text such as 12.0 throws NumberFormatException.
		return Integer.parseInt(picInfo.get("picWidth").toString());
	}
	public int getHeight(){
		return Integer.parseInt(picInfo.get("picHeight").toString());
	}
	public String getSize(){
		return picInfo.get("picSize").toString();
	}
	public String getUrl(){
		return picInfo.get("picUrl").toString();
	}
	public String getName(){
		return picInfo.get("picName").toString();
	}
}
