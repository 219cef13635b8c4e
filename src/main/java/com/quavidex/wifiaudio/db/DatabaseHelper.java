/*
 * Keeps a local SQLite database, music.db at version 2, whose musiclist table holds saved tracks,
 * albums and live entries side by side, with further tables for devices, Bluetooth devices, search
 * history, playlists and platform counts. getInstance hands out one shared helper, and
 * SQLiteOpenHelper runs onCreate or onUpgrade when the database is first opened, both using
 * checkTable so btdevices is only created when absent. Each list query clears the caller's list,
 * scans musiclist and refills it with MusicInfo objects, telling row kinds apart by the isAlbum
 * column and, for tracks, by storageType.
 */
package com.quavidex.wifiaudio.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavidex.wifiaudio.base.MusicInfo;

import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The one shared helper; it is only read and written inside the synchronized getInstance.
     */
    private static DatabaseHelper mInstance = null;
    /**
     * Every text column defaults to an empty string and every integer column to 0, so rows
     * inserted without them read back as empty or 0. The queries below use isAlbum 0 for single
     * tracks, 1 for albums and 2 for live entries.
     */
    public static final String MUSICLIST = "CREATE TABLE musiclist (id INTEGER PRIMARY KEY AUTOINCREMENT , deviceIP VARCHAR(256) DEFAULT '',title VARCHAR(256) DEFAULT '',artist VARCHAR(256) DEFAULT '',playUrl VARCHAR(256) DEFAULT '',albumUrl VARCHAR(256) DEFAULT '',coverUrl VARCHAR(256) DEFAULT '',albumId VARCHAR(256) DEFAULT '',isAlbum INTEGER DEFAULT 0,trackTotal INTEGER DEFAULT 0,_id VARCHAR(256) DEFAULT '',duration INTEGER DEFAULT 0,cloudAlbumUrl VARCHAR(256) DEFAULT '',playlist INTEGER DEFAULT 0 ,hotkey INTEGER DEFAULT 0 ,liveId INTEGER DEFAULT 0 ,platform INTEGER DEFAULT 0 ,storageType INTEGER DEFAULT 0);";
    public static final String DEVICELIST = "CREATE TABLE devicelist (id INTEGER PRIMARY KEY AUTOINCREMENT , udn VARCHAR(256) ,hotkeycount INTEGER);";
    public static final String BTDEVICES = "CREATE TABLE btdevices (id INTEGER PRIMARY KEY AUTOINCREMENT , mac VARCHAR(256) DEFAULT '',name VARCHAR(256) DEFAULT '',time INTEGER DEFAULT 0);";
    public static final String SEARCHHISTORY = "CREATE TABLE searchhistory(id INTEGER PRIMARY KEY AUTOINCREMENT , tag VARCHAR(256));";
    public static final String PLAYLIST = "CREATE TABLE playlist(id INTEGER PRIMARY KEY AUTOINCREMENT , num INTEGER ,name VARCHAR(256));";
    public static final String PLATFORM = "CREATE TABLE platform(id INTEGER PRIMARY KEY AUTOINCREMENT , packagename VARCHAR(256) ,count INTEGER);";

    /**
     * Synchronized so that concurrent first calls build only one helper; later calls return that
     * same helper whatever context they pass.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DatabaseHelper(context);
        }
        return mInstance;
    }

    public DatabaseHelper(Context context) {
        // Existing databases created at a lower version than 2 are passed to onUpgrade when
        // opened.
        super(context, "music.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(MUSICLIST);
        db.execSQL(DEVICELIST);
        db.execSQL(SEARCHHISTORY);
        db.execSQL(PLAYLIST);
        db.execSQL(PLATFORM);
        // The same guard as in onUpgrade, so creating btdevices is skipped whenever a table of
        // that name already exists.
        if (!checkTable(db, "btdevices")) {
            db.execSQL(BTDEVICES);
        }
    }


    /*
    * 数据库升级时，若数据表 btdevices 不存在则创建
    */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The switch has only a default branch, so every upgrade from an older version runs the
        // same step. For example, going from 1 to 2 without btdevices creates it, while a call
        // with oldVersion not below newVersion changes nothing.
        switch (oldVersion) {
            default:
                if (oldVersion < newVersion){
                    if(! checkTable(db, "btdevices")){
                        db.execSQL(BTDEVICES);
                    }
                }else{
                    break;
                }
                break;
        }
    }

    /*
    * 检查数据库中是否存在指定的数据表
    */
    private boolean checkTable(SQLiteDatabase db, String table_name){
        Cursor cursor = null;
        boolean table_flag = false;
        try {
            // sqlite_master lists tables, indexes, views and triggers by name, so any schema
            // object with this name counts as present.
            cursor = db.rawQuery("select * from sqlite_master where name = ?", new String[]{table_name});
            // moveToFirst is true only when the query returned at least one row.
            if (cursor != null && cursor.moveToFirst()) {
                table_flag = true;
            } else {
                table_flag = false;
            }
        } catch (Exception e) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return table_flag;
    }

    /**
     * True only if a row with this playUrl sits in playlist 0; the same URL saved under another
     * playlist number is not counted.
     */
    public boolean queryCollection(String playUrl) {
        Cursor cursor = getWritableDatabase().rawQuery("select * from musiclist where playUrl=? and playlist=0",
                new String[]{playUrl});
        boolean isExits = cursor.moveToFirst();
        cursor.close();
        return isExits;
    }

    /**
     * True only if an album row, isAlbum 1, with this albumId exists.
     */
    public boolean queryIsAlbum(String albumId) {

        Cursor cursor = getWritableDatabase().rawQuery("select * from musiclist where albumId=? and isAlbum = 1",
                new String[]{albumId});
        boolean isExits = cursor.moveToFirst();
        cursor.close();
        return isExits;
    }

    /**
     * Clears the passed list, refills it with every row whose isAlbum is not 1 and returns that
     * same list object.
     */
    public List<MusicInfo> queryTrackMusic(List<MusicInfo> musicInfo) {
        musicInfo.clear();
        Cursor cursor = getWritableDatabase().rawQuery("select * from musiclist", null);
        for (boolean next = cursor.moveToFirst(); next; next = cursor.moveToNext()) {
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String artist = cursor.getString(cursor.getColumnIndex("artist"));
            String playUrl = cursor.getString(cursor.getColumnIndex("playUrl"));
            String albumUrl = cursor.getString(cursor.getColumnIndex("albumUrl"));
            String albumId = cursor.getString(cursor.getColumnIndex("albumId"));
            int isAlbum = cursor.getInt(cursor.getColumnIndex("isAlbum"));
            String coverUrl = cursor.getString(cursor.getColumnIndex("coverUrl"));
            String _id = cursor.getString(cursor.getColumnIndex("_id"));
            int duration = cursor.getInt(cursor.getColumnIndex("duration"));
            int storageType = cursor.getInt(cursor.getColumnIndex("storageType"));
            if (isAlbum != 1) {
                // A row with storageType 0 and isAlbum 0 puts playUrl in the second MusicInfo
                // argument; any other row that reaches here, such as one with storageType 1 or a
                // live entry with isAlbum 2, puts it in the third.
                if (storageType == 0 && isAlbum == 0)
                    musicInfo.add(new MusicInfo(title, playUrl, "", artist, duration, 0, albumId, _id, albumUrl,
                            0, 0, coverUrl, "", 0));
                else
                    musicInfo.add(new MusicInfo(title, "", playUrl, artist, duration, 0, albumId, _id, albumUrl,
                            0, 0, coverUrl, "", 0));
            }
        }
        cursor.close();
        return musicInfo;
    }


    /**
     * 查询指定播放列表中的歌曲
     *
     * @param musicInfo 用于存放结果的列表，查询前会被清空
     * @param playList 播放列表编号
     * @return 填充后的 musicInfo
     */
    public List<MusicInfo> queryPlaylist(List<MusicInfo> musicInfo, int playList) {
        musicInfo.clear();
        // All rows are read and the playlist filter is applied in Java below rather than in the
        // SQL.
        Cursor cursor = getWritableDatabase().rawQuery("select * from musiclist", null);
        for (boolean next = cursor.moveToFirst(); next; next = cursor.moveToNext()) {
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String artist = cursor.getString(cursor.getColumnIndex("artist"));
            String playUrl = cursor.getString(cursor.getColumnIndex("playUrl"));
            String albumUrl = cursor.getString(cursor.getColumnIndex("albumUrl"));
            String albumId = cursor.getString(cursor.getColumnIndex("albumId"));
            int isAlbum = cursor.getInt(cursor.getColumnIndex("isAlbum"));
            String coverUrl = cursor.getString(cursor.getColumnIndex("coverUrl"));
            String _id = cursor.getString(cursor.getColumnIndex("_id"));
            int duration = cursor.getInt(cursor.getColumnIndex("duration"));
            int playlist = cursor.getInt(cursor.getColumnIndex("playlist"));
            int storageType = cursor.getInt(cursor.getColumnIndex("storageType"));
            // Keeps only single tracks whose playlist column equals the requested number; with
            // playList 3, a track stored with playlist 0 is skipped.
            if (isAlbum == 0 && playlist == playList) {
                // As in queryTrackMusic, storageType 0 sends playUrl to the second argument and
                // any other value to the third.
                if (storageType == 0)
                    musicInfo.add(new MusicInfo(title, playUrl, "", artist, duration, 0, albumId, _id,
                            albumUrl, 0, 0, coverUrl, "", 0));
                else
                    musicInfo.add(new MusicInfo(title, "", playUrl, artist, duration, 0, albumId, _id,
                            albumUrl, 0, 0, coverUrl, "", 0));
            }
        }
        cursor.close();
        return musicInfo;
    }

    public List<MusicInfo> queryAlbumMusic(List<MusicInfo> musicInfo) {
        musicInfo.clear();
        // The SQL keeps only storageType 0 rows; the loop then keeps only album rows among them.
        Cursor cursor = getWritableDatabase().rawQuery("select * from musiclist where storageType=0", null);
        for (boolean next = cursor.moveToFirst(); next; next = cursor.moveToNext()) {
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String albumUrl = cursor.getString(cursor.getColumnIndex("albumUrl"));
            String albumId = cursor.getString(cursor.getColumnIndex("albumId"));
            int isAlbum = cursor.getInt(cursor.getColumnIndex("isAlbum"));
            int trackTotal = cursor.getInt(cursor.getColumnIndex("trackTotal"));
            String _id = cursor.getString(cursor.getColumnIndex("_id"));
            // Album entries carry no play or cover URL, pass 1 as the album flag and keep
            // trackTotal from the row.
            if (isAlbum == 1)
                musicInfo.add(new MusicInfo(title, "", "", "", 0, 0, albumId, _id, albumUrl, 1, trackTotal,
                        "", "", 0));
        }
        cursor.close();
        return musicInfo;
    }

    public List<MusicInfo> queryLive(List<MusicInfo> musicInfo) {
        musicInfo.clear();
        Cursor cursor = getWritableDatabase().rawQuery("select * from musiclist", null);
        for (boolean next = cursor.moveToFirst(); next; next = cursor.moveToNext()) {
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String playUrl = cursor.getString(cursor.getColumnIndex("playUrl"));
            int isAlbum = cursor.getInt(cursor.getColumnIndex("isAlbum"));
            int liveId = cursor.getInt(cursor.getColumnIndex("liveId"));
            String coverUrl = cursor.getString(cursor.getColumnIndex("coverUrl"));
            // Only live entries, isAlbum 2, are kept; they use the fifteen-argument constructor so
            // liveId travels with the title, playUrl and coverUrl.
            if (isAlbum == 2)
                musicInfo.add(new MusicInfo(title, playUrl, "", "", 0, 0, "", "", "", 2, 0, coverUrl, "", 0, liveId));
        }
        cursor.close();
        return musicInfo;
    }

}
