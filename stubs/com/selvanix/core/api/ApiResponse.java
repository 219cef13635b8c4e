// Stand-in for the music SDK's ApiResponse (outside code that can't be had): a server answer's
// status ("ok" on success).
package com.selvanix.core.api;

public class ApiResponse {
    private String status;

    public String getStatus() {
        return status;
    }
}
