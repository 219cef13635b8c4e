/*
 * Receives connectivity broadcasts, reads the currently active network and passes the result to
 * the shared QTNetworkMonitor, which decides which player event to raise.
 */
package fm.qingting.sdk.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class QTConnectivityReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.d("QTPlayer", "QTConnectivityReceiver.onReceive");
		
		ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectManager.getActiveNetworkInfo();
		QTNetworkMonitor monitor = QTNetworkMonitor.getInstance(context);
		// No active network is reported as unavailable with a null type; otherwise the int network
		// type is boxed into the Object argument.
		if(activeNetInfo == null) {
			// 连接断开
			if(monitor != null) {
				monitor.onNetworkChange(QTNetworkMonitor.STATE_NETWORK_UNAVAILABLE, null);
			}
		}else{
			// 连接建立
			if(monitor != null) {
				monitor.onNetworkChange(QTNetworkMonitor.STATE_NETWORK_AVAILABLE, activeNetInfo.getType());
			}
		}
		
	}
}
