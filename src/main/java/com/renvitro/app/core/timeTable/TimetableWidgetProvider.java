/*
 * Declares a home-screen widget provider that overrides no AppWidgetProvider callbacks.
 */
package com.renvitro.app.core.timeTable;

import android.appwidget.AppWidgetProvider;

public class TimetableWidgetProvider extends AppWidgetProvider{

}
