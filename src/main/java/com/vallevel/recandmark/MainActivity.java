/*
 * Records microphone audio into a file named from the current time under a Meetings folder on
 * external storage, and lets the user add time marks while it runs. The record button toggles
 * between starting and stopping. A start writes a 'Start' row at time 0 into RecsTable, resets the
 * chronometer and lStart, then starts the MediaRecorder. Each sticker press adds a row for the
 * same file name, holding the elapsed time and the chronometer text. The play button first stops
 * any running recording, then opens the Play list screen.
 */
package com.vallevel.recandmark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends Activity implements View.OnClickListener {

    private static final String LOG_TAG = "AudioRecordTest";
    /**
     * mFileName is the full output path; fileName is the bare time stamp that keys the database
     * rows, and the list screens rebuild the path from it.
     */
    private static String mFileName = null;
    private static String fileName = null;
    private static String mFilePath = null;
    private static String namePattern = "yyyyMMdd-HHmmss";
    private Boolean StartPlay;
    /**
     * True while idle, so the next record press starts a recording; it is flipped after each start
     * and each stop.
     */
    private Boolean StartRecord;
    private MediaRecorder mRecorder = null;
    SQLiteDatabase db;
    private Chronometer mChronometer;

    /**
     * elapsedRealtime in ms when the current recording began; sticker times are measured from it.
     */
    private Long lStart;

    private SimpleDateFormat nformatter = new SimpleDateFormat(namePattern);

    private ImageButton mPlayButton = null;
    private ImageButton miRecordButton = null;
    private ImageButton mStickerButton = null;

    /**
     * Sets up AAC audio in an MPEG-4 container at mFileName; the sticker button is enabled only
     * once recording has actually started.
     */
    private void startRecording() {
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        try {
            mRecorder.prepare();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Rec Prepare() Failed");
            // Nothing records then: the recorder is let go, and stopRecording has nothing to stop.
            mRecorder.release();
            mRecorder = null;
            return;
        }

        mRecorder.start();
        mStickerButton.setEnabled(true);
    }

    /**
     * Returns at once when no recorder exists, as when idle or after a failed prepare; otherwise
     * it stops and frees the recorder and disables stickers.
     */
    private void stopRecording() {
        if (mRecorder == null) return;
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
        mStickerButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.iSticker_btn){
            // The chronometer's shown text, such as 01:23, becomes the sticker note.
            String text = String.valueOf(mChronometer.getText());
            db = openOrCreateDatabase("RecordsDB", Context.MODE_PRIVATE, null);
            // StickerTime is the ms since the start less one second, so a press at 12,500 ms
            // stores 11,500 and playback later starts a second before the press. The number is
            // joined into the SQL text, while the name and the note are bound.
            db.execSQL("INSERT INTO RecsTable VALUES (?,"+(SystemClock.elapsedRealtime()-lStart-1000)+",?);", new Object[]{fileName, text});
            db.close();
        }
        if(v.getId()==R.id.iRecord_btn) {
            if (StartRecord) {
                miRecordButton.setImageResource(R.drawable.recbtnup);
                mStickerButton.setVisibility(View.VISIBLE);
                mChronometer.setVisibility(View.VISIBLE);
                miRecordButton.setSoundEffectsEnabled(false);

                // The name is the current time to the second, so two recordings begun in the same
                // second get the same name and share rows.
                fileName = nformatter.format(new Date());
                mFileName = mFilePath + fileName + ".mp3";

                db = openOrCreateDatabase("RecordsDB", Context.MODE_PRIVATE, null);
                // The Start row at time 0 makes the recording appear in the list even with no
                // stickers, and a tap on it rewinds playback to the beginning.
                db.execSQL("INSERT INTO RecsTable VALUES (?,0,'Start');", new Object[]{fileName});
                db.close();


                mChronometer.setBase(SystemClock.elapsedRealtime());
                lStart=SystemClock.elapsedRealtime();
                mChronometer.start();
                startRecording();
             } else {
                try {
                    // The recording runs on for 1.5 s more, with the UI thread blocked meanwhile,
                    // before the recorder is stopped.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                miRecordButton.setImageResource(R.drawable.recbtndown);
                mStickerButton.setVisibility(View.INVISIBLE);
                mChronometer.setVisibility(View.INVISIBLE);
                miRecordButton.setSoundEffectsEnabled(true);
                 mChronometer.stop();
                stopRecording();
            }
            StartRecord = StartRecord ? false:true;
        }

        if(v.getId()== R.id.iPlay_btn){
            // A recording in progress is ended the same way as from the record button before the
            // list opens.
            if(!StartRecord){
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                miRecordButton.setImageResource(R.drawable.recbtndown);
                mStickerButton.setVisibility(View.INVISIBLE);
                mChronometer.setVisibility(View.INVISIBLE);
                miRecordButton.setSoundEffectsEnabled(true);
                mChronometer.stop();
                stopRecording();
                StartRecord = StartRecord ? false:true;
            }
            Intent newActivity = new Intent(this,Play.class);
            startActivity(newActivity);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mPlayButton = (ImageButton) findViewById(R.id.iPlay_btn);
        mPlayButton.setOnClickListener(this);

        miRecordButton = (ImageButton) findViewById(R.id.iRecord_btn);
        miRecordButton.setOnClickListener(this);

        mStickerButton = (ImageButton) findViewById(R.id.iSticker_btn);
        mStickerButton.setOnClickListener(this);
        mStickerButton.setSoundEffectsEnabled(false);

        // Play, PlayFile and splash rebuild paths from the same folder; the mkdir result is
        // ignored, so an existing folder is fine.
        mFilePath = (Environment.getExternalStorageDirectory().getAbsolutePath()) + "/Meetings/";
        File f = new File(mFilePath);
        f.mkdir();

        StartRecord = true;
        StartPlay = true;

        db = openOrCreateDatabase("RecordsDB", Context.MODE_PRIVATE, null);
        // splash creates the same table; repeating it here lets this screen work even when it
        // starts first.
        db.execSQL("CREATE TABLE IF NOT EXISTS RecsTable (FileName VARCHAR, StickerTime FLOAT, StickerNote VARCHAR);");
        db.close();

        mChronometer = (Chronometer) findViewById(R.id.chronometer);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recording still running when the screen closes is stopped, so the microphone is let go.
        stopRecording();
    }


}
