/*
 * A screen with no members of its own; all behaviour comes from ReturnActivity.
 */
package com.renvitro.app.core.mobilelearning.activity;

import com.renvitro.app.core.mobilelearning.util.ReturnActivity;

public class MyCacheActivity extends ReturnActivity{
}
