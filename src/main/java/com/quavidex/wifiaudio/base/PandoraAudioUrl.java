/*
 * Groups three track-quality entries, high, medium and low, under one object. Each starts as its
 * own empty entity, so the getters return non-null until a setter replaces it.
 */
package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.PandoraTrackQualityEntiy;

public class PandoraAudioUrl {

    /**
     * Each tier gets a separate instance, so changing the entity returned for one tier leaves the
     * other two untouched.
     */
    private PandoraTrackQualityEntiy highQuality = new PandoraTrackQualityEntiy();
    private PandoraTrackQualityEntiy mediumQuality = new PandoraTrackQualityEntiy();
    private PandoraTrackQualityEntiy lowQuality = new PandoraTrackQualityEntiy();

    public PandoraTrackQualityEntiy getHighQuality() {
        return highQuality;
    }
    public void setHighQuality(PandoraTrackQualityEntiy highQuality) {
        this.highQuality = highQuality;
    }
    public PandoraTrackQualityEntiy getMediumQuality() {
        return mediumQuality;
    }
    public void setMediumQuality(PandoraTrackQualityEntiy mediumQuality) {
        this.mediumQuality = mediumQuality;
    }
    public PandoraTrackQualityEntiy getLowQuality() {
        return lowQuality;
    }
    public void setLowQuality(PandoraTrackQualityEntiy lowQuality) {
        this.lowQuality = lowQuality;
    }


}
