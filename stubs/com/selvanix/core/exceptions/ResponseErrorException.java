// Stand-in for the music SDK's ResponseErrorException (outside code that can't be had): the server
// answered a request with an error status.
package com.selvanix.core.exceptions;

public class ResponseErrorException extends Exception {
    public ResponseErrorException(String message) {
        super(message);
    }
}
