/*
 * Holds one on-demand billboard entry with its parent, update time, titles and program, parsed
 * from JSON by fromJson.
 */
package fm.qingting.sdk.model.v6;

import org.json.JSONException;
import org.json.JSONObject;

public class OnDemandBillboardInfo extends BaseInfo{
	
	private static final long serialVersionUID=1;
	
	private int mBillboardId;
	
	private ParentInfo mParentInfo;
	private String mUpdateTime;
	private String mTitle;
	private String mSubTitle;
	private OnDemandProgramInfo mProgramInfo;
	
	
	
	
	@Override
	public String getUplevelType() {
		return null;
	}
	
	public int getmBillboardId() {
		return mBillboardId;
	}


	public ParentInfo getmParentInfo() {
		return mParentInfo;
	}
	public OnDemandProgramInfo getmProgramInfo() {
		return mProgramInfo;
	}
	public String getmSubTitle() {
		return mSubTitle;
	}
	public String getmTitle() {
		return mTitle;
	}
	public String getmUpdateTime() {
		return mUpdateTime;
	}
	
	public void setmBillboardId(int mBillboardId) {
		this.mBillboardId = mBillboardId;
	}
	
	public void setmParentInfo(ParentInfo mParentInfo) {
		this.mParentInfo = mParentInfo;
	}
	public void setmProgramInfo(OnDemandProgramInfo mProgramInfo) {
		this.mProgramInfo = mProgramInfo;
	}
	public void setmSubTitle(String mSubTitle) {
		this.mSubTitle = mSubTitle;
	}
	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	public void setmUpdateTime(String mUpdateTime) {
		this.mUpdateTime = mUpdateTime;
	}
	@Override
	public void fromJson(JSONObject jsonObj) throws JSONException {
		// The base fields are read first. After that "id", "parent_info", "update_time", "title",
		// "sub_title" and "detail" are all required, so a missing key throws JSONException after
		// the earlier fields are already set.
		super.fromJson(jsonObj);

		setmBillboardId(jsonObj.getInt("id"));
		
		// Fresh ParentInfo and OnDemandProgramInfo objects replace any earlier ones, and each is
		// filled from its nested object by its own fromJson.
		mParentInfo=new ParentInfo();
		mParentInfo.fromJson(jsonObj.getJSONObject("parent_info"));
		
		setmUpdateTime(jsonObj.getString("update_time"));
		
		setmTitle(jsonObj.getString("title"));
		setmSubTitle(jsonObj.getString("sub_title"));
		
		mProgramInfo=new OnDemandProgramInfo();
		mProgramInfo.fromJson(jsonObj.getJSONObject("detail"));
	}

}
