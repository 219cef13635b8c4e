package com.quavidex.wifiaudio.base;

import java.io.Serializable;

/**
 * One city of a country; its name is the city of the station request.
 */
public class IheartCountryHitInfo implements Serializable {
    /**
     * Serializable, so a city can be passed in an Intent or Bundle.
     */
    private String name;
    public String getName() {
        return name;
    }
}
