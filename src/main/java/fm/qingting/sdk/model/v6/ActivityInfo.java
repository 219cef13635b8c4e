/*
 * Models an activity entry read from JSON, with a title, thumbnail, link, description and network.
 * The display getters return the title and thumbnail. The type is fixed as "activity", and the
 * entry expires one day after it is constructed.
 */
package fm.qingting.sdk.model.v6;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityInfo extends BaseInfo implements ContentInterface {

	private static final long serialVersionUID = 1L;

	private String mDescription;

	private String mNetwork;

	private String mThumb;

	/**
	 * Placeholder title, kept until setTitle or fromJson replaces it.
	 */
	private String mTitle = "暂无活动介绍";

	private String mUrl;

	public ActivityInfo() {
		// 24 * 3600 * 1000 = 86,400,000 ms, which is one day and still fits in an int.
		mExpiredTime = System.currentTimeMillis() + 24 * 3600 * 1000;
	}
	
	/**
	 * Does not call BaseInfo.fromJson, so mName stays unset. Every key is required, and a missing
	 * one throws JSONException after the earlier setters have already run.
	 */
	@Override
	public void fromJson(JSONObject json) throws JSONException
	{
		this.setId(Integer.toString(json.getInt("id")));
		this.setTitle(json.getString("title"));
		this.setThumb(json.getString("thumb"));
		this.setUrl(json.getString("url"));
		this.setDescription(json.getString("description"));
		this.setNetwork(json.getString("network"));
	}

	@Override
	public String getCategoryId() {
		return null;
	}

	public String getDescription() {
		return this.mDescription;
	}

	@Override
	public String getDisplayAvatarUrl() {
		return this.mThumb;
	}

	@Override
	public String getDisplayName() {
		return this.mTitle;
	}

	public String getNetwork() {
		return this.mNetwork;
	}

	public String getThumb() {
		return this.mThumb;
	}

	public String getTitle() {
		return this.mTitle;
	}

	/**
	 * Returns a constant, so setType has no effect on getType or on getIdentity for this class.
	 */
	@Override
	public String getType() {
		return "activity";
	}

	@Override
	public String getUplevelType() {
		return null;
	}

	public String getUrl() {
		return this.mUrl;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public void setNetwork(String network) {
		this.mNetwork = network;
	}

	public void setThumb(String thumb) {
		this.mThumb = thumb;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

}
