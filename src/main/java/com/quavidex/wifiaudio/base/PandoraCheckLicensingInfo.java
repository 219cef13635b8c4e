/*
 * Pairs a status string with a licensing result. The result starts as an empty entity, so it can
 * be read before any setter runs, while stat stays null until set.
 */
package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.PandoraCheckLicensingEntiy;

public class PandoraCheckLicensingInfo {

    private String stat;
    private PandoraCheckLicensingEntiy result = new PandoraCheckLicensingEntiy();

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    public PandoraCheckLicensingEntiy getResult() {
        return result;
    }

    public void setResult(PandoraCheckLicensingEntiy result) {
        this.result = result;
    }
}
