/*
 * Callback for pushing an action and its message to an observer.
 */
package com.fenmetia.tm.server.digitalRecord;

public interface DigitalRecordObserverIF {
    void update(String action, String extraMsg);
}
