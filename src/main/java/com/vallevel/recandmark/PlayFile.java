/*
 * Plays one recording, named by the FileName extra, and lists its time marks so that a tap jumps
 * to that point. onCreate reads the file's rows into two parallel lists: notes in mArrayList for
 * display and times in ms in sArrayList. It then starts the MediaPlayer and, if that worked, sizes
 * the seek bar and starts a loop that updates it every second. The image button, the seek bar,
 * list taps and onPause all move playback and keep mStart in step with the button icon. Delete on
 * a long press removes marks and reloads both lists, and onDestroy stops the loop and frees the
 * player.
 */
package com.vallevel.recandmark;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;

import java.util.ArrayList;

public class PlayFile extends ListActivity {

    private static final String LOG_TAG = "AudioRecordTest";
    private static String mFileName = null;
    private static String mFilePath = null;
    private static String FileName = null;
    MediaPlayer mPlayer = null;
    ImageButton mImageBtn = null;
    /**
     * True while playback runs; the button click reads it to choose between pause and start.
     */
    Boolean mStart;
    private ArrayList mArrayList;
    /**
     * Mark times in ms, at the same positions as the notes in mArrayList.
     */
    private ArrayList sArrayList;
    private int recordid;
    private SeekBar seekBar;
    private Handler seekHandler = new Handler();

    private void initSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        // Max is the duration in ms, so bar progress, getCurrentPosition and seekTo all use one
        // unit.
        seekBar.setMax(mPlayer.getDuration());
    }

    Runnable run = new Runnable() {

        @Override
        public void run() {
            seekUpdation();

        }
    };

    /**
     * Runs on the main thread through seekHandler. It sets the bar from the player position and
     * reposts run a second later, so it keeps going until onDestroy removes it. When the player is
     * not playing, whether paused or at the end, the icon and mStart return to the stopped state
     * so the next button press starts playback.
     */
    final void seekUpdation() {
        seekBar.setProgress(mPlayer.getCurrentPosition());
        seekHandler.postDelayed(run, 1000);
        if (!mPlayer.isPlaying()){
            mStart=false;
            mImageBtn.setImageResource(R.drawable.play_btn);
        }
    }

    /**
     * If setting the source or preparing fails, a log line is written and the screen closes.
     */
    private void startPlaying() {
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mFileName);
            mPlayer.prepare();
            mPlayer.start();
            mImageBtn.setImageResource(R.drawable.pause_btn);
            mStart = true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Prepare Failed");
            finish();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            String query = "Delete from RecsTable where FileName = ? AND StickerNote = ?";
            SQLiteDatabase db = openOrCreateDatabase("RecordsDB", Context.MODE_PRIVATE, null);
            // Deletes every row of this file whose note equals the chosen text, so marks with the
            // same chronometer text go together; choosing the Start row removes it too.
            db.execSQL(query, new Object[]{FileName, mArrayList.get(recordid)});
            // Both lists are refilled from the remaining rows, so their positions stay aligned
            // with the adapter.
            Cursor resultSet = db.rawQuery("Select * from RecsTable where FileName = ?", new String[]{FileName});
            mArrayList = new ArrayList();
            sArrayList = new ArrayList();
            resultSet.moveToFirst();
            while (!resultSet.isAfterLast()) {
                mArrayList.add(resultSet.getString(resultSet.getColumnIndex("StickerNote")));
                // The FLOAT column is read as a long number of ms.
                sArrayList.add(resultSet.getLong(resultSet.getColumnIndex("StickerTime")));
                resultSet.moveToNext();
            }
            resultSet.close();
            db.close();
            ArrayAdapter adapter = new ArrayAdapter(this, R.layout.list_item_layout, mArrayList);
            setListAdapter(adapter);
        }
        return super.onContextItemSelected(item);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playfile);
        registerForContextMenu(getListView());

        Intent intent = getIntent();
        FileName = intent.getStringExtra("FileName");
        mImageBtn = (ImageButton) findViewById(R.id.imageButton);
        SQLiteDatabase db = openOrCreateDatabase("RecordsDB", Context.MODE_PRIVATE, null);
        Cursor resultSet = db.rawQuery("Select * from RecsTable where FileName = ?", new String[]{FileName});

        mArrayList = new ArrayList();
        sArrayList = new ArrayList();
        resultSet.moveToFirst();
        while (!resultSet.isAfterLast()) {
            mArrayList.add(resultSet.getString(resultSet.getColumnIndex("StickerNote")));
            sArrayList.add(resultSet.getLong(resultSet.getColumnIndex("StickerTime")));
            resultSet.moveToNext();
        }
        resultSet.close();

        db.close();

        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.list_item_layout, mArrayList);
        setListAdapter(adapter);

        mFilePath = (Environment.getExternalStorageDirectory().getAbsolutePath()) + "/Meetings/";

        // The path is rebuilt exactly as MainActivity wrote it.
        mFileName = mFilePath + FileName +".mp3";
        startPlaying();
        // startPlaying calls finish on failure; returning here skips the bar setup and listeners
        // for a screen that is closing.
        if (isFinishing()) return;
        initSeekBar();
        seekUpdation();
        mStart=true;


        mImageBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mStart) {
                    mPlayer.pause();
                    mImageBtn.setImageResource(R.drawable.play_btn);
                } else {
                    mPlayer.start();
                    mImageBtn.setImageResource(R.drawable.pause_btn);
                }
                mStart = mStart ? false : true;

            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging pauses playback; on release, the bar position in ms is sought and
                // playback resumes.
                mPlayer.pause();
                mImageBtn.setImageResource(R.drawable.play_btn);
                mStart = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is in ms, so a value of 65,000 seeks to 1:05.
                int num = seekBar.getProgress();
                mPlayer.seekTo(num);
                seekUpdation();
                mPlayer.start();
                mImageBtn.setImageResource(R.drawable.pause_btn);
                mStart = true;
            }
        });
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        recordid = (int)info.id;
        menu.add(0, 1, 0, "Delete");
    }

    public void onListItemClick(ListView parent, View v, int position, long id) {
        // The Start row holds 0, so tapping it rewinds; a mark stored as 11,500 seeks to 11.5 s.
        // The long passes through its text to become an int.
        Long timeTag = (Long)sArrayList.get(position);
        mPlayer.seekTo(Integer.valueOf(timeTag.toString()));
        seekUpdation();
        mPlayer.start();
        mImageBtn.setImageResource(R.drawable.pause_btn);
        mStart = true;
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses playback and resets the icon to play.
        mPlayer.pause();
        mImageBtn.setImageResource(R.drawable.play_btn);
        mStart = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loop is removed before release, so it never calls a freed player.
        seekHandler.removeCallbacks(run);
        mPlayer.release();
    }


}
