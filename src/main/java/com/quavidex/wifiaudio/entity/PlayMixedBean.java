/*
 * Models one alarm entry and serializes it to the JSON layout sketched in the comment above
 * toJson. The five int fields are plain getter/setter state, and toJson reads them into the top
 * level of the output. Under "content" it always adds a one-item "mixedlist" with type 1 and blank
 * metadata strings, so no field of this class reaches the track part.
 */
package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayMixedBean implements Serializable{
	private int num;
	private int enable;
	private int week;
	private int hour;
	private int minute;
	
	//	{
	//		"num":3,
	//		"enable":1,
	//		"week":190,
	//		"hour":4,
	//		"minute":55,
	//		"content":{
	//			"num":1,
	//			"mixedlist":[
	//				{
	//					"type":1,
	//					"content":{
	//						"title":"歌曲名称1",
	//						"content_url":"",
	//						"cover_url":"",
	//						"artist":"K-POP",
	//						"album":"游戏",
	//						"platform":"网络电台",
	//						"column":"Uievxs",
	//						"program":"uwbx"
	//						}
	//				}
	//					]
	//		}
	//	}
	public JSONObject toJson() {
		// Stays null if any put throws, so callers must handle a null return.
		JSONObject alarm = null;
		try {
			JSONArray jsonArray = new JSONArray();//创建数组
			JSONObject content = new JSONObject();
			content.put("title", "");
			content.put("content_url", "");
			content.put("cover_url", "");
			content.put("artist", "");
			content.put("album", "");
			content.put("platform", "");//网络电台
			content.put("column", "");//内容集名称
			content.put("program", "");//指定集名称
			// The single list entry pairs type 1 with the blank content object built just above.
			JSONObject mixedlist = new JSONObject();
			mixedlist.put("type", 1);//音频
			mixedlist.put("content", content);
			jsonArray.put(mixedlist);
			JSONObject mixedContent = new JSONObject();
			// Derived from the array rather than hard-coded, so with the one entry added above
			// this is always 1; it is separate from the alarm-level "num" set below.
			mixedContent.put("num", jsonArray.length());//数组长度
			mixedContent.put("mixedlist", jsonArray);
			
			alarm = new JSONObject();
			alarm.put("num", num);//当前第几条闹钟
			alarm.put("enable", enable);
			alarm.put("week", week);
			alarm.put("hour", hour);
			alarm.put("minute", minute);
			alarm.put("content", mixedContent);
		} catch (JSONException e) {
			e.printStackTrace();
			alarm = null;
		}
		return alarm;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}
	
	@Override
	public String toString() {
		return "PlayMixedBean{" +
				"num=" + num +
				", enable=" + enable +
				", week=" + week +
				", hour=" + hour +
				", minute=" + minute +
				'}';
	}
}
