/*
 * Callback that receives each player event as a QTPlayerEvent.
 */
package fm.qingting.common;

/**
 * 播放器事件监听器
 *
 */
public interface IQTPlayerEventListener {
	public void onQingTingEvent(QTPlayerEvent event);
}
