/*
 * Lists each distinct recording name found in RecsTable and opens PlayFile for the tapped one,
 * passing the name as the FileName extra. A long press offers Delete, which removes the audio file
 * from the Meetings folder and every row with that name, then reloads the list from the database.
 * mArrayList holds the names in list order, and recordid holds the item picked for the context
 * menu, so the menu must be built before the delete runs.
 */
package com.vallevel.recandmark;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.util.ArrayList;

public class Play extends ListActivity {
    private ArrayList mArrayList;
    /**
     * Position of the long-pressed item; ArrayAdapter reports an item's position as its id.
     */
    private int recordid;
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            // The path is rebuilt the way MainActivity wrote it: folder, then name, then .mp3.
            // When the file is missing, the rows are still deleted.
            File file = new File((Environment.getExternalStorageDirectory().getAbsolutePath()) + "/Meetings/" + mArrayList.get(recordid) + ".mp3");
            if(file.exists())
                file.delete();
            String query = "Delete from RecsTable where FileName = ?";
            SQLiteDatabase db = openOrCreateDatabase("RecordsDB", Context.MODE_PRIVATE, null);
            db.execSQL(query, new Object[]{mArrayList.get(recordid)});
            Cursor resultSet = db.rawQuery("Select distinct FileName from RecsTable", null);
            // A fresh list and adapter replace the old ones, so positions match the database
            // again.
            mArrayList = new ArrayList();
            resultSet.moveToFirst();
            while (!resultSet.isAfterLast()) {
                mArrayList.add(resultSet.getString(resultSet.getColumnIndex("FileName")));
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
        SeekBar seekbar = (SeekBar)findViewById(R.id.seekBar);
        // This screen shares the playfile layout with PlayFile, so the player controls are hidden
        // here.
        seekbar.setVisibility(View.GONE);
        ImageButton ib = (ImageButton)findViewById(R.id.imageButton);
        ib.setVisibility(View.GONE);
        SQLiteDatabase db = openOrCreateDatabase("RecordsDB", Context.MODE_PRIVATE, null);
        Cursor resultSet = db.rawQuery("Select distinct FileName from RecsTable", null);

        // One name per recording; an empty table leaves an empty list.
        mArrayList = new ArrayList();
        resultSet.moveToFirst();
        while (!resultSet.isAfterLast()) {
            mArrayList.add(resultSet.getString(resultSet.getColumnIndex("FileName")));
            resultSet.moveToNext();
        }
        resultSet.close();
        db.close();
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.list_item_layout, mArrayList);
        setListAdapter(adapter);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        recordid = (int)info.id;
        menu.add(0, 1, 0, "Delete");

    }


    public void onListItemClick(ListView parent, View v, int position, long id) {
        // The bare name, with no folder or extension, is what PlayFile expects.
        String FileName = (String)mArrayList.get(position);
        Intent newActivity = new Intent(this,PlayFile.class);
        newActivity.putExtra("FileName", FileName);
        startActivity(newActivity);
    }
}
