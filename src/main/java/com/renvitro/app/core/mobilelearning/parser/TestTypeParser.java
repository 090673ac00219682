/*
 * Holds an initially empty list of Type entries, each with a typeId and typeName read through
 * getters.
 */
package com.renvitro.app.core.mobilelearning.parser;

import java.util.ArrayList;

public class TestTypeParser extends SuperParser{
	
	public ArrayList<Type> testType = new ArrayList<>();
	
	public class Type{
		int typeId;
		String typeName;
		
		public String getTypeName() {
			return typeName;
		}
		public int getTypeId() {
			return typeId;
		}
	}
}
