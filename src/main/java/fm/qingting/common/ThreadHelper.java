package fm.qingting.common;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shared pool that runs the open API requests; QTAPI sets its core and maximum sizes.
 */
public class ThreadHelper extends ThreadPoolExecutor {

	private static ThreadHelper mInstance;

	private ThreadHelper() {
		// There are three core threads. Later tasks wait in the unbounded queue, and threads over
		// the core end after 60 idle seconds.
		super(3, 6, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	}

	/**
	 * getInstance is synchronized so that concurrent first calls still share one pool.
	 */
	public static synchronized ThreadHelper getInstance() {
		if (mInstance == null) {
			mInstance = new ThreadHelper();
		}
		return mInstance;
	}
}
