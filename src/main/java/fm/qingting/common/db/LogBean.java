package fm.qingting.common.db;

/**
 * One row of the log table: when it was written, its type and the log line.
 */
public class LogBean {
	/**
	 * All three fields are strings; QTLogger stores the time as epoch seconds written out as text.
	 */
	private String time;
	private String type;
	private String content;

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getType() {
		return type;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setType(String type) {
		this.type = type;
	}
}
