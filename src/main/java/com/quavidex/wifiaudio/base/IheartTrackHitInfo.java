/*
 * There are no setters, so every field comes from deserializing a reply and stays at its default
 * (0 or null) when the reply lacks it.
 */
package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.IheartStreamsEntity;

import java.io.Serializable;

/**
 * One live station: name, description, logo and its stream URLs.
 */
public class IheartTrackHitInfo implements Serializable {
    private int id;
    private String name;
    private String description;
    private String logo;
    /**
     * A nested object, not a single string; it is null when the reply has no streams, so check it
     * before reading a URL.
     */
    private IheartStreamsEntity streams;
    public int getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getDescription() {
        return description;
    }
    public String getLogo() {
        return logo;
    }
    public IheartStreamsEntity getStreams() {
        return streams;
    }
}
