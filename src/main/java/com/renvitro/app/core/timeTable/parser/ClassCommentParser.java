/*
 * Holds a list of course comment entries, created empty in the constructor so reviews is not null
 * on a fresh instance.
 */
package com.renvitro.app.core.timeTable.parser;

import com.renvitro.app.core.parser.SuperParser;

import java.util.ArrayList;
import java.util.List;

public class ClassCommentParser extends SuperParser {
	public List<ClassCommentmetadataparser> reviews;
	public ClassCommentParser(){
		reviews = new ArrayList<ClassCommentmetadataparser>();
	}
}
