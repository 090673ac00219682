/*
 * Holds promotion packages keyed by string, each a Combo key/value/description entry; the map
 * starts as an empty HashMap.
 */
package com.renvitro.app.core.parser;

import java.util.HashMap;
import java.util.Map;

/**
 * 套餐解析类
 * 
 *
 */
public class ComboParser extends SuperParser {
	
	public Map<String, Combo> promote;//套餐列表
	
	public class Combo {
		public String key;
		public String value;
		public String desc;
	}
	
	public ComboParser () {
		this.promote = new HashMap<String, ComboParser.Combo>();
	}

}
