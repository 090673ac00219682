/*
 * Wraps an initially empty list of SectionRes records alongside the inherited status fields.
 */
package com.renvitro.app.core.mobilelearning.parser;

import java.util.ArrayList;
import java.util.List;

public class SectionResPaser extends SuperParser {
	public List<SectionRes> courseResList = new ArrayList<SectionRes>();

}
