/*
 * Opens stations.db through SQLiteOpenHelper. When the database is first created, it builds the
 * stations table and fills it from the asset CSV. The read methods share getStations, which turns
 * each matching row, ordered by id, into a StationModel. updateFavourite writes one row's
 * favourite column. Every query goes through getReadableDatabase or getWritableDatabase, so
 * onCreate has run before any read or write.
 */
package com.brivedex.freeapp.livestream.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivedex.freeapp.livestream.models.StationModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The stations table, filled on creation from assets/stations.csv (title,category,url a line).
 * A station is a favourite when its favourite column is "1", and not one when it is "-1".
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "stations.db";
    /**
     * Raising this makes the helper call onUpgrade on databases created at an earlier version.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_STATIONS = "stations";

    /**
     * Kept to reach the assets in onCreate, which the helper calls on the first
     * getReadableDatabase or getWritableDatabase, not in the constructor.
     */
    private final Context context;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id_interne INTEGER PRIMARY KEY is SQLite's rowid. Inserting into the empty table gives
        // ids 1, 2, 3 and so on in file order, so a 7-line file gives ids 1 to 7. Rows get
        // favourite '-1' from the default.
        db.execSQL("CREATE TABLE " + TABLE_STATIONS + " (id_interne INTEGER PRIMARY KEY, title TEXT,"
                + " category TEXT, url TEXT, favourite TEXT NOT NULL DEFAULT '-1')");
        try {
            // The charset is named explicitly so non-ASCII titles decode the same on every device.
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("stations.csv"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // The limit 3 keeps any commas after the second one inside the url. Example:
                // "A,B,u,v" gives ["A","B","u,v"].
                db.execSQL("INSERT INTO " + TABLE_STATIONS + " (title, category, url) VALUES (?, ?, ?)",
                        line.split(",", 3));
            }
            reader.close();
        } catch (IOException e) {
            // onCreate cannot throw IOException, so it is rethrown unchecked. The helper's
            // creation transaction is then not committed, and the next open tries to create the
            // database again.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Every station, unfiltered, ordered by id.
     */
    public List<Object> getAllContacts() {
        return getStations(null, null);
    }

    public List<Object> getChannelFavourite() {
        // Only "1" counts; the default '-1' and any other value are left out.
        return getStations("favourite = ?", new String[]{"1"});
    }

    /**
     * Sets the favourite value of one station; returns the number of rows changed.
     */
    public int updateFavourite(String favourite, int id_interne) {
        ContentValues values = new ContentValues();
        values.put("favourite", favourite);
        // Returns 0 when no row has the id and 1 otherwise, since id_interne is the primary key.
        // The id is bound as text; the column's INTEGER affinity makes the comparison numeric.
        return getWritableDatabase().update(TABLE_STATIONS, values, "id_interne = ?",
                new String[]{String.valueOf(id_interne)});
    }

    private List<Object> getStations(String selection, String[] selectionArgs) {
        List<Object> stations = new ArrayList<>();
        // Null columns selects all of them in table order: id_interne, title, category, url,
        // favourite.
        Cursor cursor = getReadableDatabase().query(TABLE_STATIONS, null, selection, selectionArgs,
                null, null, "id_interne");
        while (cursor.moveToNext()) {
            // Indexes 0 to 4 follow the CREATE TABLE column order; adding or reordering columns
            // there shifts them.
            stations.add(new StationModel(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4)));
        }
        // Each call returns a new list, so a caller may keep or change it.
        cursor.close();
        return stations;
    }
}
