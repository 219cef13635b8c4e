package com.quavidex.wifiaudio.base;

import java.io.Serializable;
import java.util.List;

/**
 * The track of a playlist entry: name, artists, length, album and its Spotify link, which is what
 * the speaker is given to play.
 */
public class SpotifyTrackDetailInfo implements Serializable {
    private String name;
    private List<SpotifyArtistInfo> artists;
    /**
     * Length in milliseconds; for example, 215000 is 3:35.
     */
    private int duration_ms;
    private Album album;
    /**
     * Holds the Spotify link given to the speaker. Like album and artists, it has no default value
     * and may be null.
     */
    private ExternalUrls external_urls;
    public String getName() {
        return name;
    }
    public List<SpotifyArtistInfo> getArtists() {
        return artists;
    }
    public int getDuration_ms() {
        return duration_ms;
    }
    public Album getAlbum() {
        return album;
    }
    public ExternalUrls getExternal_urls() {
        return external_urls;
    }

    /**
     * The album of the track; only its id and name are read.
     */
    public static class Album implements Serializable {
        private String id;
        private String name;
        public String getId() {
            return id;
        }
        public String getName() {
            return name;
        }
    }

    public static class ExternalUrls implements Serializable {
        private String spotify;
        public String getSpotify() {
            return spotify;
        }
    }
}
