/*
 * Static helpers that read and write SQLite tables through the shared DatabaseHelper instance:
 * musiclist (favourites, playlist entries and hotkey counter rows, told apart by the isAlbum and
 * playlist columns), devicelist (udn with hotkeycount), searchhistory (tag), playlist (name to
 * num), platform (packagename to count) and btdevices (name, mac, time). Each method fetches a
 * writable database and runs one query, or a select that decides between two writes. The only
 * state the methods share is the database itself. Methods without a Context parameter obtain one
 * from WifiAudioAplication.getInstance().
 */
package com.quavidex.wifiaudio.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.db.DatabaseHelper;
import com.quavidex.wifiaudio.entity.BtDeviceEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SqlUtil {

    /**
     * Toggles a track in the favourites set, which is the musiclist rows with playlist 0. If a row
     * with the same play url exists, it is deleted; otherwise a new row is inserted. The url is
     * SDUrl with storageType 1, unless SDUrl equals the empty string, in which case cloudUrl is
     * used with storageType 0. SDUrl must not be null because equals is called on it. Calling this
     * twice with the same track leaves the set as it was.
     */
    public static void addToFav(Context context, MusicInfo musicInfo) {
        String url = musicInfo.SDUrl;
        int storageType = 1;
        if (musicInfo.SDUrl.equals("")) {
            url = musicInfo.cloudUrl;
            storageType = 0;
        }
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // The select and delete name the column playurl while the insert writes playUrl; SQLite
        // column names are case-insensitive, so all three refer to the same column.
        Cursor cursor = db.rawQuery("select * from musiclist where playurl=? and playlist=0",
                new String[]{url});
        boolean hasRow = cursor.moveToFirst();
        // The values are filled only in the insert branch; the delete branch ignores them.
        ContentValues contentValues = new ContentValues();
        if (hasRow) {
            db.delete("musiclist", "playurl=? and playlist=0",
                    new String[]{url});
        } else {
            contentValues.put("title", musicInfo.title);
            contentValues.put("artist", musicInfo.artist);
            contentValues.put("playUrl", url);
            contentValues.put("albumUrl", musicInfo.albumUrl);
            contentValues.put("albumId", musicInfo.albumId);
            contentValues.put("isAlbum", musicInfo.isAlbum);
            contentValues.put("trackTotal", musicInfo.trackTotal);
            // The _id value is copied from MusicInfo rather than left for the database to assign.
            contentValues.put("_id", musicInfo._id);
            contentValues.put("duration", musicInfo.duration);
            contentValues.put("storageType", storageType);
            contentValues.put("liveId", musicInfo.getLiveId());
            contentValues.put("coverUrl", musicInfo.getCoverUrl());
            // Playlist 0 marks favourites; deleteFavTrack and the select above use the same value.
            contentValues.put("playlist", 0);
            db.insert("musiclist", null, contentValues);
        }
        cursor.close();
    }

    /**
     * Toggles each element in order, so repeated entries cancel out. For example, a track that is
     * absent and appears twice in the list is inserted and then deleted, and it ends up absent.
     */
    public static void addToFav(Context context, List<MusicInfo> musicInfos) {
        for (MusicInfo musicInfo : musicInfos) {
            addToFav(context, musicInfo);
        }
    }

    /**
     * Returns the platform column of the first musiclist row whose albumId matches and whose
     * isAlbum is 1, or 0 when no such row exists.
     */
    public static int queryPlatform(Context context, String albumId) {
        int platForm = 0;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from musiclist where albumId=? and isAlbum = 1",
                new String[]{albumId});
        boolean hasRow = cursor.moveToFirst();
        if (hasRow) {
            platForm = cursor.getInt(cursor.getColumnIndex("platform"));
        } else {
            cursor.close();
        }
        return platForm;
    }

    /**
     * Removes only the isAlbum 1 rows for that albumId. Counter rows for the same albumId with
     * isAlbum 4 or 5 remain.
     */
    public static void deleteAlbum(Context context, String albumId) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.delete("musiclist", "albumId=? and isAlbum = 1", new String[]{albumId});
    }

    /**
     * Matches on url alone, so the track is removed from favourites and from every playlist at
     * once.
     */
    public static void deleteTrack(Context context, String trackUrl) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.delete("musiclist", "playUrl=?", new String[]{trackUrl});
    }

    public static void deleteCollectionTrack(Context context, String trackUrl, int playlistId) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // The int playlistId is written into the clause as a quoted literal, while the url goes
        // through a bound argument.
        db.delete("musiclist", "playurl=? and playlist = '" + playlistId + "'", new String[]{trackUrl});
    }

    /**
     * Same as deleteTrack but limited to playlist 0, the set that addToFav toggles.
     */
    public static void deleteFavTrack(Context context, String trackUrl) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.delete("musiclist", "playUrl=? and playlist = 0", new String[]{trackUrl});
    }

    /**
     * Deletes every isAlbum 0 row across all playlists, favourites included. Album rows (isAlbum
     * 1) and counter rows (isAlbum 3, 4 and 5) stay.
     */
    public static void deleteAllCollect(Context context) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.delete("musiclist", "isAlbum=0", null);
    }

    /**
     * Overwrites hotkeycount for the matching udn. If no row has that udn, nothing changes because
     * update inserts nothing, so the row must already exist, for example from addDevice.
     */
    public static void updataHotKey(Context context, String udn, int current) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("hotkeycount", current);
        db.update("devicelist", contentValues, "udn = ?", new String[]{udn});
    }

    /**
     * Returns the stored hotkeycount for the udn, or 9 when no row has that udn.
     */
    public static int queryHotKey(Context context, String udn) {
        int currentCount;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from devicelist where udn=?", new String[]{udn});
        boolean hasRow = cursor.moveToFirst();
        if (hasRow) {
            currentCount = cursor.getInt(cursor.getColumnIndex("hotkeycount"));
        } else {
            currentCount = 9;
            cursor.close();
        }
        return currentCount;
    }

    /**
     * Returns the largest hotkeycount in devicelist, or 0 for an empty table. Because max starts
     * at 0, the result is also 0 when every count is negative. For example, counts 3, 7 and 5 give
     * 7.
     */
    public static Integer queryHotKeyMax(Context context) {
        int max = 0;
        ArrayList<Integer> hotkeycount = new ArrayList<>();
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from devicelist", null);
        boolean hasRow = cursor.moveToFirst();
        // First copies every row's count into a list, then scans that list for the maximum.
        while (hasRow) {
            int hotkey = cursor.getInt(cursor.getColumnIndex("hotkeycount"));
            hotkeycount.add(hotkey);
            hasRow = cursor.moveToNext();
        }
        for (int i = 0; i < hotkeycount.size(); i++) {
            if (max < hotkeycount.get(i)) {
                max = hotkeycount.get(i);
            }
        }
        cursor.close();
        return max;
    }

    /**
     * Adds a devicelist row holding only udn, and only when that udn is not present yet. Existing
     * rows keep their hotkeycount. A null udn is ignored before any query runs.
     */
    public static void addDevice(String udn) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(WifiAudioAplication.getInstance().getApplicationContext());
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        if (udn != null) {
            Cursor cursor = db.rawQuery("select * from devicelist where udn=?", new String[]{udn});
            boolean hasRow = cursor.moveToFirst();
            ContentValues contentValues = new ContentValues();
            if (!hasRow) {
                contentValues.put("udn", udn);
                db.insert("devicelist", null, contentValues);
            }
            cursor.close();
        }
    }

    public static void deleteDevice(Context context, String udn) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.delete("devicelist", "udn=?", new String[]{udn});
    }

    /**
     * Clears the caller's list, fills it with every udn in devicelist in cursor order, and returns
     * that same list object.
     */
    public static ArrayList<String> queryUUID(Context context, ArrayList<String> mMacList) {
        mMacList.clear();
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from devicelist", null);
        boolean hasRow = cursor.moveToFirst();
        while (hasRow) {
            String uuid = cursor.getString(cursor.getColumnIndex("udn"));
            mMacList.add(uuid);
            hasRow = cursor.moveToNext();
        }
        cursor.close();
        return mMacList;
    }

    /**
     * Records a search term once; a term already present by exact tag match is not inserted again.
     */
    public static void insertHistory(Context context, String history) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from searchhistory where tag = ?", new String[]{history});
        boolean hasRow = cursor.moveToFirst();
        if (!hasRow) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("tag", history);
            db.insert("searchhistory", null, contentValues);
            cursor.close();
        }
    }

    /**
     * Empties the searchhistory table by passing no where clause.
     */
    public static void deleteHistory(Context context) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.delete("searchhistory", null, null);
    }

    /**
     * Like queryUUID but for search tags: the caller's list is cleared, refilled from every row
     * and returned.
     */
    public static ArrayList<String> queryHistory(Context context, ArrayList<String> taglist) {
        taglist.clear();
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from searchhistory", null);
        boolean hasRow = cursor.moveToFirst();
        while (hasRow) {
            String tag = cursor.getString(cursor.getColumnIndex("tag"));
            taglist.add(tag);
            hasRow = cursor.moveToNext();
        }
        cursor.close();
        return taglist;
    }

    /**
     * Creates a playlist row with the given num and name and returns true. It returns false
     * without writing when a row with that name exists. Only the name is checked, so two rows may
     * share a num.
     */
    public static boolean insertPlaylist(Context context, int index, String name) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from playlist where name=?", new String[]{name});
        boolean hasRow = cursor.moveToFirst();
        if (hasRow) {
            cursor.close();
            return false;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("num", index);
        contentValues.put("name", name);
        db.insert("playlist", null, contentValues);
        cursor.close();
        return true;
    }

    /**
     * Deletes the playlist rows with that num; musiclist rows whose playlist equals the same num
     * are not touched here.
     */
    public static void deletePlaylist(Context context, int index) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.delete("playlist", "num=?", new String[]{index + ""});
    }

    /**
     * Builds a map from each playlist name to its num. If two rows had the same name, the later
     * row in cursor order would replace the earlier one in the map.
     */
    public static HashMap<String, Integer> queryPlaylist(Context context) {
        HashMap<String, Integer> hmName = new HashMap<>();
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from playlist", null);
        boolean hasRow = cursor.moveToFirst();
        while (hasRow) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            int num = cursor.getInt(cursor.getColumnIndex("num"));
            hmName.put(name, num);
            hasRow = cursor.moveToNext();
        }
        cursor.close();
        return hmName;
    }

    /**
     * Counts matching rows by stepping through the cursor. Only isAlbum 0 rows count, so a
     * playlist's isAlbum 3 counter row is left out. For example, four tracks plus one counter row
     * give 4.
     */
    public static Integer queryTotal(Context context, int plylist) {
        int total = 0;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from musiclist where playlist=? and isAlbum = 0", new String[]{plylist + ""});
        boolean hasRow = cursor.moveToFirst();
        while (hasRow) {
            total++;
            hasRow = cursor.moveToNext();
        }
        cursor.close();
        return total;
    }

    //网络歌曲收藏
    public static boolean addPlaylist(Context context, MusicInfo musicInfo, String url, int playlist) {
        // Adds url to the given playlist with storageType 0 and returns true. It returns false
        // without writing when that playlist already holds a row with the same url. Both insert
        // branches write identical values; the first query on url alone only decides whether the
        // playlist-specific check runs. A url that is already in favourites or another playlist
        // gets an additional row. Unlike addToFav, liveId and coverUrl are not written.
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from musiclist where playUrl=?",
                new String[]{url});
        boolean hasRow = cursor.moveToFirst();
        ContentValues contentValues = new ContentValues();
        if (hasRow) {
            // The playlist number is written into the clause as a quoted literal, and the url is
            // bound.
            Cursor cursor2 = db.rawQuery("select * from musiclist where playlist='" + playlist + "' and playUrl=?",
                    new String[]{url});
            boolean alreadyInPlaylist = cursor2.moveToFirst();
            if (alreadyInPlaylist) {
                cursor.close();
                return false;
            } else {
                contentValues.put("title", musicInfo.title);
                contentValues.put("artist", musicInfo.artist);
                contentValues.put("playUrl", url);
                contentValues.put("albumUrl", musicInfo.albumUrl);
                contentValues.put("albumId", musicInfo.albumId);
                contentValues.put("isAlbum", musicInfo.isAlbum);
                contentValues.put("trackTotal", musicInfo.trackTotal);
                contentValues.put("_id", musicInfo._id);
                contentValues.put("duration", musicInfo.duration);
                contentValues.put("storageType", 0);
                contentValues.put("playlist", playlist);
                db.insert("musiclist", null, contentValues);
            }
        } else {
            contentValues.put("title", musicInfo.title);
            contentValues.put("artist", musicInfo.artist);
            contentValues.put("playUrl", url);
            contentValues.put("albumUrl", musicInfo.albumUrl);
            contentValues.put("albumId", musicInfo.albumId);
            contentValues.put("isAlbum", musicInfo.isAlbum);
            contentValues.put("trackTotal", musicInfo.trackTotal);
            contentValues.put("_id", musicInfo._id);
            contentValues.put("duration", musicInfo.duration);
            contentValues.put("storageType", 0);
            contentValues.put("playlist", playlist);
            db.insert("musiclist", null, contentValues);
        }
        cursor.close();
        return true;
    }

    //本地歌曲收藏
    public static boolean addLocalPlaylist(Context context, MusicInfo musicInfo, String url, int playlist) {
        // Same flow as addPlaylist, except that the inserted rows get storageType 1 instead of 0.
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from musiclist where playUrl=?",
                new String[]{url});
        boolean hasRow = cursor.moveToFirst();
        ContentValues contentValues = new ContentValues();
        if (hasRow) {
            Cursor cursor2 = db.rawQuery("select * from musiclist where playlist='" + playlist + "' and playUrl=?",
                    new String[]{url});
            boolean alreadyInPlaylist = cursor2.moveToFirst();
            if (alreadyInPlaylist) {
                cursor.close();
                return false;
            } else {
                contentValues.put("title", musicInfo.title);
                contentValues.put("artist", musicInfo.artist);
                contentValues.put("playUrl", url);
                contentValues.put("albumUrl", musicInfo.albumUrl);
                contentValues.put("albumId", musicInfo.albumId);
                contentValues.put("isAlbum", musicInfo.isAlbum);
                contentValues.put("trackTotal", musicInfo.trackTotal);
                contentValues.put("_id", musicInfo._id);
                contentValues.put("duration", musicInfo.duration);
                contentValues.put("storageType", 1);
                contentValues.put("playlist", playlist);
                db.insert("musiclist", null, contentValues);
            }
        } else {
            contentValues.put("title", musicInfo.title);
            contentValues.put("artist", musicInfo.artist);
            contentValues.put("playUrl", url);
            contentValues.put("albumUrl", musicInfo.albumUrl);
            contentValues.put("albumId", musicInfo.albumId);
            contentValues.put("isAlbum", musicInfo.isAlbum);
            contentValues.put("trackTotal", musicInfo.trackTotal);
            contentValues.put("_id", musicInfo._id);
            contentValues.put("duration", musicInfo.duration);
            contentValues.put("storageType", 1);
            contentValues.put("playlist", playlist);
            db.insert("musiclist", null, contentValues);
        }
        cursor.close();
        return true;
    }

    //查询播放列表热度
    public static Integer queryTrackHotKey(Context context, int playlist) {
        // A playlist's counter is stored in the hotkey column of a musiclist row with isAlbum 3
        // and that playlist value. This returns the first such row's hotkey, or 0 when none
        // exists.
        int hotkey = 0;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from musiclist where playlist=? and isAlbum = 3", new String[]{playlist + ""});
        boolean hasRow = cursor.moveToFirst();
        if (hasRow) {
            hotkey = cursor.getInt(cursor.getColumnIndex("hotkey"));
        }
        cursor.close();
        return hotkey;
    }

    //查询专辑热度
    public static Integer queryAblumHotKey(Context context, String albumId) {
        // Album counterpart of queryTrackHotKey: the counter row is keyed by albumId with isAlbum
        // 5, and the result defaults to 0.
        int hotkey = 0;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from musiclist where albumId= ? and isAlbum = 5", new String[]{albumId});
        boolean hasRow = cursor.moveToFirst();
        if (hasRow) {
            hotkey = cursor.getInt(cursor.getColumnIndex("hotkey"));
        }
        cursor.close();
        return hotkey;
    }

    //查询直播间热度
    public static Integer queryLiveHotKey(Context context, String albumId) {
        // Same lookup as queryAblumHotKey, but for rows with isAlbum 4 keyed by albumId.
        int hotkey = 0;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from musiclist where albumId= ? and isAlbum = 4", new String[]{albumId});
        boolean hasRow = cursor.moveToFirst();
        if (hasRow) {
            hotkey = cursor.getInt(cursor.getColumnIndex("hotkey"));
        }
        cursor.close();
        return hotkey;
    }

    //更新播放列表热度
    public static Integer updataTrackHotKey(Context context, int playlist, int hotkey1) {
        // Upserts the playlist counter. It updates hotkey when an isAlbum 3 row exists for the
        // playlist, and otherwise inserts a row with hotkey, playlist and isAlbum 3. The value
        // passed in replaces the stored one rather than being added to it. The returned value is
        // the local hotkey, which stays 0 on every path.
        int hotkey = 0;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        Cursor cursor = db.rawQuery("select * from musiclist where playlist= ? and isAlbum = 3", new String[]{playlist + ""});
        boolean hasRow = cursor.moveToFirst();
        if (hasRow) {
            contentValues.put("hotkey", hotkey1);
            db.update("musiclist", contentValues, "playlist= ? and isAlbum = 3", new String[]{playlist + ""});
        } else {
            contentValues.put("hotkey", hotkey1);
            // The playlist is stored as the text form of the int, which is the same form
            // queryTrackHotKey binds when it looks the row up.
            contentValues.put("playlist", playlist + "");
            contentValues.put("isAlbum", 3);
            db.insert("musiclist", null, contentValues);
        }
        cursor.close();
        return hotkey;
    }

    //更新专辑热度
    public static Integer updataAblumHotKey(Context context, String albumId, int hotkey1) {
        // Album counterpart of updataTrackHotKey, using isAlbum 5 rows keyed by albumId. It also
        // always returns 0.
        int hotkey = 0;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from musiclist where albumId= ? and isAlbum = 5", new String[]{albumId});
        boolean hasRow = cursor.moveToFirst();
        ContentValues contentValues = new ContentValues();
        if (hasRow) {
            contentValues.put("hotkey", hotkey1);
            db.update("musiclist", contentValues, "albumId= ? and isAlbum = 5", new String[]{albumId});
        } else {
            contentValues.put("hotkey", hotkey1);
            contentValues.put("albumId", albumId);
            contentValues.put("isAlbum", 5);
            db.insert("musiclist", null, contentValues);
        }
        cursor.close();
        return hotkey;
    }

    //更新直播间热度
    public static Integer updataLiveHotKey(Context context, String albumId, int hotkey1) {
        // Counterpart for isAlbum 4 rows keyed by albumId, with the same update-or-insert logic
        // and the same constant 0 return.
        int hotkey = 0;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from musiclist where albumId= ? and isAlbum = 4", new String[]{albumId});
        boolean hasRow = cursor.moveToFirst();
        ContentValues contentValues = new ContentValues();
        if (hasRow) {
            contentValues.put("hotkey", hotkey1);
            db.update("musiclist", contentValues, "albumId= ? and isAlbum = 4", new String[]{albumId});
        } else {
            contentValues.put("hotkey", hotkey1);
            contentValues.put("albumId", albumId);
            contentValues.put("isAlbum", 4);
            db.insert("musiclist", null, contentValues);
        }
        cursor.close();
        return hotkey;
    }

    /**
     * 保存第三方平台播放次数
     */
    public static void addCount(Context mContext, String packagename, int count) {
        // Upserts count for packagename, and the new value replaces the old one. For example,
        // calling with 3 and then with 5 leaves 5 stored, not 8.
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(mContext);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from platform where packagename= ?", new String[]{packagename});
        boolean hasRow = cursor.moveToFirst();
        ContentValues contentValues = new ContentValues();
        if (hasRow) {
            contentValues.put("count", count);
            db.update("platform", contentValues, "packagename= ?", new String[]{packagename});
        } else {
            contentValues.put("packagename", packagename);
            contentValues.put("count", count);
            db.insert("platform", null, contentValues);
        }
        cursor.close();
    }

    /**
     * Returns the stored count for packagename, or 0 when no row exists.
     */
    public static Integer queryCount(Context context, String packagename) {
        int hotkey = 0;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from platform where packagename= ?", new String[]{packagename});
        boolean hasRow = cursor.moveToFirst();
        if (hasRow) {
            hotkey = cursor.getInt(cursor.getColumnIndex("count"));
        }
        cursor.close();
        return hotkey;
    }

    public static void insertBtDevice(BtDeviceEntity info) {
        // A device with an empty or null name is skipped entirely. Otherwise, rows are keyed on
        // the device address, stored in the mac column.
        if (!TextUtils.isEmpty(info.getName())) {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(WifiAudioAplication.getInstance());
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery("select * from btdevices where mac= ?", new String[]{info.getAddress()});
            boolean hasRow = cursor.moveToFirst();
            ContentValues contentValues = new ContentValues();
            // For an existing mac, only name and time are refreshed; a new mac gets a full row.
            if (hasRow) {
                contentValues.put("name", info.getName());
                // The time column holds System.currentTimeMillis narrowed to int.
                contentValues.put("time", (int) System.currentTimeMillis());
                db.update("btdevices", contentValues, "mac= ?", new String[]{info.getAddress()});
            } else {
                contentValues.put("name", info.getName());
                contentValues.put("mac", info.getAddress());
                contentValues.put("time",(int) System.currentTimeMillis());
                db.insert("btdevices", null, contentValues);
            }
            cursor.close();
        }
    }

    /**
     * Returns the number of btdevices rows. count(*) yields exactly one row, and its long value is
     * narrowed to int.
     */
    public static int queryCaseNum() {
        int count = 0;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(WifiAudioAplication.getInstance());
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select count(*) from btdevices", null);
        boolean hasRow = cursor.moveToFirst();
        if (hasRow) {
            count = (int) cursor.getLong(0);
            cursor.close();
        }
        return count;
    }

    /**
     * 查询指定mac的设备名字 没有则为空
     */
    public static String queryBtDevices(String mac) {
        // Returns the name stored for mac, or the empty string when no row matches.
        String name = "";
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(WifiAudioAplication.getInstance());
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from btdevices where mac= ?", new String[]{mac});
        boolean hasRow = cursor.moveToFirst();
        if (hasRow) {
            name = cursor.getString(cursor.getColumnIndex("name"));
        }
        cursor.close();
        return name;
    }

    /**
     * Turns every btdevices row into a BtDeviceEntity, passing time, mac and name in that
     * constructor order.
     */
    public static List<BtDeviceEntity> queryBtDevices() {
        List<BtDeviceEntity> mBtDevices = new ArrayList<>();
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(WifiAudioAplication.getInstance());
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from btdevices" , null);
        boolean hasRow = cursor.moveToFirst();
        while (hasRow) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String mac = cursor.getString(cursor.getColumnIndex("mac"));
            int time = cursor.getInt(cursor.getColumnIndex("time"));
            mBtDevices.add(new BtDeviceEntity(time,mac,name));
            hasRow = cursor.moveToNext();
        }
        cursor.close();
        return mBtDevices;
    }

    /**
     * Loads every btdevices row, picks the entity with the smallest getConnect() value, and
     * deletes all rows having that entity's mac. An empty table deletes nothing.
     */
    public static void deleteBtDevices(){
        ArrayList<BtDeviceEntity> mBtDevices = new ArrayList<>();
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(WifiAudioAplication.getInstance());
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from btdevices", null);
        boolean hasRow = cursor.moveToFirst();
        while (hasRow){
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String mac = cursor.getString(cursor.getColumnIndex("mac"));
            int time = cursor.getInt(cursor.getColumnIndex("time"));
            BtDeviceEntity info = new BtDeviceEntity(time,mac,name);
            mBtDevices.add(info);
            hasRow = cursor.moveToNext();
        }
        BtDeviceEntity info = null;
        // The strict greater-than comparison keeps the earliest entry on ties. For example, with
        // connect values 30, 10 and 10, the second entry is chosen.
        for (int i = 0;i<mBtDevices.size();i++){
            if (info == null){
                info = mBtDevices.get(i);
            }else {
                if (info.getConnect()>mBtDevices.get(i).getConnect()){
                    info = mBtDevices.get(i);
                }
            }
        }
        if (info != null) {
            db.delete("btdevices","mac=?",new String[]{info.getAddress()});
        }
        cursor.close();
    }
}
