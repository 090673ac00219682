/*
 * Keeps the problem as an untyped String-to-Object map, null until set.
 */
package com.renvitro.app.core.mobilelearning.parser;

import java.util.Map;

public class ProblemDetailParser extends SuperParser{
	public Map<String, Object> problem;
}
