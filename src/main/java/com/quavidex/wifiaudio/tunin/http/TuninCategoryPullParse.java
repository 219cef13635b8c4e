/*
 * Collects every outline element of an XML stream into a list of category entities, keeping the
 * text, URL and key attributes, in document order. Outlines at any depth are collected, whatever
 * their type.
 */
package com.quavidex.wifiaudio.tunin.http;

import android.util.Xml;

import com.quavidex.wifiaudio.entity.TuninCategoriesEntity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class TuninCategoryPullParse {

	public List<TuninCategoriesEntity> doParse(InputStream is) {
		TuninCategoriesEntity dm = null;
		List<TuninCategoriesEntity> mCategoryList = new ArrayList<TuninCategoriesEntity>();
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
					// A parent outline and its nested children each become their own flat entry.
					if ("outline".equals(eleName)) {
						dm = new TuninCategoriesEntity();
						dm.setName(parser.getAttributeValue(null, "text"));
						dm.setCategoryUrl(parser.getAttributeValue(null, "URL"));
						dm.setCategoryKey(parser.getAttributeValue(null, "key"));
						mCategoryList.add(dm);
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
		return mCategoryList;
	}
}
