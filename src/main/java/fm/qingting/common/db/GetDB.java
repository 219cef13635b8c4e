/*
 * Opens the SDK's SQLite databases. For each of five database names (openapi_repo,
 * sdk_configuration, sdk_logdb, sdk_version, city_cn) there is a read method and a write method.
 * Each call builds a new DBHelper at schema version 1 and returns the database it opens, so
 * nothing is cached between calls. Only the write methods pass DBHelper a CREATE TABLE statement;
 * the read methods pass none.
 */
package fm.qingting.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class GetDB {
	
	/**
	 * Shared by all ten methods, so raising it changes the version passed for every database at
	 * once.
	 */
	private final static int Version = 1;

	public static SQLiteDatabase getReadableApiDB(Context context){
		DBHelper dbHelper = new DBHelper(context, "openapi_repo",
				null, Version);
		
		return dbHelper.getReadableDatabase();
	}
	public static SQLiteDatabase getWriteableApiDB(Context context){
		// SQLite does not enforce VARCHAR lengths, so the widths in these table definitions do not
		// cap the stored values.
		DBHelper dbHelper = new DBHelper(context, "openapi_repo",
				null, Version, new String[]{"CREATE TABLE api (KEY VARCHAR(32) PRIMARY KEY,VERSION VARCHAR(16),URL VARCHAR(128),REQUESTTYPE VARCHAR(8),INTEGRATIONID VARCHAR(8))"});
		
		return dbHelper.getWritableDatabase();
	}
	
	public static SQLiteDatabase getReadableConfDB(Context context){
		DBHelper dbHelper = new DBHelper(context, "sdk_configuration",
				null, Version);
		
		return dbHelper.getReadableDatabase();
	}
	public static SQLiteDatabase getWriteableConfDB(Context context){
		DBHelper dbHelper = new DBHelper(context, "sdk_configuration",
				null, Version, new String[]{"CREATE TABLE configure (KEY VARCHAR(16) PRIMARY KEY,VALUE VARCHAR(128),INTEGRATION VARCHAR(8))"});
		
		return dbHelper.getWritableDatabase();
	}
	
	public static SQLiteDatabase getReadableLogDB(Context context){
		DBHelper dbHelper = new DBHelper(context, "sdk_logdb",
				null, Version);
		
		return dbHelper.getReadableDatabase();
	}
	public static SQLiteDatabase getWritableLogDB(Context context){
		// With AUTOINCREMENT, SQLite gives each new log row an ID larger than any it has used
		// before, even after rows are deleted.
		DBHelper dbHelper = new DBHelper(context, "sdk_logdb",
				null, Version, new String[]{"CREATE TABLE log (ID INTEGER PRIMARY KEY AUTOINCREMENT,TIME VARCHAR(32),TYPE VARCHAR(128),CONTENT VARCHAR(512))"});
		
		return dbHelper.getWritableDatabase();
	}
	
	public static SQLiteDatabase getReadableVersionDB(Context context){
		DBHelper dbHelper = new DBHelper(context, "sdk_version",
				null, Version);
		
		return dbHelper.getReadableDatabase();
	}
	public static SQLiteDatabase getWriteableVersionDB(Context context){
		// The columns mirror the fields of VersionBean, but the two time columns are TEXT here.
		DBHelper dbHelper = new DBHelper(context, "sdk_version",
				null, Version, new String[]{"CREATE TABLE version (player_version TEXT, sdk_version TEXT, sdk_installtime TEXT, db_version TEXT, db_updatetime TEXT, remote_version TEXT)"});
		
		return dbHelper.getWritableDatabase();
	}
	
	public static SQLiteDatabase getReadableCityDB(Context context){
		DBHelper dbHelper = new DBHelper(context, "city_cn",
				null, Version);
		
		return dbHelper.getReadableDatabase();
	}
	public static SQLiteDatabase getWriteableCityDB(Context context){
		// Each city row is keyed by its AREAID, so one integer identifies one row.
		DBHelper dbHelper = new DBHelper(context, "city_cn",
				null, Version, new String[]{"CREATE TABLE city_cn (AREAID INTEGER PRIMARY KEY,CITYEN VARCHAR(16), CITYCN NVARCHAR(8),PROVINCEEN VARCHAR(16),PROVINCECN NVARCHAR(8),PROVINCEID INTEGER);"});
		
		return dbHelper.getWritableDatabase();
	}
}
