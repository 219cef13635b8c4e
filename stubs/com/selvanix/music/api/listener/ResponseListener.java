// Stand-in for the music SDK's ResponseListener (outside code that can't be had): gets 0 and the
// answer on success, 1 and the answer otherwise.
package com.selvanix.music.api.listener;

import com.selvanix.core.api.ApiResponse;

public interface ResponseListener {
    void onResponse(int code, ApiResponse response);
}
