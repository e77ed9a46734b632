/*
 * Tells each company user how many digital documents wait to be received. On open, and on each
 * broadcastReceivedCount, sendCountMessage sums the pending counts from DigitalRecordIF and checks
 * whether a DigitalRecordObserver is connected for that user. It then sends JSON with
 * receivedCount, connected and a localized message. Sessions are grouped by a "companyKey_userId"
 * key. The services arrive through Spring-injected setters into static fields, so the static
 * methods can reach them.
 */
package com.fenmetia.tm.websocket;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.DigitalRecordIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordMessenger;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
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
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@ServerEndpoint("/websocket/digital_doc/received/{company_key}/{user_id}")
@Configurable(autowire = Autowire.BY_TYPE, preConstruction = true)
public class ReceivedDigitalDocDeliveryWebSocket {

	private final static Logger logger = LoggerFactory.getLogger(ReceivedDigitalDocDeliveryWebSocket.class);

	private static final Map<String, Set<Session>> sessions = Collections.synchronizedMap(new HashMap());

	/**
	 * Static, so one injection serves every instance and static caller; computeCount returns 0
	 * while it is unset.
	 */
	private static DigitalRecordIF digitalRecordIF;
	private static UserIF userIF;

	@Autowired
	public void setDigitalRecordIF(DigitalRecordIF digitalRecordIF) {
		ReceivedDigitalDocDeliveryWebSocket.digitalRecordIF = digitalRecordIF;
	}

	@Autowired
	public void setUserIF(UserIF userIF) {
		this.userIF = userIF;
	}


	public static BigDecimal computeCount(int companyKey) {
		if (digitalRecordIF == null) return new BigDecimal(0);
		Map result = digitalRecordIF.countDigitalDocDeliveriesToBeReceived(companyKey);
		// Sums every value of the result map: values 2 and 3 give 5, an empty map gives 0; each
		// value must be a BigDecimal or the cast throws.
		return (BigDecimal) result.values().stream().reduce(new BigDecimal(0), (a, b) -> ((BigDecimal) a).add((BigDecimal) b));
	}

	public static boolean isObserverConnected(int companyKey, String userId) {
		List observers = DigitalRecordMessenger.getDigitalRecordObservers(companyKey, userId);
		return observers.size() > 0;
	}

	public static String getSessionKey(int companyKey, String userId) {
		// Company 3 and user "u01" give "3_u01", so all sessions of one user in one company share
		// a set.
		return String.format("%d_%s", companyKey, userId);
	}

	@OnOpen
	public void onOpen(@PathParam("company_key") int companyKey, @PathParam("user_id") String userId, Session session) {
		Set<Session> s = sessions.computeIfAbsent(getSessionKey(companyKey, userId), k -> Collections.synchronizedSet(new HashSet<Session>()));
		s.add(session);

		// Sending at once gives the client a count without waiting for a broadcast.
		sendCountMessage(session, companyKey, userId);

		logger.info("{} connected for company: {} for received digital doc", session.getId(), companyKey);
	}

	@OnClose
	public void onClose(@PathParam("company_key") int companyKey, @PathParam("user_id") String userId,Session session) {
		Set<Session> s = sessions.computeIfAbsent(getSessionKey(companyKey, userId),k -> Collections.synchronizedSet(new HashSet<Session>()));
		s.remove(session);
		logger.info("{} disconnected from {} for received digital doc", session.getId(), companyKey);
	}

	private static void sendCountMessage(Session session, int companyKey, String userId) {
		try {
			JSONObject message = new JSONObject();
			BigDecimal count = computeCount(companyKey);
			// longValue drops any fraction, and both templates below get that same long.
			message.put("receivedCount", count.longValue());

			boolean connected = isObserverConnected(companyKey, userId);
			message.put("connected", connected);

			// Defaults to the company's Taiwan-locale bundle; a cached user replaces it with their
			// own bundle.
			CtuResourceBundle rb  = CtuResourceBundle.getCtuResourceBundle("message", Locale.TAIWAN, companyKey);
			User user = userIF.getCachedUser(companyKey, userId);
			if (user != null) rb = user.getResourceBundle();

			message.put("message",
				!connected ?
					String.format(rb.getString("wm.label.doc_delivery.document_to_receive.not_login"), count.longValue()) :
					String.format(rb.getString("wm.label.doc_delivery.document_to_receive"), count.longValue()));
			session.getBasicRemote().sendText(message.toString());
		} catch (IOException e) {
			logger.error("fail to send count message to websocket", e);
		}
	}

	public static void broadcastReceivedCount(int companyKey, String userId) {
		Set<Session> s = sessions.computeIfAbsent(getSessionKey(companyKey, userId), k -> Collections.synchronizedSet(new HashSet<Session>()));
		List<Session> toRemove = new ArrayList();
		List<Session> snapshot;
		synchronized (s) {
			snapshot = new ArrayList<Session>(s);
		}
		for (Session session : snapshot) {
			if (session.isOpen()) {
				sendCountMessage(session, companyKey, userId);
			} else {
				// Closed sessions are gathered and removed only after the loop, so removal doesn't
				// touch the copy being iterated.
				toRemove.add(session);
			}
		}

		for (Session session : toRemove) {
			s.remove(session);
		}
	}

}
