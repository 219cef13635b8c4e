/*
 * Tracks whether a network was available at the last report and turns each new report into a
 * connect, disconnect or type-change event for the attached QTPlayer. The first getInstance call
 * builds the shared instance and reads the starting state from that context;
 * QTConnectivityReceiver then feeds reports into onNetworkChange, and setPlayer must be called
 * before events are delivered.
 */
package fm.qingting.sdk.player;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class QTNetworkMonitor {

	public static final int EVENT_NETWORK_CONNECT = 0;
	public static final int EVENT_NETWORK_DISCONNECT = 1;
	public static final int EVENT_NETWORK_TYPE_CHANGE = 2;

	/**
	 * 
	 * 网络连接建立
	 * **/
	public static final int STATE_NETWORK_AVAILABLE = 1;
	/**
	 * 网络连接断开
	 * **/
	public static final int STATE_NETWORK_UNAVAILABLE = 0;

	private boolean mIsAvailable;
	private Context mContext;
	private QTPlayer mPlayer;
	private static QTNetworkMonitor instance;

	public QTNetworkMonitor(Context context) {
		mContext = context;
		ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectManager.getActiveNetworkInfo();
		mIsAvailable = activeNetInfo == null ? false : true;
	}

	public static QTNetworkMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new QTNetworkMonitor(context);
		}
		return instance;
	}

	public boolean isAvailable() {
		return mIsAvailable;
	}

	/**检查网络是否可用*/
	public boolean isNetworkAvailable() {
		// Queries the system on each call, unlike isAvailable, which returns the state cached from
		// the last report.
		ConnectivityManager mgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mgr.getActiveNetworkInfo();
		if (info != null) {
			if (info.isAvailable()) {
				return true;
			}
		}
		return false;
	}

	/**网络状态改变的回调*/
	public void onNetworkChange(int newStatus, Object type) {

		Log.d("QTPlayer", "QTNetworkMonitor.onNetworkChange state: " + newStatus
				+ ", type: "+ type);
		
		// Compares with the previous state: unavailable then available raises CONNECT, available
		// then unavailable raises DISCONNECT, and any other pair, including two unavailable
		// reports in a row, raises TYPE_CHANGE.
		boolean newVal = newStatus == STATE_NETWORK_AVAILABLE ? true : false;
		if (newVal && !mIsAvailable) {

			if (mPlayer != null) {
				mPlayer.onNetworkEvent(EVENT_NETWORK_CONNECT, type);
			}
		} else if (!newVal && mIsAvailable) {

			if (mPlayer != null) {
				mPlayer.onNetworkEvent(EVENT_NETWORK_DISCONNECT, type);
			}
		} else {

			if (mPlayer != null) {
				mPlayer.onNetworkEvent(EVENT_NETWORK_TYPE_CHANGE, type);
			}
		}
		// Updated after dispatch so the branches above see the old value; it changes even when no
		// player is attached.
		mIsAvailable = newVal;
	}

	public void setIsAvailable(boolean mIsAvailable) {
		this.mIsAvailable = mIsAvailable;
	}

	public void setPlayer(QTPlayer player) {
		mPlayer = player;
	}
}
