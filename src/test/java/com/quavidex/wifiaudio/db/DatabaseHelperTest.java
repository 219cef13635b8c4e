package com.quavidex.wifiaudio.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void createsTheAppTables() {
        SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        Cursor c = db.rawQuery("select name from sqlite_master where type = 'table' and name in "
                + "('musiclist','devicelist','searchhistory','playlist','platform','btdevices')", null);
        assertEquals(6, c.getCount());
        c.close();
    }
}
