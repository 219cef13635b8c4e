/*
 * Holds a category payload and an error entity. Unlike most wrappers here, neither field is
 * created up front, so both read as null until their setters run.
 */
package com.quavidex.wifiaudio.base;

import com.quavidex.wifiaudio.entity.SpotifyErrorEntiy;

public class SpotifyCategoryResult {

    private SpotifyCategoryInfo categories;
    private SpotifyErrorEntiy error;
    public SpotifyCategoryInfo getCategories() {
        return categories;
    }
    public void setCategories(SpotifyCategoryInfo categories) {
        this.categories = categories;
    }
    public SpotifyErrorEntiy getError() {
        return error;
    }
    public void setError(SpotifyErrorEntiy error) {
        this.error = error;
    }
}
