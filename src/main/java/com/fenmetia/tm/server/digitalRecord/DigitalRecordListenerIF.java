/*
 * Declares a registry of DigitalRecordObserver instances that can be added, removed, listed, and
 * looked up by center key or WebSocket session.
 */
package com.fenmetia.tm.server.digitalRecord;

import java.util.List;

import javax.websocket.Session;

public interface DigitalRecordListenerIF {
    void registerObserver(DigitalRecordObserver o);

    boolean removeObserver(DigitalRecordObserver o);

    DigitalRecordObserver getObserver(String centerKey);

    List<DigitalRecordObserver> getAllObserver();

    DigitalRecordObserver getObserverByWebSocketSession(Session session);
}
