// Stand-in for Login with Amazon (sign-in service, not rebuilt): the error a call fails with.
package com.amazon.identity.auth.device;

public class AuthError extends Exception {
    public AuthError(String message) {
        super(message);
    }
}
