/*
 * Robolectric tests of the Play list. The file for "first" exists and has two rows; "second" has a
 * row but no file.
 */
package com.vallevel.recandmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    private Play activity;

    @Before
    public void open() throws Exception {
        Records.file("first").createNewFile();
        Records.insert("first", 0, "Start");
        Records.insert("first", 5500, "00:06");
        Records.insert("second", 0, "Start");
        activity = Robolectric.buildActivity(Play.class).setup().get();
    }

    @Test
    public void listShowsEachRecordingOnceAndATapOpensIt() {
        // "first" has two rows but is listed once.
        assertEquals(Arrays.asList("first", "second"), Records.items(activity));
        // Position 1 is "second", and its name is passed to PlayFile as the extra "FileName".
        activity.getListView().performItemClick(null, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayFile.class.getName(), opened.getComponent().getClassName());
        assertEquals("second", opened.getStringExtra("FileName"));
    }

    @Test
    public void deleteRemovesTheFileAndAllRowsOfThatRecording() {
        // Position 0 is "first"; its file and both of its rows go.
        Records.longPressDelete(activity, 0);
        assertFalse(Records.file("first").exists());
        assertEquals(Arrays.asList("second|0|Start"), Records.rows());
        assertEquals(Arrays.asList("second"), Records.items(activity));

        // The file of "second" was never there: its rows still go.
        Records.longPressDelete(activity, 0);
        // The table is empty after both deletes.
        assertEquals(Collections.emptyList(), Records.rows());
        assertEquals(Collections.emptyList(), Records.items(activity));
    }
}
