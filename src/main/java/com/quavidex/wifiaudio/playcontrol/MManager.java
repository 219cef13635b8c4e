package com.quavidex.wifiaudio.playcontrol;

import android.os.Handler;
import android.os.Message;

/**
 * Message types passed between the play controllers and the screens. A message carries the
 * ordinal of its type in what, and its value in obj; receivers turn what back into the type with
 * MessageType.values()[what].
 */
public class MManager {

	/**
	 * Ordinals travel in what, so adding an entry anywhere but the end, or reordering, changes the
	 * meaning of every value after it.
	 */
	public enum MessageType {
		MSG_PLAY_TRUE,
		MSG_PLAY_MUSICLENGTH,
		MSG_PLAY_POSITIO,
		MSG_PLAY_PAUSE,
		MSG_PLAY_GOON,
		MSG_PLAY_STOP,
		MSG_PLAY_IS_HIJACKED,
		MSG_FRAGMENT_UPDATE,
		MSG_DURATION_UPDATE,
		MSG_GET_PLAY_VOICE,
		MSG_GET_PLAY_MODE,
		MSG_GET_MEDIA_INFO,
		MSG_UPDATE_DEVICE_PARAM,
		MSG_UPDATE_ACTIVITY_TITLE,
		MSG_ADD_NEW_PLAY_DEVICE,
		MSG_SHOW_DEVICE_CONNECT_ERROR,
		MSG_SHOW_DEVICE_NOT_RESPOND,
		MSG_SHOW_DEVICE_CONNECT_SUCCESS,
		MSG_SHOW_MEDIA_SERVER_CONTENT,
		MSG_SHOW_PROGRESS_DIALOG
	}

	/**
	 * A null handler (a screen whose view is gone) drops the message.
	 */
	public static void sendMessage(Handler handler, MessageType type, Object obj) {
		if (handler == null) {
			return;
		}
		// obtainMessage takes a Message from the shared pool instead of allocating a new one.
		Message msg = handler.obtainMessage(type.ordinal(), obj);
		handler.sendMessage(msg);
	}
}
