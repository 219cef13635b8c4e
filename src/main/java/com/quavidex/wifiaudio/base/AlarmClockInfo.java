/*
 * Serializable record of one alarm's settings, all held as strings, plus a TrackPlayListEntity
 * content. Values pass through plain getters and setters without checks.
 */
package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.TrackPlayListEntity;

import java.io.Serializable;

public class AlarmClockInfo implements Serializable{
	private String ret;
	private String n;
	private String enable;
	private String trigger;
	private String operation;
	private String week_day;
	private String day;
	private String time;
	private String volume;
	/**
	 * Starts as a new TrackPlayListEntity, so getContent is non-null until setContent(null) is
	 * called.
	 */
	private TrackPlayListEntity content = new TrackPlayListEntity();

	public String getRet() {
		return ret;
	}

	public void setRet(String ret) {
		this.ret = ret;
	}

	public String getN() {
		return n;
	}

	public void setN(String n) {
		this.n = n;
	}

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public String getTrigger() {
		return trigger;
	}

	public void setTrigger(String trigger) {
		this.trigger = trigger;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getWeek_day() {
		return week_day;
	}

	public void setWeek_day(String week_day) {
		this.week_day = week_day;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * getVloume and setVloume read and write the volume field.
	 */
	public String getVloume() {
		return volume;
	}

	public void setVloume(String volume) {
		this.volume = volume;
	}

	public TrackPlayListEntity getContent() {
		return content;
	}

	public void setContent(TrackPlayListEntity content) {
		this.content = content;
	}

}
