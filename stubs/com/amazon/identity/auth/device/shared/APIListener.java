// Stand-in for Login with Amazon (sign-in service, not rebuilt): result of a call.
package com.amazon.identity.auth.device.shared;

import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;

public interface APIListener {
    void onSuccess(Bundle response);

    void onError(AuthError error);
}
