/*
 * Plain holder for one API entry: its request type, key, optional version segment, URL path and
 * integration id. ConfigurationManager.getApiURL reads it to build domain + version + path.
 */
package fm.qingting.common.db;

/**对应如下url请求：
 * 	{domain}{version}{url}
 * 	{version}可以为空 
 *  空内容需描述为 "null"
 */
public class RequestBean {
	private String requestType;
	private String key;
	private String version;
	private String url;
	private String integrationID;
	
	public String getIntegrationID() {
		return integrationID;
	}
	public String getKey() {
		return key;
	}
	public String getRequestType() {
		return requestType;
	}
	public String getUrl() {
		return url;
	}
	public String getVersion() {
		// A null version comes back as an empty string, so joining it into a URL adds nothing
		// rather than the text null; a stored "null" string is returned unchanged.
		return version==null?"":version;
	}
	public void setIntegrationID(String integrationID) {
		this.integrationID = integrationID;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
}
