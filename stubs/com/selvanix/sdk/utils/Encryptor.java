// Stand-in for the Xiami SDK's Encryptor (outside code that can't be had): the stand-in api
// (stubs/standin/XiamiStandIn) sends a song's play address as Base64 text; this turns it back.
package com.selvanix.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Encryptor {
    public static String decryptUrl(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        return new String(Base64.getDecoder().decode(encrypted), StandardCharsets.UTF_8);
    }
}
