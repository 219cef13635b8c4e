/*
 * SQLiteOpenHelper that, when the database file is first created, runs each statement of an
 * optional SQL array in order. The constructor without the array creates nothing, and onUpgrade
 * leaves the schema as it is when the version rises.
 */
package fm.qingting.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库操作帮助类
 *
 */
public class DBHelper extends SQLiteOpenHelper {
	private String[] CREATE_TABS = null;

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
					int version) {
		super(context, name, factory, version);
	}

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
					int version, String[] sql) {
		super(context, name, factory, version);
		CREATE_TABS = sql;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (CREATE_TABS != null) {
			for (String sql : CREATE_TABS) {
				db.execSQL(sql);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
