/*
 * Wraps a list of ActivityListParser items; the empty constructor leaves it null until assigned.
 */
package com.renvitro.app.core.parser;

import java.util.List;

public class ActivityListMap  extends SuperParser{
    List<ActivityListParser> activityList;

    public ActivityListMap() {
    }

    public List<ActivityListParser> getActivityList() {
        return activityList;
    }
}
