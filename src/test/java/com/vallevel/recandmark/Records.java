/*
 * Each helper opens the app's RecordsDB through the test application and closes its connection
 * before returning. db() creates the table if it is missing, so tests can add rows before any
 * activity has created it. insert and rows work on that table; file gives paths in the Meetings
 * folder; items and longPressDelete act on a ListActivity's list.
 */
package com.vallevel.recandmark;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Test helpers: the app's RecordsDB and Meetings folder, and the long-press Delete of its lists. */
final class Records {

    private static SQLiteDatabase db() {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("RecordsDB", Context.MODE_PRIVATE, null);
        // The three columns are the recording name, the mark's time in milliseconds and the mark's
        // note.
        db.execSQL("CREATE TABLE IF NOT EXISTS RecsTable (FileName VARCHAR, StickerTime FLOAT, StickerNote VARCHAR);");
        return db;
    }

    static void insert(String name, long time, String note) {
        SQLiteDatabase db = db();
        // Values are bound as arguments, so names and notes go in without quoting.
        db.execSQL("INSERT INTO RecsTable VALUES (?,?,?);", new Object[]{name, time, note});
        db.close();
    }

    /** Each row as "FileName|StickerTime|StickerNote", in insertion order. */
    static List<String> rows() {
        SQLiteDatabase db = db();
        Cursor c = db.rawQuery("Select * from RecsTable", null);
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            // StickerTime is a FLOAT column, so getLong reads a stored 5500 back as 5500.
            rows.add(c.getString(0) + "|" + c.getLong(1) + "|" + c.getString(2));
        }
        c.close();
        db.close();
        return rows;
    }

    /** The recording file of that name, with its folder made. */
    static File file(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), "Meetings");
        // mkdirs makes the folder, so createNewFile on the returned file does not fail for a
        // missing parent.
        folder.mkdirs();
        return new File(folder, name + ".mp3");
    }

    static List<String> items(ListActivity activity) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < activity.getListAdapter().getCount(); i++) {
            // The cast assumes that each adapter item is a String.
            items.add((String) activity.getListAdapter().getItem(i));
        }
        return items;
    }

    /** Long-presses the list item at position and picks Delete from its context menu. */
    static void longPressDelete(ListActivity activity, int position) {
        // Pending main-looper work runs first, so the list has child views for getChildAt.
        ShadowLooper.idleMainLooper();
        activity.openContextMenu(activity.getListView().getChildAt(position));
        // The context menu is shown as an AlertDialog whose item 0 is Delete.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
    }
}
