/*
 * Immutable player event that pairs an integer type with an arbitrary data object, fixed at
 * construction. The nested Type class lists the event kinds and Error lists status codes. Both are
 * inner classes holding only constants, so they are read as QTPlayerEvent.Type.PLAYER_READY
 * without an instance.
 */
package fm.qingting.common;

/**
 * 事件类型以及状态码
 *
 */
public class QTPlayerEvent {

	// 状态类型
	public class Type {
		/**
		 * Type codes run consecutively from 1 to 16 with no gaps.
		 */
		public static final int PLAYER_READY = 1;
		public static final int PLAYER_PLAY = 2;
		public static final int PLAYER_PAUSE = 3;
		public static final int PLAYER_SEEK = 4;
		public static final int PLAYER_END = 5;
		public static final int PLAYER_UPDATE_HEAD = 6;
		public static final int PLAYER_ERROR = 7;
		public static final int NETWORK_DISCONNECTED = 8;
		public static final int NETWORK_CONNECTED = 9;
		public static final int NETWORK_TYPE_CHANGE = 10;
		public static final int DOWNLOAD_FAILED = 11;
		public static final int DOWNLOAD_SUCCESS = 12;
		public static final int DOWNLOAD_STARTED = 13;
		public static final int DOWNLOAD_PROGRESS = 14;
		public static final int LIVE_PROGRAM_START = 15;
		public static final int PLAYER_BUSY = 16;
	}

	// 状态码
	public class Error {
		/**
		 * Zero means no error; every failure code is negative, from -1 down to -7.
		 */
		public static final int NO_ERROR = 0;
		public static final int TIMEOUT_ERROR = -1;
		public static final int UNKNOWN_ERROR = -2;
		public static final int IO_ERROR = -3;
		public static final int UNSUPPORTED_FORMAT_ERROR = -4;
		public static final int SEEK_ERROR = -5;
		public static final int PACKET_READ_ERROR = -6;
		public static final int PACKET_DECODE_ERROR = -7;
	}

	private int mType;// 事件类型
	private Object mData;// 事件数据 [Object]

	/**
	 * QTPlayerEvent
	 * 
	 * @param type 事件类型
	 * @param data 事件数据
	 */
	public QTPlayerEvent(int type, Object data) {
		mType = type;
		mData = data;
	}

	public Object getData() {
		return mData;
	}

	public int getType() {
		return mType;
	}
}
