/*
 * Holds integer error codes as public static final constants, grouped by their value ranges. Small
 * values cover general and API setup failures. The 0x0001 high half is for request failures and
 * 0x0002 for parse failures. 0x0003 is shared by file download and playback failures.
 */
package fm.qingting.exception;

public class QtErrorCode {

	// 通用错误
	public static final int NETWORK_DISCONNECTED = 1;
	public static final int CANNOT_LOAD_TARGET_VERSION_API = 2;
	public static final int CANNOT_UNZIP_DBFILE = 3;
	public static final int FILE_NOT_FOUND = 4;
	public static final int COPY_FILE_ERROR = 5;
	public static final int UPDATE_CONFIGURATION_ERROR = 6;

	/** api 错误 **/
	public static final int QTAPI_NOT_INIT =16;
	/**
	 * API setup codes start at 16, which leaves 7 to 15 unused between them and the general codes
	 * above.
	 */
	public static final int QTAPI_CLENT_SECRET_EMPTY=17;

	/** 文件 **/
	public static final int DOWNLOAD_FILE_ERROR = 0x00030001;

	/** 播放错误 **/
	public static final int PLAY_CACHE_FILE_ERROR =0x00030002;
	/**
	 * File and playback codes share the 0x0003 high half and differ only in the low half, 0x0001
	 * to 0x0003.
	 */
	public static final int PLAY_CONFIG_IS_NULL=0x00030003;

	// 自定义请求错误 0x00010000
	public static final int GET_ACCESSTOKEN_ERROR = 0x00010002;
	public static final int GET_CATEGORIES_ERROR = 0x00010003;
	public static final int GET_LIVECATEGORYATTR_ERROR = 0x00010004;
	public static final int GET_CATEGORYATTR_ERROR = 0x00010005;
	public static final int GET_ALLCHANNELS_ERROR = 0x00010006;
	public static final int GET_FILTEREDCHANNELS_ERROR = 0x00010007;
	public static final int GET_LIVECHANNELDETAIL_ERROR = 0x00010008;
	public static final int GET_ONDEMANDCHANNELDETAIL_ERROR = 0x00010009;
	/**
	 * These low halves are written with hex digits that read like decimals. So 0x00010010 (65552)
	 * follows 0x00010009 (65545) with six unused values in between.
	 */
	public static final int GET_LIVEPROGRAMS_ERROR = 0x00010010;
	public static final int GET_ONDEMANDPROGRAMS_ERROR = 0x00010011;
	public static final int GET_PROGRAMDETAIL_ERROR = 0x00010012;
	public static final int GET_CHANNELBILLBOARD_ERROR = 0x00010013;
	public static final int GET_ONDEMANDBILLBOARD_ERROR = 0x00010013;

	// 自定义解析错误 0x00020000
	public static final int PARSE_ACCESSTOKEN_ERROR = 0x00010001;
	/**
	 * Parse codes carry 0x0002 in the high half, but their low halves do not follow declaration
	 * order; 0x00020003 below sits among 0x0002001x values.
	 */
	public static final int PARSE_CATEGORIESRESP_ERROR = 0x00020010;
	public static final int PARSE_CATEGORIESATTRRESP_ERROR = 0x00020011;
	public static final int PARSE_ONDEMANDCHANNELLISTRESP_ERROR = 0x00020012;
	public static final int PARSE_LIVECHANNELLISTRESP_ERROR = 0x00020013;
	public static final int PARSE_ONDEMANDCHANNELDETAILRESP_ERROR = 0x00020014;
	public static final int PARSE_LIVECHANNELDETAILRESP_ERROR = 0x00020003;
	public static final int PARSE_LIVEPROGRAMRESP_ERROR = 0x00020015;
	public static final int PARSE_ONDEMANDPROGRAMLISTRESP_ERROR = 0x00020016;
	public static final int PARSE_PROGRAMDETAILRESP_ERROR = 0x00020017;
	public static final int PARSE_MEDIACENTERRESP_ERROR = 0x00020018;
	public static final int PARSE_BILLBOARDLISTRESP_ERROR = 0x00020019;
	public static final int PARSE_CHANNELLISTRESP_ERROR = 0x00020021;
	public static final int PARSE_ONDEMANDBILLBOARDLISTRESP_ERROR = 0x00020020;

	/**
	 * Search parse codes take low halves 0x0004 to 0x0009, inside the gap below the 0x0010 block
	 * used above.
	 */
	public static final int PARSE_SEARCHRESP_ERROR=0x00020004;
	public static final int PARSE_SEARCHCHANNELONDEMANDRESP_ERROR=0x00020005;
	public static final int PARSE_SEARCHCHANNELLIVERESP_ERROR=0x00020006;
	public static final int PARSE_SEARCHPROGRAMLIVERESP_ERROR=0x00020007;
	public static final int PARSE_SEARCHPROGRAMONDEMANDRESP_ERROR=0x00020008;
	public static final int PARSE_SEARCHPROGRAMTEMPRESP_ERROR=0x00020009;

	/**
	 * Only static constants are declared, so an instance carries no state.
	 */
	public QtErrorCode() {
		super();
	}

}
