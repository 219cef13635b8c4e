// Stand-in for the music SDK's AuthExpiredException (outside code that can't be had): the server
// answered that the app's authorisation has expired.
package com.selvanix.core.exceptions;

public class AuthExpiredException extends Exception {
    public AuthExpiredException(String message) {
        super(message);
    }
}
