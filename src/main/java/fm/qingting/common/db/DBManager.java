/*
 * Process-wide singleton over several SQLite databases opened through GetDB: version info,
 * key-value configuration per integration id, API URLs, a log table and a city/province table.
 * initDB must run first because it sets the context that every query passes to GetDB. It keeps the
 * existing databases when the stored db version is "1"; otherwise it deletes the files in the
 * databases directory and rebuilds the tables through InitTableInDB. Queries that find nothing
 * give empty beans, maps or lists, except the single configuration lookup, which gives null.
 */
package fm.qingting.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fm.qingting.exception.QtException;
import fm.qingting.sdk.QTRequest;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 管理数据库
 *
 */
public class DBManager {
    /**
     * Set by initDB to the databases directory beside the app's files directory; it ends with a
     * slash so file names can be appended directly.
     */
    public String DBPATH = "";
    private Context context;
    /**
     * Language codes, compared case-insensitively in the city queries and appended to column names
     * such as CITYCN or PROVINCEEN.
     */
    public static final String CN= "CN";
    public static final String EN="EN";
    /**
     * Filled by getCurrentVersion on its first call and not reloaded after that.
     */
    public VersionBean versionBean;
    private DBManager() {
    }

    /**
     * Holder class: the JVM initialises it, and so builds the single instance, only when
     * getInstance first touches it.
     */
    private static class SingletonContainer {
        private static DBManager instance = new DBManager();
    }

    public static DBManager getInstance() {
        return SingletonContainer.instance;
    }

    public void initDB(Context context) throws QtException {
        this.context = context;
        DBPATH = this.context.getFilesDir().getAbsolutePath() + "/../databases/";

        File f = new File(DBPATH + "sdk_version");
        // An existing sdk_version database file marks an earlier install; without it the tables
        // are built straight away.
        if (f.exists()) {
            VersionBean bean = getCurrentVersion();
            // A db version of "1" means the databases are kept as they are. Any other value, or
            // none, leads to the wipe below.
            if ("1".equalsIgnoreCase(bean.getCurrentDBVersion())) {
                return;
            }
            f = new File(this.DBPATH);
            File[] fs = f.listFiles();
            for (File file : fs) {
                if (file.isFile() && file.exists()) {
                    file.delete();
                }
            }
        }
        // Reached on a first install or after the wipe, and builds the tables afresh.
        InitTableInDB.initAllTable(context);
    }

    public String getDBPath() {
        return this.DBPATH;
    }
    /**
     * Reads the first row of the version table only once. Because the bean is cached, later calls
     * return the same object, even after initDB has wiped and rebuilt the files.
     */
    public VersionBean getCurrentVersion () {
        if (this.versionBean == null) {
            versionBean = new VersionBean();
        SQLiteDatabase db = GetDB.getReadableVersionDB(context);
        Cursor c = db.rawQuery("select * from version", null);
        if (c.moveToFirst()) {
            // A null install time is parsed as the empty string, which fails to parse and takes
            // the fallback date in the catch block.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String tempDate = null;
            versionBean.setCurrentDBVersion(c.getString(c.getColumnIndex("db_version")));
            versionBean.setCurrentSDKVersion(c.getString(c.getColumnIndex("sdk_version")));
            versionBean.setPlayerVersion(c.getString(c.getColumnIndex("player_version")));
            versionBean.setRemoteVersion(c.getString(c.getColumnIndex("remote_version")));
            tempDate = c.getString(c.getColumnIndex("sdk_installtime"));
            try {
                versionBean.setSdkInstallDate(sdf.parse(tempDate == null ? "" : tempDate));
            } catch (ParseException e) {
                // The fallback date uses the deprecated Date(int, int, int) constructor.
                versionBean.setSdkInstallDate(new Date(0, 0, 1));
                e.printStackTrace();
            }
            c.getString(c.getColumnIndex("db_updatetime"));
            try {
                versionBean.setSdkInstallDate(sdf.parse(tempDate == null ? "" : tempDate));
            } catch (ParseException e) {
                versionBean.setSdkInstallDate(new Date(0, 0, 1));
                e.printStackTrace();
            }
        }
        c.close();
        }
        return this.versionBean;
    }

    /**
     * Returns VALUE from the first row that matches both key and integration id, or null when none
     * match. String.valueOf turns a null argument into the text "null".
     */
    public String getConfigurationByKeyAndIntegrateID(String key,
                                                      String integrateID) {
        SQLiteDatabase db = GetDB.getReadableConfDB(context);
        String sql = "select VALUE from configure where KEY = ? and INTEGRATION = ?";
        Cursor c = db.rawQuery(sql, new String[] { String.valueOf(key), String.valueOf(integrateID) });
        String value = null;
        if (c.moveToFirst()) {
            value = c.getString(c.getColumnIndex("VALUE"));
        }
        c.close();
        return value;
    }

