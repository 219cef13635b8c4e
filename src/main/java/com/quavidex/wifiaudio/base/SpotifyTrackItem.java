/*
 * Describes one entry of a track list: when and by whom it was added, a local flag and the track
 * details. It implements Serializable, so the classes of added_by and track must be Serializable
 * too for writing to succeed.
 */
package com.quavidex.wifiaudio.base;

import java.io.Serializable;

public class SpotifyTrackItem implements Serializable {

    private String added_at;
    private SpotifyaddedBy added_by = new SpotifyaddedBy() ;
    /**
     * A boxed Boolean, so it starts null rather than false. Unboxing getIs_local before the flag
     * is set throws NullPointerException.
     */
    private Boolean is_local;
    private SpotifyTrackDetailInfo track = new SpotifyTrackDetailInfo();

    public String getAdded_at() {
        return added_at;
    }

    public void setAdded_at(String added_at) {
        this.added_at = added_at;
    }

    public SpotifyaddedBy getAdded_by() {
        return added_by;
    }

    public void setAdded_by(SpotifyaddedBy added_by) {
        this.added_by = added_by;
    }

    public Boolean getIs_local() {
        return is_local;
    }

    public void setIs_local(Boolean is_local) {
        this.is_local = is_local;
    }

    public SpotifyTrackDetailInfo getTrack() {
        return track;
    }

    public void setTrack(SpotifyTrackDetailInfo track) {
        this.track = track;
    }


}
