package com.prisator;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.prisator.activity.PhoneNumberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void launcherStarts() {
        Activity a = Robolectric.buildActivity(PhoneNumberActivity.class).setup().get();
        assertNotNull(a.getWindow().getDecorView());
    }
}
