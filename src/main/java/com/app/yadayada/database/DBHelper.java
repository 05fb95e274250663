/*
 * Stores saved media records and a log of date strings in a local SQLite database through
 * SQLiteOpenHelper. onCreate builds a media_list table, whose timestamp defaults to the insert
 * time, and an ffmpeg_date table. On any version change, onUpgrade drops both tables and recreates
 * them, which discards all stored rows. The media methods add a row, rewrite one by id, read all
 * rows newest first into SavedMediaList objects, and delete one by id. The date methods add a row
 * and count rows.
 */
package com.app.yadayada.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.yadayada.model.SavedMediaList;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "notes_db";

    public DBHelper(Context context) {
        // Raising this version triggers onUpgrade, which wipes both tables.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create media list and ffmpeg date tables
        db.execSQL("CREATE TABLE media_list(id INTEGER PRIMARY KEY AUTOINCREMENT,crop_image_path TEXT,record_video TEXT,scale TEXT,record_audio TEXT,final_out_put TEXT,media_type TEXT,timestamp DATETIME DEFAULT CURRENT_TIMESTAMP)");
        db.execSQL("CREATE TABLE ffmpeg_date(id INTEGER PRIMARY KEY AUTOINCREMENT,ffmpeg_date TEXT)");
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS media_list");
        db.execSQL("DROP TABLE IF EXISTS ffmpeg_date");

        // Create tables again
        onCreate(db);
    }

    /*
     * Creating a media list of media file
     */
    public long insertMediaList(String mStrImage, String mStrVideo, String mStrAudio, String mStrOutput,
                                String type, String scale) {
        // Get writable database as we want to write data
        SQLiteDatabase db = this.getWritableDatabase();

        // Parameters are taken as image, video, audio, output, type, scale, but the scale and type
        // columns are stored under their own names, so callers must keep that argument order.
        ContentValues values = new ContentValues();
        values.put("crop_image_path",mStrImage);
        values.put("record_video",mStrVideo);
        values.put("record_audio",mStrAudio);
        values.put("final_out_put",mStrOutput);
        values.put("scale",scale);
        values.put("media_type",type);

        // insert row
        long id = db.insert("media_list", null, values);

        // close db connection
        db.close();

        // return newly inserted row id
        return id;
    }

    /*
         * update a media list of image file
         */
    public int updateMediaItem(int id, String crop_path, String strRecordVideoPath, String strRecordAudioPath, String strFinalOutPath, String media_type, String scale) {
        // Rewrites every media column of the row whose id matches, and returns the number of rows
        // changed, which is 0 when no row has that id.
        SQLiteDatabase db = this.getWritableDatabase();

        String strID=String.valueOf(id);

        // The id is bound as an argument rather than joined into the SQL text.
        String selection = "id = ?";
        String[] selectionArgs = { strID };

        ContentValues values = new ContentValues();
        // Writes the same id back, so the row keeps its key.
        values.put("id",id);
        values.put("crop_image_path", crop_path);
        values.put("record_video",strRecordVideoPath);
        values.put("record_audio",strRecordAudioPath);
        values.put("final_out_put",strFinalOutPath);
        values.put("media_type",media_type);
        // The timestamp column is not set here, so an updated row keeps its original place in the
        // newest-first order.
        values.put("scale",scale);

        // updating row
        return db.update("media_list", values,selection,
                selectionArgs);
    }

    /*
     * get all saved media
     */
    public List<SavedMediaList> getAllSavedMedia() {
        List<SavedMediaList> mediaLists = new ArrayList<SavedMediaList>();

        Cursor cursor;

        // Newest rows come first, because the timestamp is filled in by the table default when a
        // row is inserted.
        String selectQuery = "SELECT  * FROM media_list ORDER BY timestamp DESC";

        SQLiteDatabase db = this.getWritableDatabase();

        cursor = db.rawQuery(selectQuery, null);

        // On an empty table moveToFirst returns false, and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                SavedMediaList savedList = new SavedMediaList();
                // Columns are looked up by name, so the mapping does not depend on the column
                // order in the table.
                savedList.setId(cursor.getInt(cursor.getColumnIndex("id")));
                savedList.setCrop_image_path(cursor.getString(cursor.getColumnIndex("crop_image_path")));
                savedList.setRecord_video_path(cursor.getString(cursor.getColumnIndex("record_video")));
                savedList.setRecord_audio_path(cursor.getString(cursor.getColumnIndex("record_audio")));
                savedList.setFinal_out_put_path(cursor.getString(cursor.getColumnIndex("final_out_put")));
                savedList.setScale(cursor.getString(cursor.getColumnIndex("scale")));
                savedList.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
                savedList.setMedia_type(cursor.getString(cursor.getColumnIndex("media_type")));
                mediaLists.add(savedList);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return mediaLists;
    }

    /*
     * Delete media List
     */
    public void deleteNote(SavedMediaList list) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only the entry's id is used to find the row, and a missing id deletes nothing.
        db.delete("media_list", "id = ?",
                new String[]{String.valueOf(list.getId())});
        db.close();
    }

    /*
    *Insert last ffmpeg date
     */
    public long insertDate(String date) {
        // Get writable database as we want to write data
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("ffmpeg_date",date);

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        long id = db.insert("ffmpeg_date", null, values);

        // close db connection
        db.close();

        // return newly inserted row id
        return id;
    }

    public int getTotalDate(){
        String countQuery = "SELECT  * FROM ffmpeg_date";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        // Counts rows by loading every row of ffmpeg_date, rather than asking SQLite for a COUNT.
        int count = cursor.getCount();
        cursor.close();
        return count;

    }
}
