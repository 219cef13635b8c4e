/*
 * Pairs a status string with a station result. The result starts as an empty instance, so
 * getResult is non-null unless setResult was given null.
 */
package com.quavidex.wifiaudio.base;

public class PandoraStationInfo {

    private String stat;
    private PandoraStationResult result = new PandoraStationResult();

    public String getStat() {
        return stat;
    }
    public void setStat(String stat) {
        this.stat = stat;
    }
    public PandoraStationResult getResult() {
        return result;
    }
    public void setResult(PandoraStationResult result) {
        this.result = result;
    }

}
