// Stand-in for the music SDK's ApiResponse (outside code that can't be had): a server answer's
// status ("ok" on success) and its data.
package com.selvanix.core.api;

import com.google.gson.JsonElement;

public class ApiResponse {
    private String status;
    private JsonElement data;

    public String getStatus() {
        return status;
    }

    public JsonElement getData() {
        return data;
    }
}
