package com.quavidex.wifiaudio.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of GetAlarmClockAndPlayPlan: the speaker's alarm clocks (play plans). Each one has the
 * slot number it was stored under (the num of PlayMixedBean), state 1 on / 0 off, the repeat
 * days 1 (Monday) to 7 (Sunday), and the time.
 */
public class AlarmQueryBean implements Serializable {
	private String ret;
	/**
	 * Starts as an empty list, so a new bean has no alarms rather than null.
	 */
	private ArrayList<Music> music = new ArrayList<Music>();

	public String getRet() {
		return ret;
	}

	public ArrayList<Music> getMusic() {
		return music;
	}

	public static class Music implements Serializable {
		private int num;
		private int state;
		/**
		 * Days run from 1 (Monday) to 7 (Sunday), as the class comment states.
		 */
		private ArrayList<Integer> weeks = new ArrayList<Integer>();
		private int hour;
		private int minute;

		public int getNum() {
			return num;
		}

		public int getState() {
			return state;
		}

		public ArrayList<Integer> getWeeks() {
			return weeks;
		}

		public int getHour() {
			return hour;
		}

		public int getMinute() {
			return minute;
		}
	}
}
