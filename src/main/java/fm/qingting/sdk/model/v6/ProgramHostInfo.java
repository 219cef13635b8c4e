/*
 * Holds a program host's profile: username, avatar, social account names and ids, and a related
 * radio name. fromJson fills these fields from a JSON object. It reports the type "broadcaster"
 * with "program_live" as its parent level.
 */
package fm.qingting.sdk.model.v6;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramHostInfo extends BaseInfo {

    private static final long serialVersionUID = 1L;
    private String mUsername;
    private String mAvatarUrl;
    private String mWeiboName;
    private String mWeiboId;
    private String mQqName;
    private String mQqId;
    private String mBelongRadio; // Belonged radio

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public String getBelongRadio() {
        return mBelongRadio;
    }

    public String getQqId() {
        return mQqId;
    }

    public String getQqName() {
        return mQqName;
    }

    @Override
    public String getType() {
        return "broadcaster";
    }

    @Override
    public String getUplevelType() {
        return "program_live";
    }

    public String getUsername() {
        return mUsername;
    }

    public String getWeiboId() {
        return mWeiboId;
    }

    public String getWeiboName() {
        return mWeiboName;
    }

    public void setAvatarUrl(final String mAvatarUrl) {
        // Null becomes an empty string, here and in setBelongRadio; the other setters store null
        // as given.
        this.mAvatarUrl = mAvatarUrl == null ? "" : mAvatarUrl;
    }

    public void setBelongRadio(final String mBelongRadio) {
        this.mBelongRadio = mBelongRadio == null ? "" : mBelongRadio;
    }

    public void setQqId(final String mQqId) {
        this.mQqId = mQqId;
    }

    public void setQqName(final String mQqName) {
        this.mQqName = mQqName;
    }

    public void setUsername(final String mUsername) {
        this.mUsername = mUsername;
    }

    public void setWeiboId(final String mWeiboId) {
        this.mWeiboId = mWeiboId;
    }

    public void setWeiboName(final String mWeiboName) {
        this.mWeiboName = mWeiboName;
    }

	@Override
	public void fromJson(JSONObject jsonObject) throws JSONException {
		// A numeric id of 57 is stored as the string "57".
		this.setId(Integer.toString(jsonObject.getInt("id")));
		this.setName(jsonObject.getString("username"));
		this.setUsername(jsonObject.getString("username"));
		this.setAvatarUrl(jsonObject.getString("thumb"));
		this.setWeiboName(jsonObject.getString("weibo_name"));
		this.setWeiboId(jsonObject.getString("weibo_id"));
		this.setQqName(jsonObject.getString("qq_name"));
		this.setQqId(jsonObject.getString("qq_id"));
	}
}
