/*
 * Listens for broadcasts with action fm.qingting.sdk.logdb and passes their non-empty "log" extra,
 * with the "logtype" extra, to the shared QTLogger.
 */
package fm.qingting.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fm.qingting.log.QTLogger;

public class LogDBBroadcastReceiver extends BroadcastReceiver {

	QTLogger logger = QTLogger.getInstance();
	LogDBBroadcastReceiver receiver = this;
	@Override
	public void onReceive(Context context, Intent intent) {
		String jsonLog = null;
		String logType = null;
		jsonLog = intent.getStringExtra("log");
		logType =  intent.getStringExtra(("logtype"));
		
		// QtOpenApiAgent.init broadcasts this action without a logtype extra, so logType is null
		// for that entry.
		if (intent.getAction().equals("fm.qingting.sdk.logdb")
				&& jsonLog != null 
				&& jsonLog.length() > 0) {
			logger.send(logType, jsonLog);
		}
	}

}
