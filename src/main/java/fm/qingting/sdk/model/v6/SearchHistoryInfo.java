/*
 * Records one search keyword as a history entry, timestamped when it is constructed and identified
 * by its type plus its keyword.
 */
package fm.qingting.sdk.model.v6;

/**
 * @ingroup model
 */
public class SearchHistoryInfo extends BaseInfo {
    private static final long serialVersionUID = 1L;
    private String mKeyword;

    public SearchHistoryInfo() {
        setUpdateTime(System.currentTimeMillis());
    }

    @Override
    public String getIdentity() {
        // For keyword "jazz" this yields "search_history+jazz"; before setKeyword is called it
        // yields "search_history+null".
        return getType() + "+" + getKeyword();
    }

    public String getKeyword() {
        return mKeyword;
    }

    @Override
    public String getType() {
        return "search_history";
    }

    @Override
    public String getUplevelType() {
        return "";
    }

    public void setKeyword(String keyword) {
        // A null keyword is stored as empty, so the identity becomes "search_history+".
        if (keyword == null) {
            keyword = "";
        }
        mKeyword = keyword;
    }
}
