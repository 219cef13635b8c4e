/*
 * Holds a playlist payload and an error entity. Both are null until their setters run, so reading
 * either one earlier returns null.
 */
package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.SpotifyErrorEntiy;

public class SpotifyPlayListResult {

    private SpotifyPlayListInfo playlists;
    private SpotifyErrorEntiy error;
    public SpotifyPlayListInfo getPlaylists() {
        return playlists;
    }
    public void setPlaylists(SpotifyPlayListInfo playlists) {
        this.playlists = playlists;
    }
    public SpotifyErrorEntiy getError() {
        return error;
    }
    public void setError(SpotifyErrorEntiy error) {
        this.error = error;
    }

}
