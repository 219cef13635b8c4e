/*
 * Mutable holder for one snapshot of a renderer's playback position. Its first nine fields carry
 * the names of the output arguments of the UPnP AVTransport GetPositionInfo action. Positions and
 * durations are kept as the strings received, while the track number and counters are ints. State
 * is a separate field set only through its setter.
 */
package com.quavidex.wifiaudio.dlna;

public class DeviceMediaInfo {

    /**
     * Fields keep their capitalised protocol names, so the getters and setters map one to one onto
     * the action's argument names.
     */
    private int InstanceID;
    private int Track;
    private String TrackDuration;
    private String TrackMetaData;
    private String TrackURI;
    private String RelTime;
    private String AbsTime;
    private int RelCount;
    private int AbsCount;
    /**
     * Not set by the full constructor and not printed by toString, so it stays null until setState
     * is called.
     */
    private String State;

    /**
     * Leaves the int fields at 0 and the string fields at null until the setters fill them.
     */
    public DeviceMediaInfo() {
    }

    /**
     * Takes the nine position values in argument order; a caller mixing up relTime and absTime, or
     * relCount and absCount, gets no error because each pair shares a type.
     */
    public DeviceMediaInfo(final int instanceID, final int track, final String trackDuration,
            final String trackMetaData, final String trackURI, final String relTime, final String absTime,
            final int relCount, final int absCount) {
        super();
        this.InstanceID = instanceID;
        this.Track = track;
        this.TrackDuration = trackDuration;
        this.TrackMetaData = trackMetaData;
        this.TrackURI = trackURI;
        this.RelTime = relTime;
        this.AbsTime = absTime;
        this.RelCount = relCount;
        this.AbsCount = absCount;
    }

    @Override
    public String toString() {
        // Lists every field except State, for logging.
        return "DeviceMediaInfo [InstanceID=" + this.InstanceID + ", Track="
                + this.Track + ", TrackDuration=" + this.TrackDuration
                + ", TrackMetaData=" + this.TrackMetaData + ", TrackURI="
                + this.TrackURI + ", RelTime=" + this.RelTime + ", AbsTime="
                + this.AbsTime + ", RelCount=" + this.RelCount + ", AbsCount="
                + this.AbsCount + "]";
    }

    public int getInstanceID() {
        return this.InstanceID;
    }

    public void setInstanceID(final int instanceID) {
        this.InstanceID = instanceID;
    }

    public int getTrack() {
        return this.Track;
    }

    public void setTrack(final int track) {
        this.Track = track;
    }

    public String getTrackDuration() {
        return this.TrackDuration;
    }

    public void setTrackDuration(final String trackDuration) {
        this.TrackDuration = trackDuration;
    }

    public String getTrackMetaData() {
        return this.TrackMetaData;
    }

    public void setTrackMetaData(final String trackMetaData) {
        this.TrackMetaData = trackMetaData;
    }

    public String getTrackURI() {
        return this.TrackURI;
    }

    public void setTrackURI(final String trackURI) {
        this.TrackURI = trackURI;
    }

    public String getRelTime() {
        return this.RelTime;
    }

    public void setRelTime(final String relTime) {
        this.RelTime = relTime;
    }

    public String getAbsTime() {
        return this.AbsTime;
    }

    public void setAbsTime(final String absTime) {
        this.AbsTime = absTime;
    }

    public int getRelCount() {
        return this.RelCount;
    }

    public void setRelCount(final int relCount) {
        this.RelCount = relCount;
    }

    public int getAbsCount() {
        return this.AbsCount;
    }

    public void setAbsCount(final int absCount) {
        this.AbsCount = absCount;
    }

    public String getState() {
        return this.State;
    }

    public void setState(final String state) {
        this.State = state;
    }

}
