package fm.qingting.log;

import android.content.Context;

import fm.qingting.common.db.DBManager;
import fm.qingting.common.db.LogBean;
import fm.qingting.util.DateUtil;

/**
 * Keeps the SDK's log lines in the log table (GetDB), one row per line.
 */
public class QTLogger {

	private static class SingletonContainer {
		private static QTLogger instance = new QTLogger();
	}

	public static QTLogger getInstance() {
		return SingletonContainer.instance;
	}

	private Context mContext;

	private QTLogger() {
	}

	public void init(Context context) {
		mContext = context;
	}

	/**
	 * Lines sent before init, or empty ones, are dropped.
	 */
	public void send(String type, String log) {
		// Lines are dropped until init has stored a context. Null or empty lines are dropped as
		// well.
		if (mContext == null || log == null || log.length() == 0)
			return;
		LogBean bean = new LogBean();
		// The time is whole seconds, as DateUtil truncates.
		bean.setTime(String.valueOf(DateUtil.getCurrentSeconds()));
		bean.setType(type);
		bean.setContent(log);
		// A failed insert is only printed, so logging never throws into the caller.
		try {
			DBManager.getInstance().insertLog(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
