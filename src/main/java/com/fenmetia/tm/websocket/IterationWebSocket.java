/*
 * Pushes work-item changes to every open session watching one iteration. Sessions are grouped by
 * the iterationObjKey path segment on open and removed on close. broadcastWorkItem builds one
 * message holding the action, the user key and the work item, then sends it to each open session
 * from a copy of the group taken under its lock.
 */
package com.fenmetia.tm.websocket;

import com.fenmetia.tm.data.WorkItem;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.websocket.OnClose;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.PathParam;
import javax.websocket.server.ServerEndpoint;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ServerEndpoint("/websocket/iteration/{iterationObjKey}")
public class IterationWebSocket {

    private final static Logger logger = LoggerFactory.getLogger(IterationWebSocket.class);

    /**
     * Keys are the path segment as received, so "7" and "07" form separate groups.
     */
    private static final Map<String, Set<Session>> sessions = Collections.synchronizedMap(new HashMap());

    @OnOpen
    public void onOpen(@PathParam("iterationObjKey") String iterationObjKey, Session session) {
        Set<Session> s = sessions.computeIfAbsent(iterationObjKey, k -> Collections.synchronizedSet(new HashSet<Session>()));
        s.add(session);
        logger.info("id{} connected to {} iteration websocket", session.getId(), iterationObjKey);
    }

    @OnClose
    public void onClose(@PathParam("iterationObjKey") String iterationObjKey, Session session) {
        Set<Session> s = sessions.computeIfAbsent(iterationObjKey, k -> Collections.synchronizedSet(new HashSet<Session>()));
        s.remove(session);
        logger.info("id{} disconnected from {} iteration websocket", session.getId(), iterationObjKey);
    }


    public static void broadcastWorkItem(String iterationObjKey, int userKey, WorkItem workItem, String actionMessage) {
        Set<Session> s = sessions.computeIfAbsent(iterationObjKey, k -> Collections.synchronizedSet(new HashSet<Session>()));
        logger.info("broadcast WorkItem {} to {} sessions", workItem.getId(), s.size());

        ObjectMapper objectMapper = new ObjectMapper();

        JSONObject message = new JSONObject();
        try {
            message.put("action", actionMessage);
            message.put("userKey", userKey);
            // Jackson's JSON text is parsed back into a JSONObject so workItem nests as an object
            // rather than an escaped string; a failure here returns before any send.
            message.put("workItem", new JSONObject(objectMapper.writeValueAsString(workItem)));
        } catch (Exception e) {
            logger.error("fail to build work item message for websocket", e);
            return;
        }
        Set<Session> snapshot;
        // Copying under the set's own monitor is what its synchronized wrapper needs for
        // iteration; sends then run outside the lock.
        synchronized (s) {
            snapshot = new HashSet<Session>(s);
        }
        for (Session session : snapshot) {
            // Closed sessions are skipped and stay in the set; an IOException on one session is
            // logged and the rest still receive the message.
            if (session.isOpen()) {
                try {
                    session.getBasicRemote().sendText(message.toString());
                } catch (IOException e) {
                    logger.error("fail to send message to websocket", e);
                }
            }
        }

    }
}
