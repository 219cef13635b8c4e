package com.quavidex.wifiaudio.utils;

import android.text.TextUtils;

import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.dlna.DLNAUtil;

import java.util.ArrayList;

/**
 * Builds the play list that is posted to the device (postmusiclistplay.cgi):
 * {"num":2,"index":1,"musiclist":[{"title":"...","artist":"...","album":"...",
 * "content_url":"...","cover_url":"..."},...]}. index is the track to start with, counted from 1
 * as the device counts. A song of the phone is given as the address of the phone's own file
 * server on the given port.
 */
public class PlaylistJson {

	/**
	 * index goes out unchanged, so the caller passes it counted from 1.
	 */
	public static StringBuilder createJsonString(ArrayList<MusicInfo> musicList, int index, int port) {
		StringBuilder Url = new StringBuilder();
		Url.append("{\"num\":" + musicList.size() + "," + "\"index\":" + index + ","
				+ "\"musiclist\":[");
		for (int i = 0; i < musicList.size(); i++) {
			MusicInfo info = musicList.get(i);
			// A song with neither url is sent with an empty content_url.
			String playUrl = "";
			if (!TextUtils.isEmpty(info.getSDUrl())) {
				String sdPath = info.getSDUrl();
				int dot = sdPath.lastIndexOf(".");
				String sufName = dot < 0 ? "" : sdPath.substring(dot);
				playUrl = "http://" + DLNAUtil.getLocalIpAddress() + ":" + port + "/"
						+ info.get_id() + sufName;
			} else if (!TextUtils.isEmpty(info.getCloudUrl())) {
				playUrl = info.getCloudUrl();
			}
			// The cover URL is preferred over the album URL, as in RenderController.
			String albumUrl = TextUtils.isEmpty(info.getCoverUrl()) ? info.getAlbumUrl() : info.getCoverUrl();
			// A comma goes before every entry but the first, so the array stays valid JSON.
			if (i > 0) {
				Url.append(",");
			}
			Url.append("{\"title\":\"" + escape(info.getTitle()) + "\","
					+ "\"artist\":\"" + escape(info.getArtist()) + "\","
					+ "\"album\":\"" + escape(info.getAlbums()) + "\","
					+ "\"content_url\":\"" + escape(playUrl) + "\","
					+ "\"cover_url\":\"" + escape(albumUrl) + "\"}");
		}
		Url.append("]}");
		return Url;
	}

	// Backslashes first, so the backslashes added for '/' and '"' are not doubled.
	private static String escape(String s) {
		// Both null and "" are written as an empty string, never as the text null.
		if (TextUtils.isEmpty(s)) {
			return "";
		}
		return s.replace("\\", "\\\\").replace("/", "\\/").replace("\"", "\\\"");
	}
}
