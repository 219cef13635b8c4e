package com.quavidex.wifiaudio.base;

import java.io.Serializable;

/**
 * The "content" object of a sync info reply. No caller reads any of its fields.
 */
public class DeviceSyncContentInfo implements Serializable {
}
