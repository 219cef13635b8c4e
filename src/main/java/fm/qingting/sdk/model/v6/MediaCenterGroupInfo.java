/*
 * Pairs a media center type number with a list of candidate MediaCenterInfo entries, both set only
 * in the constructor and read through getters.
 */
package fm.qingting.sdk.model.v6;

import java.util.ArrayList;

public class MediaCenterGroupInfo extends BaseInfo {

	private static final long serialVersionUID = 1L;
	private int mMediaCenterType;
	private ArrayList<MediaCenterInfo> mAvailableCenters;

	public MediaCenterGroupInfo(int type,
			ArrayList<MediaCenterInfo> availableCenters) {
		this.mMediaCenterType = type;
		this.mAvailableCenters = availableCenters;
	}

	public ArrayList<MediaCenterInfo> getAvailableCenters() {
		return mAvailableCenters;
	}

	public int getMediaCenterType() {
		return mMediaCenterType;
	}

	@Override
	public String getUplevelType() {
		// Returns null, where ListInfo returns an empty string.
		return null;
	}

}
