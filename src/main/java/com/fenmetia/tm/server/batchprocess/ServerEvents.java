package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.ServerException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the events of a project to the registered listeners, one after another in the order
 * they were added. A listener that fails stops the posting, and its exception is given to the
 * poster as a ServerException.
 */
public final class ServerEvents {

    /**
     * Receives every event posted, with the key of the project it belongs to.
     */
    public interface Listener {
        void onEvent(int projObjKey, Object event) throws Exception;
    }

    private static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();

    private ServerEvents() {
    }

    public static void addListener(Listener listener) {
        LISTENERS.add(listener);
    }

    public static void postEvent(int projObjKey, Object event) throws ServerException {
        for (Listener listener : LISTENERS) {
            try {
                listener.onEvent(projObjKey, event);
            } catch (Exception e) {
                throw new ServerException("Failed to post " + event.getClass().getSimpleName()
                        + " of project " + projObjKey, e);
            }
        }
    }
}
