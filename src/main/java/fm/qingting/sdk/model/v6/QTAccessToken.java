/*
 * Pairs an access token with an expiry time in epoch seconds, and isValid checks both.
 */
package fm.qingting.sdk.model.v6;

/**
 * @ingroup model
 */
public class QTAccessToken {
    private String mToken;
    private long mExpireTime;

    public QTAccessToken(String token, long expireTime) {
        mToken = token;
        mExpireTime = expireTime;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * False for a null or empty token, and also from the second the clock reaches mExpireTime.
     */
    public boolean isValid() {
        // expire time is compared in seconds
        return mToken != null && !mToken.equalsIgnoreCase(
                "") && (System.currentTimeMillis() / 1000 < mExpireTime);
    }
}
