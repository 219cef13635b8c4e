/*
 * Reads an XML stream into a TuninTrackInfo holding a title and the audio entries. Every start tag
 * is visited once in document order. Title text sets the title, and each outline whose type is
 * audio, in any letter case and at any depth, becomes a track appended to the list; other outlines
 * are skipped. Failures are caught, so the result is never null and holds what was read before the
 * error.
 */
package com.quavidex.wifiaudio.tunin.http;

import android.util.Xml;

import com.quavidex.wifiaudio.base.TuninTrackInfo;
import com.quavidex.wifiaudio.entity.TuninTrackEntity;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class TuninTrackPullParse {

	public TuninTrackInfo doParse(InputStream is) {
		TuninTrackEntity dm = null;
		TuninTrackInfo mTrackInfo = new TuninTrackInfo();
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
						// Moves to the text event so that getText returns the title's content. A
						// later title replaces an earlier one.
						parser.next();
						mTrackInfo.setTitle(parser.getText());
					}
					if ("outline".equals(eleName)) {
						String type = parser.getAttributeValue(null, "type");
						if ("audio".equalsIgnoreCase(type)) {
							dm = new TuninTrackEntity();
							// getAttributeValue with a null namespace matches by name only and
							// returns null for a missing attribute, which leaves that field null.
							dm.setType(parser.getAttributeValue(null, "type"));
							dm.setTitle(parser.getAttributeValue(null, "text"));
							dm.setContentUrl(parser.getAttributeValue(null, "URL"));
							dm.setBitrate(parser.getAttributeValue(null, "bitrate"));
							dm.setReliability(parser.getAttributeValue(null, "reliability"));
							dm.setGuideId(parser.getAttributeValue(null, "guide_id"));
							dm.setSubTitle(parser.getAttributeValue(null, "subtext"));
							dm.setGenreId(parser.getAttributeValue(null, "genre_id"));
							dm.setFormat(parser.getAttributeValue(null, "formats"));
							dm.setShowId(parser.getAttributeValue(null, "show_id"));
							dm.setItem(parser.getAttributeValue(null, "item"));
							dm.setImage(parser.getAttributeValue(null, "image"));
							dm.setCurrentTrack(parser.getAttributeValue(null, "current_track"));
							dm.setPlayingId(parser.getAttributeValue(null, "now_playing_id"));
							dm.setPresetId(parser.getAttributeValue(null, "preset_id"));
							mTrackInfo.getTrackList().add(dm);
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
		return mTrackInfo;
	}
}
