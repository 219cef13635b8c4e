/*
 * Holds player settings with defaults set in the constructor: the music audio stream, proxy post
 * off, no proxy config and an update interval of DEFAULT_INTERVAL. The cache directory is not
 * stored on this object; its getter and setter go straight to static FileHelper methods.
 */
package fm.qingting.sdk.player;

import android.media.AudioManager;

import fm.qingting.sdk.player.download.FileHelper;

public class QTPlayerConfig {

	public final static int DEFAULT_INTERVAL = 1;
	private int mStreamType;
	private int mUpdateInterval;
	private boolean mEnableProxyPost;
	private QTProxyConfig mEnableProxyHttps;

	public QTPlayerConfig() {
		mStreamType = AudioManager.STREAM_MUSIC;
		mEnableProxyPost = false;
		// Null here means no proxy settings until setProxyConfig is called.
		mEnableProxyHttps = null;
		setUpdateInterval(DEFAULT_INTERVAL);
	}

	public String getCacheDir() {
		return FileHelper.getDownloadFolder();
	}

	public boolean getEnableProxyPost()
	{
		return mEnableProxyPost;
	}

	public QTProxyConfig getProxyConfig() {
		return mEnableProxyHttps;
	}

	public int getStreamType() {
		return mStreamType;
	}

	public int getUpdateInterval() {
		return mUpdateInterval;
	}

	public void setCacheDir(String path) {
		FileHelper.setDownloadFolder(path);
	}
	
	public void setEnableProxyPost(boolean enable)
	{
		mEnableProxyPost = enable;
	}

	public void setProxyConfig(QTProxyConfig config) {
		mEnableProxyHttps = config;
	}

	public void setStreamType(int streamType) {
		mStreamType = streamType;
	}

	public void setUpdateInterval(int updateInterval) {
		mUpdateInterval = updateInterval;
	}
}
