/*
 * Parses one search-result group from JSON: its groupValue text, the maxScore of its doclist and
 * the docs array, each non-null entry of which becomes a SearchItemInfo.
 */
package fm.qingting.sdk.model.search.v6;

import fm.qingting.sdk.model.v6.BaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGroupInfo extends BaseInfo {

	private static final long serialVersionUID = 1L;
	private String mGroupType;
	private double mMaxScore;
	private ArrayList<SearchItemInfo> mItems;

	@Override
	public String getUplevelType() {
		return null;
	}

	@Override
	public void fromJson(JSONObject json) throws JSONException {
		if (json.has("groupValue")) {
			setGroupType(json.getString("groupValue"));
		}
		if (json.has("doclist")) {
			JSONObject doclist = json.getJSONObject("doclist");
			if (doclist.has("maxScore")) {
				setMaxScore(doclist.getDouble("maxScore"));
			}
			if (doclist.has("docs")) {
				JSONArray array = doclist.getJSONArray("docs");
				mItems = new ArrayList<SearchItemInfo>();
				int len = array.length();
				for (int i = 0; i < len; i++) {
					JSONObject json1 = (JSONObject) array.get(i);
					if (SearchItemInfo.isValid(json1)) {
						SearchItemInfo item = new SearchItemInfo();
						item.fromJson(json1);
						mItems.add(item);
					}
				}
			}
		}
	}

	public String getGroupType() {
		return mGroupType;
	}

	public ArrayList<SearchItemInfo> getItems() {
		return mItems;
	}

	public double getMaxScore() {
		return mMaxScore;
	}

	public void setGroupType(String groupType) {
		mGroupType = groupType;
	}

	public void setItems(ArrayList<SearchItemInfo> items) {
		mItems = items;
	}

	public void setMaxScore(double maxScore) {
		mMaxScore = maxScore;
	}
}
