// Stand-in for the music SDK's AuthCallback (outside code that can't be had): told when the server
// refuses a request because the authorisation has expired.
package com.selvanix.core.api;

public interface AuthCallback {
    void onAuthExpired(String message);
}
