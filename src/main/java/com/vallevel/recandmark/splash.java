/*
 * Shows a full-screen splash, makes sure RecsTable exists and removes the rows of recordings whose
 * file is gone from the Meetings folder. After 5000 ms it opens MainActivity and finishes, so Back
 * does not return to the splash.
 */
package com.vallevel.recandmark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;

public class splash extends Activity {

    SQLiteDatabase db;

    /**
     * Delay in ms before MainActivity opens.
     */
    private static int splashinterval = 5000;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);

        db = openOrCreateDatabase("RecordsDB", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS RecsTable (FileName VARCHAR, StickerTime FLOAT, StickerNote VARCHAR);");

        // Drop entries whose recording file no longer exists
        Cursor resultSet = db.rawQuery("Select distinct FileName from RecsTable", null);
        resultSet.moveToFirst();
        while(!resultSet.isAfterLast()) {
            // Uses the same path rule as MainActivity; each name is checked once, since the query
            // is distinct.
            File file = new File((Environment.getExternalStorageDirectory().getAbsolutePath()) + "/Meetings/" + resultSet.getString(resultSet.getColumnIndex("FileName")) + ".mp3");
            if (!file.exists())
                db.execSQL("Delete from RecsTable where FileName = ?", new Object[]{resultSet.getString(resultSet.getColumnIndex("FileName"))});
            resultSet.moveToNext();
        }
        resultSet.close();
        db.close();
        // The Handler is made on the main thread, so run executes there after the delay.
        new Handler().postDelayed(new Runnable() {
            public void run(){

                Intent mainIntent = new Intent(splash.this,MainActivity.class);
                splash.this.startActivity(mainIntent);
                finish();
            }
        }, splashinterval);
    }
}
