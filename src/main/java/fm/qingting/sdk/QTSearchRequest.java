/*
 * A SEARCH request that also carries a keyword and a search type, the latter meant to be one of
 * the SearchType strings.
 */
package fm.qingting.sdk;

public class QTSearchRequest extends QTRequest {

    private String mKeyword;
    private String mSearchType;

    public QTSearchRequest(String keyword, String searchType, QTCallback callback){
        super(RequestType.SEARCH, callback);
        mKeyword = keyword;
        // Any string is stored as given; nothing checks it against SearchType.
        mSearchType = searchType;
    }

    public class SearchType {
        public static final String ALL = "all";
        public static final String CHANNEL_LIVE = "channel_live";
        public static final String CHANNEL_ONDEMAND = "channel_ondemand";
        public static final String PROGRAM_LIVE = "program_live";
        public static final String PROGRAM_ONDEMAND = "program_ondemand";
    }

    public String getKeyword() {
        return mKeyword;
    }

    public String getSearchType() {
        return mSearchType;
    }
}
