/*
 * Turns an XML stream into a TuninInfo by walking each pull-parser event once. Title text sets the
 * info's title. Each outline element at any depth becomes a track when its type attribute is
 * audio, or an album when it is link, and is appended in document order; other outlines are
 * skipped. Parse errors are caught, so the caller gets whatever was gathered up to that point
 * instead of an exception, and never null.
 */
package com.quavidex.wifiaudio.tunin.http;

import android.util.Xml;

import com.quavidex.wifiaudio.base.TuninInfo;
import com.quavidex.wifiaudio.entity.TuninAlbumEntity;
import com.quavidex.wifiaudio.entity.TuninTrackEntity;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class TuninAlbumPullParse {

	public TuninInfo doParse(InputStream is) {
		TuninAlbumEntity album = null;
		TuninTrackEntity track = null;
		TuninInfo mTuninInfo = new TuninInfo();
		// 创建一个XmlPullParser解析器
		XmlPullParser parser;
		try {
			parser = Xml.newPullParser();
			// 解析输入流
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String eleName = parser.getName();
					if ("title".equals(eleName)) {
						// Steps onto the text event so that getText returns the element's content.
						// A later title overwrites an earlier one, so the last title in the
						// document wins.
						parser.next();
						mTuninInfo.setTitle(parser.getText());
					}
					if ("outline".equals(eleName)) {
						// With a null namespace the attribute is matched by name alone, and a
						// missing attribute yields null, so absent fields stay null on the entity.
						String type = parser.getAttributeValue(null, "type");
						// The type match ignores case, so Audio and AUDIO also count.
						if ("audio".equalsIgnoreCase(type)) {
							track = new TuninTrackEntity();
							track.setType(parser.getAttributeValue(null, "type"));
							track.setTitle(parser.getAttributeValue(null, "text"));
							track.setContentUrl(parser.getAttributeValue(null, "URL"));
							track.setBitrate(parser.getAttributeValue(null, "bitrate"));
							track.setReliability(parser.getAttributeValue(null, "reliability"));
							track.setGuideId(parser.getAttributeValue(null, "guide_id"));
							track.setSubTitle(parser.getAttributeValue(null, "subtext"));
							track.setGenreId(parser.getAttributeValue(null, "genre_id"));
							track.setFormat(parser.getAttributeValue(null, "formats"));
							track.setShowId(parser.getAttributeValue(null, "show_id"));
							track.setItem(parser.getAttributeValue(null, "item"));
							track.setImage(parser.getAttributeValue(null, "image"));
							track.setCurrentTrack(parser.getAttributeValue(null, "current_track"));
							track.setPlayingId(parser.getAttributeValue(null, "now_playing_id"));
							track.setPresetId(parser.getAttributeValue(null, "preset_id"));
							mTuninInfo.getTrackList().add(track);
						} else if ("link".equalsIgnoreCase(type)) {
							album = new TuninAlbumEntity();
							album.setName(parser.getAttributeValue(null, "text"));
							album.setAlbumUrl(parser.getAttributeValue(null, "URL"));
							album.setAlbumId(parser.getAttributeValue(null, "guide_id"));
							mTuninInfo.getmAlbumList().add(album);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equals("opml")) {
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mTuninInfo;
	}
}
