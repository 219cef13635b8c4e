package com.quavidex.blelib.ble.bleapi;

/**
 * The communication channels a device's GATT service gives, one per device address.
 */
public interface Communciation<T> {

    /** Drops every channel. */
    void commucateInitAall();

    /** Drops the channel of one device. */
    void commucateInit(String macAddr);

    /** Sets up the channel of a device whose services are discovered; true when it is usable. */
    boolean getCommunication(String macAddr);

    /** True while the device is connected and its channel is set up. */
    boolean isCommunicte(String macAddr);

    /**
     * The channel of the device as set up by getCommunication.
     */
    T getCommunicationChannel(String macAddr);
}
