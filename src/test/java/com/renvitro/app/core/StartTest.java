package com.renvitro.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.renvitro.app.core.activity.ImuMainActivity;
import com.renvitro.app.core.activity.WelcomeActivity;
import com.renvitro.app.testing.ImuTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;

@RunWith(ImuTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensMainScreen() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ImuMainActivity.class.getName(), next.getComponent().getClassName());
        ImuMainActivity main = Robolectric.buildActivity(ImuMainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
