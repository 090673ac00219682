/*
 * Common base for score fragments, which ScoreQueryActivity caches by menu name.
 */
package com.renvitro.app.core.activity.campus;

public class ScoreQueryFragment extends SuperFragment<ScoreQueryActivity>{
}
