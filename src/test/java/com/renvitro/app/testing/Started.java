package com.renvitro.app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;

/** The screen an activity started, built the way the system would open it. */
public final class Started {
    private Started() {
    }

    /** Builds (create, start, resume, visible) the activity that from started last, resolving an implicit intent; it must be of type. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null) throw new AssertionError("nothing started from " + from.getClass().getSimpleName());
        if (i.getComponent() == null) {
            ResolveInfo r = from.getPackageManager().resolveActivity(i, 0);
            if (r == null) throw new AssertionError("no activity for " + i);
            i.setComponent(new ComponentName(r.activityInfo.packageName, r.activityInfo.name));
        }
        if (!i.getComponent().getClassName().equals(type.getName())) throw new AssertionError("started " + i.getComponent());
        return Robolectric.buildActivity(type, i).setup().get();
    }
}
