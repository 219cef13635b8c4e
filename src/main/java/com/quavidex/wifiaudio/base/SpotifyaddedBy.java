package com.quavidex.wifiaudio.base;

import java.io.Serializable;

/**
 * The user who added a track to a playlist; nothing of it is read.
 */
public class SpotifyaddedBy implements Serializable {
}
