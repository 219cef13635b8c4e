/*
 * Holds two proxy switches, one for POST requests and one for HTTPS, both off until their setters
 * turn them on.
 */
package fm.qingting.sdk.player;

public class QTProxyConfig {

	private boolean proxyPost;
	private boolean proxyHttps;

	public QTProxyConfig() {
		this.proxyPost = false;
		this.proxyHttps = false;
	}

	public boolean getProxyHttps() {
		return this.proxyHttps;
	}

	public boolean getProxyPost() {
		return this.proxyPost;
	}

	public void setProxyHttps(boolean enable) {
		this.proxyHttps = enable;
	}

	public void setProxyPost(boolean enable) {
		this.proxyPost = enable;
	}

}
