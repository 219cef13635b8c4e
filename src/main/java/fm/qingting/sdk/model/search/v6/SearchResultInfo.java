/*
 * Splits the data array of a search response into four groups, live channels, live programs,
 * on-demand programs and on-demand channels, each parsed by SearchGroupInfo.
 */
package fm.qingting.sdk.model.search.v6;

import fm.qingting.sdk.model.v6.BaseInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultInfo extends BaseInfo
{
	private static final long serialVersionUID = 1L;
	private SearchGroupInfo mLiveChannels;
	private SearchGroupInfo mLivePrograms;
	private SearchGroupInfo mOnDemandPrograms;
	private SearchGroupInfo mOnDemandChannels;
	
	
	@Override
	public String getUplevelType() {
		return null;
	}
	
	@Override
	public void fromJson(JSONObject json) throws JSONException {
		JSONArray array = json.getJSONArray("data");
		int len = array.length();
		for (int i = 0 ; i < len ; i ++) {
			JSONObject item = (JSONObject)array.get(i);
			String groupName = item.getString("groupValue");
			if (groupName.equalsIgnoreCase("channel_live")) {
				mLiveChannels = new SearchGroupInfo();
				mLiveChannels.fromJson(item);
			}
			else if (groupName.equalsIgnoreCase("program_live")) {
				mLivePrograms = new SearchGroupInfo();
				mLivePrograms.fromJson(item);
			}
			else if (groupName.equalsIgnoreCase("program_ondemand")) {
				mOnDemandPrograms = new SearchGroupInfo();
				mOnDemandPrograms.fromJson(item);
			}
			else if (groupName.equalsIgnoreCase("channel_ondemand")) {
				mOnDemandChannels = new SearchGroupInfo();
				mOnDemandChannels.fromJson(item);
				
			}
		}
	}
	
	public SearchGroupInfo getLiveChannels() {
		return mLiveChannels;
	}
	public SearchGroupInfo getLivePrograms() {
		return mLivePrograms;
	}
	public SearchGroupInfo getOnDemandChannels() {
		return mOnDemandChannels;
	}
	public SearchGroupInfo getOnDemandPrograms() {
		return mOnDemandPrograms;
	}
}
