/*
 * Builds play-action log records and sends them through QTLogger only when debug is enabled. Each
 * on* method that builds a record starts from QTLogBuilder's common log and passes it to
 * buildPlay, which adds the action name, the ids, the shared source and QTPlayer.PLAYER_VERSION;
 * the result is sent under the type QTPlayer.
 */
package fm.qingting.sdk.player;

import fm.qingting.log.QTLogBuilder;
import fm.qingting.log.QTLogger;

public class QTPlayerLog
{
     private final static String TYPE = "QTPlayer";
     /**
      * Static, so setSource changes the value for every record built afterwards.
      */
     private static String source = "";
     /**
      * False by default, so nothing is sent until setEnableDebug(true) is called, though records
      * are still built.
      */
     private boolean enableDebug = false;
     
     private QTPlayerLog() {
    	 
     }
     
    private String buildPlay(String log, String action, String channelId, String programId, String accessId) {
    	 return QTLogBuilder.getInstance().buildPlayLog(log,source,QTPlayer.PLAYER_VERSION, action, 
    			 channelId, programId, accessId);
     }
     
     /**
      * The holder class is initialised on the first getInstance call, and JVM class initialisation
      * creates the instance exactly once.
      */
     private static class SingletonContainer {
		 private static QTPlayerLog instance = new QTPlayerLog();
     }
     
     public static QTPlayerLog getInstance() {
    	 return SingletonContainer.instance;
     }
     
     public void onInit () {
    	 String log = QTLogBuilder.getInstance().buildCommonLog();
    	 // Init has no channel, program or access id, so empty strings fill those slots.
    	 log = this.buildPlay(log, "init", "", "", "");
    	 if (this.enableDebug)
    		 QTLogger.getInstance().send(TYPE, log);
    	
     }
     
     public void onPlayRadio (String radioId, String accessId, String programId) {
    	 String log = QTLogBuilder.getInstance().buildCommonLog();
    	 log = this.buildPlay(log, "playRadio", radioId, programId, accessId);
    	 if (this.enableDebug)
    		 QTLogger.getInstance().send(TYPE, log);
     }
     
     public void onReplayRadio (String radioId, String accessId, String programId) {
    	 String log = QTLogBuilder.getInstance().buildCommonLog();
    	 log = this.buildPlay(log, "replayRadio", radioId, programId, accessId);
    	 if (this.enableDebug)
    		 QTLogger.getInstance().send(TYPE, log);
     }

     public void onPlayProgram (String programId, String accessId, String radioId) {
    	 String log = QTLogBuilder.getInstance().buildCommonLog();
    	 log = this.buildPlay(log, "playProgram", programId, radioId, accessId);
    	 if (this.enableDebug)
    		 QTLogger.getInstance().send(TYPE, log);
     }
     
     public void onPause () {
    	 
     }
     
     public void onResume (String playerType, String programId) {
    	 
     }
     
     public void onStop () {
    	 
     }
     
     public void setSource (String source) {
    	 QTPlayerLog.source = source;
     }
     
     public void setEnableDebug (boolean enable) {
    	 this.enableDebug = enable;
     }
}
