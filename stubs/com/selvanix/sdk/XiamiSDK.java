// Stand-in for the Xiami SDK (outside code that can't be had): sends an api method with its
// parameters through ApiClient and returns the answer's JSON text.
package com.selvanix.sdk;

import android.content.Context;

import com.selvanix.core.api.ApiClient;
import com.selvanix.core.exceptions.AuthExpiredException;
import com.selvanix.core.exceptions.ResponseErrorException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class XiamiSDK {
    private final ApiClient apiClient;

    public XiamiSDK(Context context, String appKey) {
        apiClient = new ApiClient("api", context, appKey, null);
    }

    public String xiamiSDKRequest(String method, HashMap<String, Object> params)
            throws NoSuchAlgorithmException, IOException, AuthExpiredException, ResponseErrorException {
        return apiClient.getResponseJsonString(method, params);
    }
}
