package com.quavidex.wifiaudio.base;

import java.io.Serializable;

/**
 * One item of a station's playlist. Items that are not songs (ads) have no songName.
 */
public class PandoraTrack implements Serializable {
    private String songName;
    private String artistName;
    private String albumName;
    private String albumArtUrl;
    private String stationId;
    /**
     * Writing a track to a stream, e.g. into a Bundle, needs PandoraAudioUrl to be Serializable
     * too, since this field is not transient.
     */
    private PandoraAudioUrl audioUrlMap;
    public String getSongName() {
        return songName;
    }
    public String getArtistName() {
        return artistName;
    }
    public String getAlbumName() {
        return albumName;
    }
    public String getAlbumArtUrl() {
        return albumArtUrl;
    }
    public String getStationId() {
        return stationId;
    }
    public PandoraAudioUrl getAudioUrlMap() {
        return audioUrlMap;
    }
}
