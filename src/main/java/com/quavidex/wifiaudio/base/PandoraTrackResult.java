/*
 * Holds a track list that starts empty, so it can be iterated before setItems runs. getItems
 * returns the live list itself.
 */
package com.quavidex.wifiaudio.base;

import java.util.ArrayList;
import java.util.List;

public class PandoraTrackResult {

    private List<PandoraTrack> items = new ArrayList<PandoraTrack>();

    public List<PandoraTrack> getItems() {
        return items;
    }

    public void setItems(List<PandoraTrack> items) {
        this.items = items;
    }

}
