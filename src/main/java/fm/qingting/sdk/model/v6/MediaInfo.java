/*
 * Holds one media item's id, optional duration text and a map from bitrate to file path, filled
 * from JSON by fromJson through the setters and putBiteratesUrl.
 */
package fm.qingting.sdk.model.v6;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaInfo {
	private int mId;
	private Map<Integer,String> mBitratesUrl;
	private String mDurationString;

	
	public void fromJson(JSONObject jsonObj) throws JSONException{
		setmId(jsonObj.getInt("id"));

		if(jsonObj.has("duration")){
			setmDurationString(jsonObj.getString("duration"));
		}
		
		// Each entry of the "bitrates_url" array carries its own "bitrate" and "file_path" keys.
		if(jsonObj.has("bitrates_url")){
			JSONArray bitrates=jsonObj.getJSONArray("bitrates_url");
			for(int i=0;i<bitrates.length();i++){
				JSONObject item=bitrates.getJSONObject(i);
				putBiteratesUrl(item.getInt("bitrate"),item.getString("file_path"));
			}
		}
	}


	public Map<Integer, String> getmBitratesUrl() {
		return mBitratesUrl;
	}
	


	public String getmDurationString() {
		return mDurationString;
	}


	public int getmId() {
		return mId;
	}
	
	/**
	 * The map is created on the first put, so getmBitratesUrl returns null for an item with no
	 * entries. A repeated bitrate overwrites the earlier path, and fromJson never clears the map,
	 * so parsing twice merges both arrays.
	 */
	public void putBiteratesUrl(int bitrate,String filePath){
		if(mBitratesUrl==null){
			mBitratesUrl=new HashMap<Integer, String>();
		}
		mBitratesUrl.put(bitrate, filePath);
	}

	public void setmDurationString(String mDurationString) {
		this.mDurationString = mDurationString;
	}


	public void setmId(int mId) {
		this.mId = mId;
	}
}
