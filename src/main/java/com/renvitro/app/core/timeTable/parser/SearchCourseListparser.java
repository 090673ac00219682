/*
 * A SuperParser result that carries a list of Classmetadataparser entries, which starts out empty.
 */
package com.renvitro.app.core.timeTable.parser;

import com.renvitro.app.core.parser.SuperParser;

import java.util.ArrayList;
import java.util.List;

public class SearchCourseListparser extends SuperParser{
	public List<Classmetadataparser> timetableList= new ArrayList<Classmetadataparser>();

}
