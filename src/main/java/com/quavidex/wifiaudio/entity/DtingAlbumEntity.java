/*
 * A Serializable record of one album: name, language, numeric id, singer name, song ids, publish
 * time, two picture URLs and a description. Every value is a plain field with a getter and setter
 * and no checks. song_ids and publish_time are single strings, so a caller needing a list or a
 * date must split or parse them itself. _id is an int, so an album whose id was never set reads as
 * 0.
 */
package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

public class DtingAlbumEntity implements Serializable {
    private String name;
    private String lang;
    private int _id;
    private String singer_name;
    /**
     * One string, not a list; its separator is not set here.
     */
    private String song_ids;
    private String publish_time;
    private String pic500;
    private String pic200;
    private String desc;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getSinger_name() {
        return singer_name;
    }

    public void setSinger_name(String singer_name) {
        this.singer_name = singer_name;
    }

    public String getSong_ids() {
        return song_ids;
    }

    public void setSong_ids(String song_ids) {
        this.song_ids = song_ids;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    /**
     * pic500 and pic200 are kept apart and neither is used as a fallback for the other.
     */
    public String getPic500() {
        return pic500;
    }

    public void setPic500(String pic500) {
        this.pic500 = pic500;
    }

    public String getPic200() {
        return pic200;
    }

    public void setPic200(String pic200) {
        this.pic200 = pic200;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
