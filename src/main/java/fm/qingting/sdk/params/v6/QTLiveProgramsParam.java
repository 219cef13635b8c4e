/*
 * Holds a channel id and a list of weekdays for the live schedule query. getmDayOfWeekString joins
 * the weekdays with slashes, and toString calls that join, so it also needs the list set and
 * non-empty.
 */
package fm.qingting.sdk.params.v6;

import fm.qingting.common.QTBaseParam;
import fm.qingting.util.CheckParam;

import java.util.ArrayList;

/**
 * 根据频道ID以及筛选条件返回直播列表接口的查询参数
 * 
 * **/
public class QTLiveProgramsParam extends QTBaseParam {

	/**channelid 电台的id*/
	@CheckParam(allowNull = false)
	private String mChannelId;

	/**weekdays 星期几;多个日期用/隔开*/
	@CheckParam(allowNull = false)
	private ArrayList<String> mDayOfWeek;

	public String getmChannelId() {
		return mChannelId;
	}

	public ArrayList<String> getmDayOfWeek() {
		return mDayOfWeek;
	}

	/**
	 * 多个日期用/连接成一个字符串
	 * 
	 * **/
	public String getmDayOfWeekString() {

		// A list of one returns its sole entry; longer lists get each later entry appended after a
		// slash, e.g. [1, 3, 5] becomes 1/3/5. An empty list makes get(0) throw
		// IndexOutOfBoundsException.
		String sResult = null;

		if (mDayOfWeek.size() <= 1) {
			sResult = mDayOfWeek.get(0);
		} else {
			sResult = mDayOfWeek.get(0);

			for (int i = 1; i < mDayOfWeek.size(); i++) {
				sResult += "/" + mDayOfWeek.get(i);
			}
		}

		return sResult;
	}

	/**
	 * 电台的id
	 * 
	 * **/
	public void setmChannelId(String mChannelId) {
		this.mChannelId = mChannelId;
	}

	/**
	 * 值支持多个日期同时使用
	 * 
	 * **/
	public void setmDayOfWeek(ArrayList<String> mDayOfWeek) {
		this.mDayOfWeek = mDayOfWeek;
	}

	@Override
	public String toString() {
		StringBuilder sBuilder = new StringBuilder();

		sBuilder.append("[");
		sBuilder.append("mChannelId:" + mChannelId);
		sBuilder.append(",mDayOfWeek:" + getmDayOfWeekString());
		sBuilder.append("," + super.toString());
		sBuilder.append("]");

		return sBuilder.toString();
	}
}