    /**
     * Collects every KEY/VALUE pair for one integration id; if a KEY repeats, the later row's
     * VALUE replaces the earlier one in the map.
     */
    public HashMap<String, String> getConfigurationByIntegrateID(
            String integrateID) {
        HashMap<String, String> map = new HashMap<String, String>();
        SQLiteDatabase db = GetDB.getReadableConfDB(context);
        String sql = "select * from configure where INTEGRATION = ?";
        Cursor c = db.rawQuery(sql, new String[] { String.valueOf(integrateID) });
        if (c.moveToFirst()) {
            do {
                map.put(c.getString(c.getColumnIndex("KEY")),
                        c.getString(c.getColumnIndex("VALUE")));
            } while (c.moveToNext());
        }
        c.close();
        return map;
    }

    public boolean isKeyExistInConf(String key, String integrateID) {
        SQLiteDatabase db = GetDB.getReadableConfDB(context);
        String sql = "select * from configure where KEY = ? and INTEGRATION = ?";
        Cursor c = db.rawQuery(sql, new String[] { String.valueOf(key), String.valueOf(integrateID) });
        if (c.moveToFirst()) {
            return true;
        }
        return false;
    }

    /**
     * Returns false without touching the database when any argument is null, otherwise true once
     * the insert has run. It does not look for an existing row first.
     */
    public boolean insertConfiguration(String key, String value,
                                       String integrateID) {
        if (key == null || value == null || integrateID == null) {
            return false;
        }
        SQLiteDatabase db = GetDB.getWriteableConfDB(context);
        String sql = "insert into configure(KEY, VALUE, INTEGRATION) values (?, ? ,?)";
        db.execSQL(sql, new String[] { key, value, integrateID });
        return true;
    }

    /**
     * Returns true once the statement has run, even if no row matched and nothing changed.
     */
    public boolean updateConfiguration(String key, String value,
                                       String integrateID) {
        if (key == null || value == null || integrateID == null) {
            return false;
        }
        SQLiteDatabase db = GetDB.getWriteableConfDB(context);
        String sql = "update configure set VALUE = ? where KEY = ? and INTEGRATION = ?";
        db.execSQL(sql, new String[] { value, key, integrateID });
        return true;
    }


    /**
     * Matches KEY against the request type's toString() text. When no row matches, the bean is
     * returned without any setter having been called.
     */
    public RequestBean getAPIUrlByTypeAndIntegrateID(QTRequest.RequestType requestType,
                                                     String integrateID) {
        RequestBean requestBean = new RequestBean();
        SQLiteDatabase db = GetDB.getReadableApiDB(context);
        String sql = "select * from api where KEY = ? and INTEGRATIONID = ?";
        Cursor c = db.rawQuery(sql, new String[] { requestType.toString(), String.valueOf(integrateID) });
        if (c.moveToFirst()) {
            requestBean.setKey(c.getString(c.getColumnIndex("KEY")));
            requestBean.setVersion(c.getString(c.getColumnIndex("VERSION")));
            requestBean.setUrl(c.getString(c.getColumnIndex("URL")));
            requestBean.setRequestType(c.getString(c
                    .getColumnIndex("REQUESTTYPE")));
            requestBean.setIntegrationID(c.getString(c
                    .getColumnIndex("INTEGRATIONID")));
        }
        c.close();
        return requestBean;
    }

    public HashMap<String, RequestBean> getAllApiUrl() {
        HashMap<String, RequestBean> map = new HashMap<String, RequestBean>();
        SQLiteDatabase db = GetDB.getReadableApiDB(context);
        String sql = "select * from api";
        Cursor c = db.rawQuery(sql, null);
        if (c.moveToFirst()) {
            do {
                RequestBean bean = new RequestBean();
                bean.setKey(c.getString(c.getColumnIndex("KEY")));
                bean.setVersion(c.getString(c.getColumnIndex("VERSION")));
                bean.setUrl(c.getString(c.getColumnIndex("URL")));
                bean.setRequestType(c.getString(c.getColumnIndex("REQUESTTYPE")));
                bean.setIntegrationID(c.getString(c
                        .getColumnIndex("INTEGRATIONID")));
                // The map key is KEY directly followed by INTEGRATIONID: KEY "abc" with id "12"
                // gives "abc12". Different pairs that join to the same text, such as "abc1" with
                // "2", collide, and the later row wins.
                map.put(bean.getKey() + bean.getIntegrationID(), bean);
            } while (c.moveToNext());
        }
        return map;
    }

