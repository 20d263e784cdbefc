/*
 * A Robolectric test launches the app through its launcher intent and checks what splash does. It
 * removes the rows of recordings whose file is missing, and after 5000 ms it starts MainActivity
 * and finishes.
 */
package com.vallevel.recandmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void launchDropsRowsOfMissingRecordingsThenOpensMainActivity() throws Exception {
        // Only "kept" has a file; "gone" has two rows and no file.
        Records.file("kept").createNewFile();
        Records.insert("kept", 0, "Start");
        Records.insert("gone", 0, "Start");
        Records.insert("gone", 2000, "00:03");
        Records.insert("kept", 4000, "00:05");

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        splash activity = Robolectric.buildActivity(splash.class, launch).setup().get();

        // The "gone" rows are dropped during setup, and the "kept" rows keep their order.
        assertEquals(Arrays.asList("kept|0|Start", "kept|4000|00:05"), Records.rows());
        // Nothing has been started yet before the delay runs out.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // splash finishes itself once MainActivity starts.
        assertTrue(activity.isFinishing());
    }
}
