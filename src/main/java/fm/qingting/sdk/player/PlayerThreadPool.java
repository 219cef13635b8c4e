/*
 * Supplies one shared executor for player work, created on the first getInstance call.
 */
package fm.qingting.sdk.player;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PlayerThreadPool extends ThreadPoolExecutor {

	private PlayerThreadPool() {
		// Four core threads feed from an unbounded queue, so once four are busy new tasks wait in
		// the queue rather than starting threads toward the limit of ten.
		super(4, 10, 50, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	}

	private static PlayerThreadPool instance;

	public static PlayerThreadPool getInstance() {
		if (instance == null) {
			instance = new PlayerThreadPool();
		}

		return instance;
	}
}
