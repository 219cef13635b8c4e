/*
 * Holds a search keyword and a content type for the search query. The nested SearchType enum maps
 * each constant to the lowercase string the query uses, which getTypeString returns through the
 * enum's toString.
 */
package fm.qingting.sdk.params.v6;

import fm.qingting.common.QTBaseParam;
import fm.qingting.util.CheckParam;

public class QTSearchParam extends QTBaseParam {

	/**
	 * 可选的搜索类型,toString()返回接口使用的值
	 **/
	public enum SearchType {

		ALL("all"), //
		CHANNEL_ONDEMAND("channel_ondemand"), //
		PROGRAM_ONDEMAND("program_ondemand"), //
		CHANNEL_LIVE("channel_live"), //
		PROGRAM_LIVE("program_live"), //
		PROGRAM_TEMP("program_temp"),//
		;

		private String searchType;

		/**
		 * toString returns this stored text, while name() still gives the constant name, e.g.
		 * channel_live versus CHANNEL_LIVE.
		 */
		private SearchType(String searchType) {
			this.searchType = searchType;
		}

		@Override
		public String toString() {
			return searchType;
		}
	}

	/**keyword 搜索关键字*/
	@CheckParam(allowNull = false)
	private String keyWord;

	/**type 搜索类型*/
	@CheckParam(allowNull = false)
	private SearchType type;

	public String getKeyWord() {
		return keyWord;
	}

	public SearchType getType() {
		return type;
	}

	/**
	 * Needs a type set first; with none, calling toString on null throws NullPointerException, and
	 * toString below does the same.
	 */
	public String getTypeString() {
		return type.toString();
	}

	/**搜索关键字*/
	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	/**
	 * 设置要搜索的内容类型
	 * **/
	public void setType(SearchType type) {
		this.type = type;
	}

	@Override
	public String toString() {
		StringBuilder sBuilder = new StringBuilder();

		sBuilder.append("[");
		sBuilder.append("keyWord:" + keyWord);
		sBuilder.append(",SearchType" + type.toString());
		sBuilder.append("," + super.toString());
		sBuilder.append("]");

		return sBuilder.toString();
	}
}