    /**
     * Shared reader for the log queries: it maps each row's TIME, TYPE and CONTENT into a LogBean
     * in cursor order. The first moveToNext lands on the first row, so an empty result gives an
     * empty list.
     */
    private List<LogBean> getLogListBySql(String sql, String[] args) {
        List<LogBean> list = new ArrayList<LogBean>();
        SQLiteDatabase db = GetDB.getReadableLogDB(context);
        Cursor c = db.rawQuery(sql, args);
        while (c.moveToNext()) {
            LogBean bean = new LogBean();
            bean.setTime(c.getString(c.getColumnIndex("TIME")));
            bean.setType(c.getString(c.getColumnIndex("TYPE")));
            bean.setContent(c.getString(c.getColumnIndex("CONTENT")));
            list.add(bean);
        }
        c.close();
        return list;
    }

    public List<LogBean> getAllLog() {
        return getLogListBySql("select * from log", null);
    }

    /**
     * Newest entries first. Rows are ordered by ID descending, and "limit 0,count" skips none and
     * keeps count rows, so getLog(5) returns the five highest IDs.
     */
    public List<LogBean> getLog(int count) {
        return getLogListBySql("select * from log order by ID desc limit 0,"
                + count, null);
    }

    public List<LogBean> getLogByType(String type) {
        return getLogListBySql("select * from log where TYPE = ?", new String[] { String.valueOf(type) });
    }

    public void insertLog(LogBean bean) {
        SQLiteDatabase db = GetDB.getWritableLogDB(context);
        String sql = "insert into log(TIME, TYPE, CONTENT) values(?, ?, ?)";
        db.execSQL(sql, new String[] { bean.getTime(), bean.getType(),
                bean.getContent() });
    }

    /**
     * Returns null for a null or empty list. Otherwise it returns the ids whose delete did not
     * remove exactly one row, such as ids already gone; an empty result means every id was
     * removed.
     */
    public List<Long> removeLog(List<Long> idList) {
        if (idList == null || idList.size() <= 0) {
            return null;
        }
        SQLiteDatabase db = GetDB.getWritableLogDB(context);
        List<Long> failed = new ArrayList<Long>();
        for (Long id : idList) {
            int affectedRow = db.delete("log", "ID = ? ",
                    new String[] { String.valueOf(id) });
            if (affectedRow != 1) {
                failed.add(id);
            }
        }
        return failed;
    }

    /**
     * Only CN or EN, in any case, are accepted; anything else returns an empty list before the
     * database is opened.
     */
    public List<String> getAllCity(String language) {
        List<String> cityList = new ArrayList<String>();
        String sql = null;
        if(CN.equalsIgnoreCase(language)){
            sql = "select CITYCN from city_cn";
        }
        else if(EN.equalsIgnoreCase(language)){
            sql = "select CITYEN from city_cn";
        }
        else{
            return cityList;
        }
        SQLiteDatabase db = GetDB.getReadableCityDB(context);
        if (sql != null) {
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                cityList.add(cursor.getString(cursor.getColumnIndex("CITY"+language)));
            }
            cursor.close();
        }
        return cityList;
    }

    /**
     * Gives distinct province names in the chosen language. An unsupported language gives an empty
     * list, although the database is still opened.
     */
    public List<String> getAllProvince(String language) {
        List<String> provinceList = new ArrayList<String>();
        String sql = null;
        if(CN.equalsIgnoreCase(language)||EN.equalsIgnoreCase(language)){
            sql = "select distinct(PROVINCE"+language+") from city_cn";}
        SQLiteDatabase db = GetDB.getReadableCityDB(context);
        if (sql != null) {
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                provinceList.add(cursor.getString(cursor.getColumnIndex("PROVINCE"+language)));
            }
            cursor.close();
        }
        return provinceList;
    }

    /**
     * Gives the cities, named in language, whose province column in provinceLanguage equals
     * province. The province value is bound as a query parameter, and an unsupported value in
     * either language argument gives an empty list.
     */
    public List<String> getCityInProvince(String language,String provinceLanguage,String province) {
        List<String> cityList = new ArrayList<String>();
        String sql = null;
        // language values are checked against CN/EN before they go into column names
        if((CN.equalsIgnoreCase(language)||EN.equalsIgnoreCase(language))&&
                (CN.equalsIgnoreCase(provinceLanguage)||EN.equalsIgnoreCase(provinceLanguage))){
            sql = "select CITY"+language+" from city_cn where PROVINCE"+provinceLanguage+" = ?";}
        SQLiteDatabase db = GetDB.getReadableCityDB(context);
        if (sql != null) {
            Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(province) });
            while (cursor.moveToNext()) {
                cityList.add(cursor.getString(cursor.getColumnIndex("CITY"+language)));
            }
            cursor.close();
        }
        return cityList;
    }
}
