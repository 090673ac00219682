/*
 * Plain holder of a ret code and a SchoolYearType list. It is not a SuperParser subclass.
 */
package com.renvitro.app.core.parser;

import com.renvitro.app.core.types.SchoolYearType;

import java.util.List;

public class SchoolYearParser {
	public int ret;
	public List<SchoolYearType> list;
}
