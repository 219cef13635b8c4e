/*
 * Stand-in for CyberLink for Java's org.cybergarage.upnp.event.EventListener (not served on Maven
 * Central): told of each state variable in a GENA NOTIFY that reaches the ControlPoint.
 */
package org.cybergarage.upnp.event;

public interface EventListener {
    void eventNotifyReceived(String uuid, long seq, String varName, String value);
}
