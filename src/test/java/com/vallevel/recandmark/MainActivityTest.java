/*
 * Robolectric tests drive MainActivity by tapping its buttons, then check three things: the
 * ShadowMediaRecorder behind the activity's private mRecorder field, the rows that Records reads
 * from RecordsDB, and which views show. open() builds a fresh activity for each test with windows
 * marked visible, and close() clears that flag again. A recorder and a Start row exist only after
 * a record tap, so each test taps record before it reads either one.
 */
package com.vallevel.recandmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void open() {
        // The host shows the window as a phone does, so that the Chronometer ticks.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        // setup() takes the activity through create, start and resume, so the buttons are ready to
        // be clicked.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        // System properties are shared by the whole JVM, so the flag has to be cleared or it would
        // carry into later test classes.
        System.clearProperty("robolectric.areWindowsMarkedVisible");
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    private ShadowMediaRecorder recorder() {
        // The field is read again after each start tap, because the last part of the first test
        // shows that a new recording can hold a different recorder.
        MediaRecorder recorder = ReflectionHelpers.getField(activity, "mRecorder");
        return shadowOf(recorder);
    }

    private void assertRecording(boolean recording) {
        ImageButton record = activity.findViewById(R.id.iRecord_btn);
        // While recording, the record button shows recbtnup and the sticker button and Chronometer
        // are visible; when idle, it shows recbtndown and both are invisible.
        assertEquals(recording ? R.drawable.recbtnup : R.drawable.recbtndown, shadowOf(record.getDrawable()).getCreatedFromResId());
        int shown = recording ? View.VISIBLE : View.INVISIBLE;
        assertEquals(shown, activity.findViewById(R.id.iSticker_btn).getVisibility());
        assertEquals(shown, activity.findViewById(R.id.chronometer).getVisibility());
    }

    @Test
    public void recordTapStartsARecordingAndASecondTapStopsIt() {
        tap(R.id.iRecord_btn);
        ShadowMediaRecorder recorder = recorder();
        List<String> rows = Records.rows();
        // split takes a regex, so the pipe is escaped; the name is the text before the first pipe
        // of the only row.
        String name = rows.get(0).split("\\|")[0];
        // The recording name must be eight digits, a dash and six digits.
        assertTrue(name, name.matches("\\d{8}-\\d{6}"));
        assertEquals(Arrays.asList(name + "|0|Start"), rows);
        // The recorder writes to the Meetings folder on external storage, to the name plus ".mp3".
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Meetings/" + name + ".mp3", recorder.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertRecording(true);

        tap(R.id.iRecord_btn);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertRecording(false);

        // Closing the screen while recording lets the microphone go.
        tap(R.id.iRecord_btn);
        recorder = recorder();
        // Destroying while recording must still release the recorder fetched for this third
        // recording.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }

    @Test
    public void stickerTapStoresTheOffsetAndTheChronometerText() {
        tap(R.id.iRecord_btn);
        String name = Records.rows().get(0).split("\\|")[0];
        // After 6500 ms idled, the first mark is stored at 5500 with note 00:06. After 1000 ms
        // more it is stored at 6500 with note 00:07. So the offset runs 1000 ms behind the idled
        // time, while the note is the Chronometer's whole-second text.
        ShadowLooper.idleMainLooper(6500, TimeUnit.MILLISECONDS);
        tap(R.id.iSticker_btn);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        tap(R.id.iSticker_btn);
        assertEquals(Arrays.asList(name + "|0|Start", name + "|5500|00:06", name + "|6500|00:07"), Records.rows());
    }

    @Test
    public void playTapOpensTheListAndStopsARecordingFirst() {
        tap(R.id.iPlay_btn);
        // getNextStartedActivity takes the intent off the queue, so the check at the second Play
        // tap sees only the new start.
        assertEquals(Play.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        tap(R.id.iRecord_btn);
        ShadowMediaRecorder first = recorder();
        tap(R.id.iPlay_btn);
        // The Play tap releases the running recorder before Play opens.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, first.getState());
        assertRecording(false);
        assertEquals(Play.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        tap(R.id.iRecord_btn);
        // Recording again after Play must use a new recorder object, not the released one.
        assertNotSame(first, recorder());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
        assertRecording(true);
    }
}
