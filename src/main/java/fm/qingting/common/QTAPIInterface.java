/*
 * API entry contract: init takes the app id and secret, a device id, a callback and a debug flag
 * and may throw QtException. Requests then go through request, optionally synchronously, and debug
 * can be toggled later.
 */
package fm.qingting.common;

import android.content.Context;

import fm.qingting.exception.QtException;
import fm.qingting.sdk.QTCallback;
import fm.qingting.sdk.QTRequest;

/**
 * QTAPI接口
 *
 */
public interface QTAPIInterface {
	/**
	 * API接口初始化
	 */
	public void init(Context context, String appId, String appSecret,
					 String deviceId, QTCallback callback,
					 boolean enableDebug) throws QtException;
	
	/**
	 * QTRequest请求
	 */
	public void request(QTRequest request);

	public void request(QTRequest request, boolean synchronously);

	public boolean isAuthorized();
	
	public boolean isEnableDebug();

	public void setEnableDebug(boolean enableDebug);
}
