/*
 * Records one play-history entry: the identity and type of what was played, how many times it was
 * played, start and end times, and a thumbnail. It always reports the type "play_history" and no
 * parent level.
 */
package fm.qingting.sdk.model.v6;

public class PlayHistoryInfo extends BaseInfo {

    private static final long serialVersionUID = 1L;
    private String mMetaType;
    /**
     * Starts as an empty string, and setMediaIdentity turns null into an empty string, so the
     * getter never returns null.
     */
    private String mMetaIdentity = "";
    /**
     * Starts at 1, so a new entry already counts one play; incrementCount adds one for each
     * repeat.
     */
    private int mCount = 1;
    private long mStartTime = 0;
    private long mEndTime = 0;
    private String mThumb;

    public int getCount() {
        return mCount;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public String getMediaIdentity() {
        return this.mMetaIdentity;
    }

    public String getMetaType() {
        return mMetaType;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public String getThumb() {
        return mThumb;
    }

    @Override
    public String getType() {
        return "play_history";
    }

    @Override
    public String getUplevelType() {
        // Null means this type has no parent level above it.
        return null;
    }

    public void incrementCount() {
        mCount++;
    }

    public void setEndTime(final long mEndTime) {
        this.mEndTime = mEndTime;
    }

    public void setMediaIdentity(final String mMeidaIdentity) {
        this.mMetaIdentity = mMeidaIdentity == null ? "" : mMeidaIdentity;
    }

    public void setMetaType(final String mMetaType) {
        this.mMetaType = mMetaType;
    }

    public void setStartTime(final long mStartTime) {
        this.mStartTime = mStartTime;
    }

    public void setThumb(final String mThumb) {
        this.mThumb = mThumb;
    }
}
