/*
 * Holds one media center's settings: its domain, URL path templates for live access, replay and
 * slide replay, the test path used for timing, codec and protocol labels, type and weight.
 * fromJson fills it from a server object, while MediaCenterHelper builds its defaults through the
 * setters and reads the domain and test path when timing centers.
 */
package fm.qingting.sdk.model.v6;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaCenterInfo extends BaseInfo{
	private static final long serialVersionUID=1;
	
	private String mAccess;
	private String mBackupIps;
	private String mCodename;
	private String mDomain;
	private String mProtocol;
	private String mReplay;
	private String mResourceProvided;
	private String mResult;
	private String mSlideReplay;
	private String mTestPath;
	private String mMediaCenterType;
	/**
	 * Weight is stored, but MediaCenterHelper's selection goes by measured time only.
	 */
	private int mWeight;
	
	/**
	 * Numeric kind codes 1 to 4; mMediaCenterType stays a String, and nothing here converts
	 * between the two.
	 */
	public class Type{
		public static final int DOWNLOAD=1;
		public static final int HLS=2;
		public static final int HTTP=3;
		public static final int ONDEMAND=4;
	}
	
	
	@Override
	public void fromJson(JSONObject jsonObj) throws JSONException {
		
		// Every key is required: getString and getInt throw JSONException on a missing one, and
		// the fields set before it stay changed. The "type" key goes to mMediaCenterType.
		setName(jsonObj.getString("name"));
		setAccess(jsonObj.getString("access"));
		setBackupIps(jsonObj.getString("backup_ips"));
		setCodename(jsonObj.getString("codename"));
		setDomain(jsonObj.getString("domain"));
		setProtocol(jsonObj.getString("protocol"));
		setReplay(jsonObj.getString("replay"));
		setResourceProvided(jsonObj.getString("resource_provided"));
		setResult(jsonObj.getString("result"));
		setSlideReplay(jsonObj.getString("slidereplay"));
		setTestPath(jsonObj.getString("test_path"));
		setMediaCenterType(jsonObj.getString("type"));
		setWeight(jsonObj.getInt("weight"));
	}


	public String getAccess() {
		return mAccess;
	}


	public String getBackupIps() {
		return mBackupIps;
	}


	public String getCodename() {
		return mCodename;
	}


	public String getDomain() {
		return mDomain;
	}
	
	public String getMediaCenterType(){
		return mMediaCenterType;
	}

	public String getProtocol() {
		return mProtocol;
	}


	public String getReplay() {
		return mReplay;
	}


	public String getResourceProvided() {
		return mResourceProvided;
	}


	public String getResult() {
		return mResult;
	}


	public String getSlideReplay() {
		return mSlideReplay;
	}


	public String getTestPath() {
		return mTestPath;
	}


	public int getWeight() {
		return mWeight;
	}


	public void setAccess(String mAccess) {
		this.mAccess = mAccess;
	}


	public void setBackupIps(String mBackupIps) {
		this.mBackupIps = mBackupIps;
	}


	public void setCodename(String mCodename) {
		this.mCodename = mCodename;
	}


	public void setDomain(String mDomain) {
		this.mDomain = mDomain;
	}


	public void setMediaCenterType(String mMediaCenterType) {
		this.mMediaCenterType = mMediaCenterType;
	}


	public void setProtocol(String mProtocol) {
		this.mProtocol = mProtocol;
	}


	public void setReplay(String mReplay) {
		this.mReplay = mReplay;
	}


	public void setResourceProvided(String mResourceProvided) {
		this.mResourceProvided = mResourceProvided;
	}


	public void setResult(String mResult) {
		this.mResult = mResult;
	}


	public void setSlideReplay(String mSlideReplay) {
		this.mSlideReplay = mSlideReplay;
	}


	public void setTestPath(String mTestPath) {
		this.mTestPath = mTestPath;
	}


	public void setWeight(int mWeight) {
		this.mWeight = mWeight;
	}


	@Override
	public String getUplevelType() {
		return null;
	}
}
