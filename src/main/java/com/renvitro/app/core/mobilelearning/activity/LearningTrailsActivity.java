/*
 * Declares a ReturnActivity subclass with no members, so it behaves exactly like ReturnActivity.
 */
package com.renvitro.app.core.mobilelearning.activity;

import com.renvitro.app.core.mobilelearning.util.ReturnActivity;

public class LearningTrailsActivity extends ReturnActivity {
}
