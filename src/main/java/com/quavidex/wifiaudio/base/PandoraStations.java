/*
 * Describes one station as a bean holding identifiers, URLs, a name, permission flags and a
 * creation date, each with a getter and setter. Boolean fields default to false and strings to
 * null until set, while dateCreated starts as an empty entity. The class implements Serializable,
 * so an instance can be written whole through Java serialization. That also needs dateCreated's
 * class to be Serializable; otherwise writing throws NotSerializableException.
 */
package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.PandoraDateCreatedEntiy;

import java.io.Serializable;

public class PandoraStations implements Serializable {

    private boolean suppressVideoAds;
    /**
     * The accessors drop the is prefix and are named isQuickMix and setQuickMix, which is the
     * usual bean naming for a boolean property. isShared and setShared follow the same pattern.
     */
    private boolean isQuickMix;
    private String stationId;
    private String stationDetailUrl;
    private boolean isShared;
    private String stationToken;
    private String stationSharingUrl;
    /**
     * The three allow flags start false, so an instance whose setters were never called reports
     * rename, add-music and delete all as not allowed.
     */
    private boolean allowRename;
    private boolean allowAddMusic;
    private boolean allowDelete;
    /**
     * Created when the object is built, so getDateCreated returns null only after setDateCreated
     * is passed null.
     */
    private PandoraDateCreatedEntiy dateCreated = new PandoraDateCreatedEntiy();
    private String stationName;

    public boolean isSuppressVideoAds() {
        return suppressVideoAds;
    }
    public void setSuppressVideoAds(boolean suppressVideoAds) {
        this.suppressVideoAds = suppressVideoAds;
    }
    public boolean isQuickMix() {
        return isQuickMix;
    }
    public void setQuickMix(boolean isQuickMix) {
        this.isQuickMix = isQuickMix;
    }
    public String getStationId() {
        return stationId;
    }
    public void setStationId(String stationId) {
        this.stationId = stationId;
    }
    public String getStationDetailUrl() {
        return stationDetailUrl;
    }
    public void setStationDetailUrl(String stationDetailUrl) {
        this.stationDetailUrl = stationDetailUrl;
    }
    public boolean isShared() {
        return isShared;
    }
    public void setShared(boolean isShared) {
        this.isShared = isShared;
    }
    public String getStationToken() {
        return stationToken;
    }
    public void setStationToken(String stationToken) {
        this.stationToken = stationToken;
    }
    public String getStationSharingUrl() {
        return stationSharingUrl;
    }
    public void setStationSharingUrl(String stationSharingUrl) {
        this.stationSharingUrl = stationSharingUrl;
    }
    public boolean isAllowRename() {
        return allowRename;
    }
    public void setAllowRename(boolean allowRename) {
        this.allowRename = allowRename;
    }
    public boolean isAllowAddMusic() {
        return allowAddMusic;
    }
    public void setAllowAddMusic(boolean allowAddMusic) {
        this.allowAddMusic = allowAddMusic;
    }
    public boolean isAllowDelete() {
        return allowDelete;
    }
    public void setAllowDelete(boolean allowDelete) {
        this.allowDelete = allowDelete;
    }
    public PandoraDateCreatedEntiy getDateCreated() {
        return dateCreated;
    }
    public void setDateCreated(PandoraDateCreatedEntiy dateCreated) {
        this.dateCreated = dateCreated;
    }
    public String getStationName() {
        return stationName;
    }
    public void setStationName(String stationName) {
        this.stationName = stationName;
    }
}
