package fm.qingting.sdk.player;

/**
 * Implemented by QTPlayer, which QTNetworkMonitor notifies.
 */
public interface INetworkEventListener {

	/**
	 * @param event
	 *            网络状态改变事件, see QTNetworkMonitor.EVENT_NETWORK_XXX
	 * @param type
	 *            网络类型, see ConnectivityManager.TYPE_XXX
	 * */
	public void onNetworkEvent(int event, Object type);
}
