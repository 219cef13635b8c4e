/*
 * Wraps a status string and a track result. The result is created empty up front, so its item list
 * can be reached before any data is set.
 */
package com.quavidex.wifiaudio.base;

public class PandoraTrackInfo {

    private String stat;

    private PandoraTrackResult result = new PandoraTrackResult();

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    public PandoraTrackResult getResult() {
        return result;
    }

    public void setResult(PandoraTrackResult result) {
        this.result = result;
    }


}
