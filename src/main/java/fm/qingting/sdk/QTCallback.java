/*
 * Receives the QTResponse for a request; DefaultCallback implements it by logging.
 */
package fm.qingting.sdk;

public interface QTCallback {
	public void onQTCallback(QTResponse mQTResponse);
}
