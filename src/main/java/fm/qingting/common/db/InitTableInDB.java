/*
 * Writes seed rows into the SQLite databases that GetDB opens: every API row, two global
 * configuration entries, and a version row. Rows go through "insert or replace", so a row that
 * clashes on a unique key is overwritten rather than raising an error.
 */
package fm.qingting.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import fm.qingting.configuration.Configuration;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds the SDK's databases on first start: the version row, the global configuration and the
 * open API url of each request type. Urls are {domain}{version}{url}, each "?" of the url taking
 * one request parameter in order.
 */
public class InitTableInDB {

	private static final String DB_VERSION = "1";
	private static final String SDK_VERSION = "6.0.0";
	private static final String PLAYER_VERSION = "6.0.0";
	private static final String OPEN_API_URL = "https://api.open.qingting.fm/";

	// KEY, VERSION, URL, REQUESTTYPE
	private static final String[][] APIS = {
			{ "GET_ACCESS", "null", "access?grant_type=client_credentials", "POST" },
			{ "GET_MEDIA_CENTER_LIST", "v6", "/media/mediacenterlist", "GET" },
			{ "GET_CATEGORIES", "v6", "/media/categories", "GET" },
			{ "GET_LIVE_CATEGORY_ATTRS", "v6", "/media/categories/5", "GET" },
			{ "GET_CATEGORY_ATTR", "v6", "/media/categories/?", "GET" },
			{ "GET_ALL_CHANNELS", "v6", "/media/categories/?/channels/order/0/curpage/?/pagesize/30", "GET" },
			{ "GET_FILTERED_CHANNELS", "v6", "/media/categories/?/channels/order/0/attr/?/curpage/?/pagesize/30", "GET" },
			{ "GET_LIVE_CHANNEL_DETAIL", "v6", "/media/channellives/?", "GET" },
			{ "GET_ON_DEMAND_CHANNEL_DETAIL", "v6", "/media/channelondemands/?", "GET" },
			{ "GET_ON_DEMAND_PROGRAMS", "v6", "/media/channelondemands/?/programs/curpage/?/pagesize/30", "GET" },
			{ "GET_LIVE_PROGRAMS", "v6", "/media/channellives/?/programs/day/?", "GET" },
			{ "GET_PROGRAM_DETAIL", "v6", "/media/programs/?", "GET" },
			{ "GET_CHANNEL_BILLBOARD", "v6", "/media/billboards/channellives", "GET" },
			{ "GET_ON_DEMAND_BILLBOARD", "v6", "/media/billboards/channelondemands", "GET" },
			{ "SEARCH", "v6", "/media/search/?/type/?", "GET" } };

	public static void initAllTable(Context context) {
		// Formatted in the default time zone; the same date is written as both install time and
		// update time.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

		SQLiteDatabase db = GetDB.getWriteableApiDB(context);
		for (String[] api : APIS) {
			// Values are bound as parameters, and each row is tagged with the global integration
			// id. GET_ACCESS stores the literal string "null" as its version, not SQL NULL.
			db.execSQL("insert or replace into api(KEY, VERSION, URL, REQUESTTYPE, INTEGRATIONID) values (?, ?, ?, ?, ?)",
					new String[] { api[0], api[1], api[2], api[3], Configuration.GLOBAL_CONFIG_INTEGRATION_ID });
		}

		db = GetDB.getWriteableConfDB(context);
		db.execSQL("insert or replace into configure(KEY, VALUE, INTEGRATION) values (?, ?, ?)",
				new String[] { Configuration.OPEN_API_DOMAIN, OPEN_API_URL, Configuration.GLOBAL_CONFIG_INTEGRATION_ID });
		db.execSQL("insert or replace into configure(KEY, VALUE, INTEGRATION) values (?, ?, ?)",
				new String[] { Configuration.DEFAULT_DOWNLOAD_FOLDER, "QTDownload", Configuration.GLOBAL_CONFIG_INTEGRATION_ID });

		// The returned databases are unused; these two calls are made only for the opening itself.
		GetDB.getWritableLogDB(context);
		GetDB.getWriteableCityDB(context);

		db = GetDB.getWriteableVersionDB(context);
		// Clearing first leaves exactly one row here, since the following insert has no "or
		// replace".
		db.execSQL("delete from version");
		// SDK_VERSION fills both sdk_version and remote_version.
		db.execSQL("insert into version(player_version, sdk_version, sdk_installtime, db_version, db_updatetime, remote_version) values (?, ?, ?, ?, ?, ?)",
				new String[] { PLAYER_VERSION, SDK_VERSION, today, DB_VERSION, today, SDK_VERSION });
	}
}
