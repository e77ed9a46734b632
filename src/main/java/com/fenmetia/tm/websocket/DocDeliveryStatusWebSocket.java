/*
 * Keeps the open sessions of the delivery-status endpoint grouped by company and pushes JSON text
 * to every open session of one company. The map and each set are synchronized wrappers. broadcast
 * copies a company's set under its lock, then sends outside the lock, so opens and closes during a
 * send don't disturb the loop. Two static checks decide visibility from a project key.
 */
package com.fenmetia.tm.websocket;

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

@ServerEndpoint("/websocket/doc_delivery_status/{companyId}")
public class DocDeliveryStatusWebSocket {

	private final static Logger logger = LoggerFactory.getLogger(DocDeliveryStatusWebSocket.class);

	/**
	 * Keyed by the companyId path segment as received; sets are created on demand on open, close
	 * or broadcast, and emptied sets stay in the map.
	 */
	private static final Map<String, Set<Session>> sessions = Collections.synchronizedMap(new HashMap());

	@OnOpen
	public void onOpen(@PathParam("companyId") String companyId, Session session) {
		Set<Session> s = sessions.computeIfAbsent(companyId, k -> Collections.synchronizedSet(new HashSet<Session>()));
		s.add(session);
		logger.info("id{} connected to {}", session.getId(), companyId);
	}

	@OnClose
	public void onClose(@PathParam("companyId") String companyId, Session session) {
		Set<Session> s = sessions.computeIfAbsent(companyId, k -> Collections.synchronizedSet(new HashSet<Session>()));
		s.remove(session);
		logger.info("id{} disconnected from {}", session.getId(), companyId);
	}

	public static void broadcast(String companyId, String message) {
		Set<Session> s = sessions.computeIfAbsent(companyId, k -> Collections.synchronizedSet(new HashSet<Session>()));
		Set<Session> snapshot;
		synchronized (s) {
			// The copy is taken while holding s itself, the monitor a synchronizedSet uses, which
			// its contract requires for iteration.
			snapshot = new HashSet<Session>(s);
		}
		for (Session session : snapshot) {
			// Closed sessions are skipped but stay in the set; a failed send is logged and the
			// loop goes on to the rest.
			if (session.isOpen()) {
				try {
					session.getBasicRemote().sendText(message);
				} catch (IOException e) {
					logger.error("fail to send message to websocket", e);
				}
			}
		}
	}

	public static boolean showNonProjOutbound(int projObjKey, boolean hasDocExchangeModule, String delivery, String state,
			int projCompanyId) {
		//專案key為0時一律回傳true
		String E_DOC = "5";
		String EDITING = "5";
		// projObjKey 0 gives true. Key 12, module present, delivery "5", state "3", projCompanyId
		// 0 gives true; with state "5" it gives false; a negative key gives false.
		return projObjKey == 0 || ((projObjKey > 0) && hasDocExchangeModule && E_DOC.equals(delivery) && !EDITING.equals(state) && (projCompanyId == 0));
	}

	public static boolean showNonProjInbound(int projObjKey) {
		//專案key為0時一律回傳true
		return projObjKey == 0;
	}

	public static void broadcastStateUpdate(String companyId, String deliveryType, Map<String, Long> stateUpdate) {
		try {
			JSONObject message = new JSONObject();
			message.put("deliveryType", deliveryType);
			// Each entry becomes a top-level field beside deliveryType, so {"2": 3} sends
			// {"deliveryType": ..., "2": 3}; any failure is logged, not thrown.
			for (String state : stateUpdate.keySet()) {
				message.put(state, stateUpdate.get(state));
			}
			broadcast(companyId, message.toString());
		} catch (Exception e) {
			logger.error("fail to broadcast state update", e);
		}
	}
}
