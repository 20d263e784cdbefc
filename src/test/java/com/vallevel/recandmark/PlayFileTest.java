/*
 * Robolectric tests open PlayFile with the extra "FileName" set to "meeting", then check playback,
 * the list of marks, the seek bar and deletion. open() first makes an empty file for the recording
 * and gives ShadowMediaPlayer a 60000 ms duration for that path, so the player can prepare. It
 * then adds rows for "meeting" and for a second recording, "other". The tests read the activity's
 * mPlayer and run fields and its private seekHandler, and move playback forward by idling the main
 * looper.
 */
package com.vallevel.recandmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.ImageButton;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayFileTest {

    private ActivityController<PlayFile> controller;
    private PlayFile activity;
    private String path;

    @Before
    public void open() throws Exception {
        File file = Records.file("meeting");
        // The file must exist; the last test shows that a recording without its file closes the
        // screen.
        file.createNewFile();
        path = file.getAbsolutePath();
        // MediaInfo(60000, 0) means a 60000 ms duration and no preparation delay, so playback can
        // start as soon as setup ends.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Records.insert("meeting", 0, "Start");
        // This row belongs to another recording and must never appear in this screen's list.
        Records.insert("other", 0, "Start");
        Records.insert("meeting", 5500, "00:06");
        Records.insert("meeting", 12000, "00:13");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayFile.class).putExtra("FileName", "meeting");
        controller = Robolectric.buildActivity(PlayFile.class, intent).setup();
        activity = controller.get();
    }

    private SeekBar seekBar() {
        return activity.findViewById(R.id.seekBar);
    }

    private void tapButton() {
        activity.findViewById(R.id.imageButton).performClick();
    }

    private void assertPlaying(boolean playing) {
        assertEquals(playing, activity.mPlayer.isPlaying());
        ImageButton button = activity.findViewById(R.id.imageButton);
        // pause_btn shows while playing and play_btn while paused.
        assertEquals(playing ? R.drawable.pause_btn : R.drawable.play_btn, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playsTheRecordingWithItsMarksAndTheButtonPausesAndPlaysAgain() {
        assertEquals(DataSource.toDataSource(path), shadowOf(activity.mPlayer).getDataSource());
        assertPlaying(true);
        assertEquals(Arrays.asList("Start", "00:06", "00:13"), Records.items(activity));
        // The seek bar's max is the media duration in milliseconds.
        assertEquals(60000, seekBar().getMax());
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        // Progress follows the player's position, so 3000 ms of looper time gives a progress of
        // 3000.
        assertEquals(3000, seekBar().getProgress());

        tapButton();
        assertPlaying(false);
        tapButton();
        assertPlaying(true);

        // At the end the button turns back to play, and a tap plays again.
        ShadowLooper.idleMainLooper(60000, TimeUnit.MILLISECONDS);
        assertPlaying(false);
        tapButton();
        assertPlaying(true);
    }

    @Test
    public void tapOnAMarkSeeksToItsTimeAndPlays() {
        // Pausing first proves that the item tap itself restarts playback.
        tapButton();
        // Position 1 is the "00:06" mark, stored at 5500 ms.
        activity.getListView().performItemClick(null, 1, 1);
        // Idling lets the seek finish before the position is read.
        ShadowLooper.idleMainLooper();
        assertEquals(5500, activity.mPlayer.getCurrentPosition());
        assertPlaying(true);
    }

    @Test
    public void draggingTheSeekBarPausesAndReleaseGoesOnFromTheThumb() {
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar()).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar());
        assertPlaying(false);
        // The thumb is moved while tracking, and the release then seeks the player to 20000.
        seekBar().setProgress(20000);
        drag.onStopTrackingTouch(seekBar());
        ShadowLooper.idleMainLooper();
        assertEquals(20000, activity.mPlayer.getCurrentPosition());
        assertPlaying(true);
    }

    @Test
    public void deleteRemovesTheRowsWithThatNote() {
        // This adds a second "00:06" row at a different time, 5900.
        Records.insert("meeting", 5900, "00:06");
        // Deleting item 1 removes every "meeting" row whose note is 00:06, both 5500 and 5900, and
        // leaves the other rows in order.
        Records.longPressDelete(activity, 1);
        assertEquals(Arrays.asList("meeting|0|Start", "other|0|Start", "meeting|12000|00:13"), Records.rows());
        assertEquals(Arrays.asList("Start", "00:13"), Records.items(activity));
    }

    @Test
    public void leavingStopsTheSoundAndPlaybackGoesOnAfterComingBack() {
        MediaPlayer player = activity.mPlayer;
        // ASSERT makes the shadow throw on any call made in a wrong player state, so pause and
        // resume must keep the player in valid states.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        controller.pause();
        assertPlaying(false);
        controller.resume();

        tapButton();
        assertPlaying(true);
        // Position 2 is the "00:13" mark at 12000 ms.
        activity.getListView().performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(12000, player.getCurrentPosition());
        assertTrue(player.isPlaying());
        assertFalse(activity.isFinishing());

        // Closing the screen ends the seek-bar updates and lets the player go.
        controller.pause().stop().destroy();
        Handler seekHandler = ReflectionHelpers.getField(activity, "seekHandler");
        // After destroy, the Runnable run must no longer be posted on seekHandler.
        assertFalse(seekHandler.hasCallbacks(activity.run));
        // END is the state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void aRecordingWhoseFileIsGoneClosesTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayFile.class).putExtra("FileName", "other");
        // Only create() is run: "other" has a row but no file, so the screen is already finishing
        // after onCreate.
        assertTrue(Robolectric.buildActivity(PlayFile.class, intent).create().get().isFinishing());
    }
}
