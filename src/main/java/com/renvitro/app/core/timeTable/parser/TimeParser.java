/*
 * A SuperParser result that carries a single week number.
 */
package com.renvitro.app.core.timeTable.parser;

import com.renvitro.app.core.parser.SuperParser;

public class TimeParser extends SuperParser {

	public int week;
}
