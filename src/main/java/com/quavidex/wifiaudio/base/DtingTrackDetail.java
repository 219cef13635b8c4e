package com.quavidex.wifiaudio.base;

import java.io.Serializable;
import java.util.List;

/**
 * One Dongting song. auditionList holds the short listening files, urlList the full ones; a song
 * with neither cannot be played and the requests drop it.
 */
public class DtingTrackDetail implements Serializable {
    private int songId;
    private String name;
    private String singerName;
    private String albumName;
    /**
     * Each list is null unless the reply fills it; check both before picking a url.
     */
    private List<AudioUrl> auditionList;
    private List<AudioUrl> urlList;

    public int getSongId() {
        return songId;
    }

    public String getName() {
        return name;
    }

    public String getSingerName() {
        return singerName;
    }

    public List<AudioUrl> getAuditionList() {
        return auditionList;
    }

    public List<AudioUrl> getUrlList() {
        return urlList;
    }

    /**
     * One playable file of a song at one bit rate.
     */
    public static class AudioUrl implements Serializable {
        private String url;
        private int bitRate;

        public String getUrl() {
            return url;
        }
    }
}
