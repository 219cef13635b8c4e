/*
 * Carries the outcome of one QTRequest: raw JSON, a parsed result object, a last-modified string
 * and a detail code from which setResultCode derives SUCCESS or FAIL.
 */
package fm.qingting.sdk;

public class QTResponse {
    public static final int UNKNOWN_ERROR = 1;
    private QTRequest mRequest;
    /**
     * Stays 603 until setResultCode runs, and mResultCode stays null until then.
     */
    private int mDetailResultCode = 603;
    private String jsonRaw;
    public enum ResultCode {
        SUCCESS,
        FAIL
    }
    private ResultCode mResultCode;
    private Object mResult;
    /**
     * Kept apart from the request's own mLastModified.
     */
    private String mLastModified;
  

    public QTResponse(QTRequest request){
        mRequest = request;
    }

    public int getDetailResultCode() {
        return mDetailResultCode;
    }
    
    public String getJsonRaw() {
        return jsonRaw;
    }

    public String getLastModified() {
        return mLastModified;
    }

    public QTRequest getRequest() {
        return mRequest;
    }

    public Object getResult() {
            return mResult;
    }
    public ResultCode getResultCode() {
        return mResultCode;
    }

    public void setJsonRaw(String jsonRaw) {
        this.jsonRaw = jsonRaw;
    }
    
    public void setLastModified(String lastModified) {
        this.mLastModified = lastModified;
    }
    public void setResult(Object object) {
        mResult = object;
    }

    public void setResultCode(int detailResultCode) {
        mDetailResultCode = detailResultCode;
        // Only 200 and 304 count as SUCCESS; for example, 304 gives SUCCESS, while 601, 500 or
        // UNKNOWN_ERROR (1) give FAIL.
        switch (detailResultCode) {
        case 200:
        case 304:
            mResultCode = ResultCode.SUCCESS;
            break;
        case 601:
        case 602:
        case 604:
            mResultCode = ResultCode.FAIL;
            break;
        case UNKNOWN_ERROR:
        default:
            mResultCode = ResultCode.FAIL;
            break;
        }
    }

}
