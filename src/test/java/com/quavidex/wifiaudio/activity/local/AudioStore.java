/*
 * Serves a fixed table of songs to the app's MediaStore audio queries during a test. install
 * registers a fresh instance under the media authority, add fills rows, and query answers from an
 * in-memory SQLite table.
 */
package com.quavidex.wifiaudio.activity.local;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/** The phone's audio in MediaStore for a test: a table of songs answered as the media provider answers. */
public class AudioStore extends ContentProvider {

    private SQLiteDatabase db;

    /**
     * Returns the instance Robolectric registered, so rows added through it are the rows resolver
     * queries see.
     */
    public static AudioStore install() {
        return Robolectric.setupContentProvider(AudioStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so each install starts with an empty table.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table audio (_id integer primary key, title text, artist text, album text,"
                + " album_id integer, _data text, duration integer)");
        return true;
    }

    public void add(String title, String artist, String album, int albumId, String path) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("artist", artist);
        v.put("album", album);
        v.put("album_id", albumId);
        v.put("_data", path);
        v.put("duration", 180000);
        // _id is an integer primary key, so SQLite numbers rows 1, 2, 3… in the order add is
        // called.
        db.insert("audio", null, v);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Only the external audio URI is answered; any other URI gets a null cursor.
        if (!uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
            return null;
        }
        // Projection, selection, arguments and sort order go to SQLite as given, so the caller's
        // column names must match the table's.
        return db.query("audio", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
