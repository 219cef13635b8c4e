package com.quavidex.wifiaudio.base;

import com.google.gson.JsonElement;

/**
 * The envelope of every Xiami api answer: state 0 is success, data holds the method's own result
 * and is parsed again into that method's Info class.
 */
public class XiamiApiResponse {
    private int state;
    private String message;
    /**
     * Kept as a raw tree so one envelope class fits every method's result.
     */
    private JsonElement data;

    public int getState() {
        return state;
    }

    public JsonElement getData() {
        return data;
    }
}
