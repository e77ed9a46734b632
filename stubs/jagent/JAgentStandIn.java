package jagent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the exchange agent (jAgent) and the exchange centre behind it, which the digital
 * document exchange reaches over JMS (tm.properties: BrokerURL, docx.command_queue,
 * docx.result_queue). It takes each command that DigitalRecordMessenger sends and answers it on
 * the result queue with the same platformId, centerCode and cardSN properties, as the agent does:
 * the sign-in of a card and its confirmation (a session that lasts an hour), the documents waiting
 * for the card's organisation unit (those given to waitingDocument), the session status and the logout. Any other command is
 * answered with an error naming it. Hashes, tokens and signatures are plain texts: nothing is
 * signed or encrypted.
 */
public class JAgentStandIn implements AutoCloseable {
	private final Connection connection;
	private final Session session;
	private final MessageProducer results;
	private final Map<String, List<JSONObject>> waiting = new ConcurrentHashMap<>();
	private final Map<String, String> cardOrgUnits = new ConcurrentHashMap<>();
	private final List<String> commands = new CopyOnWriteArrayList<>();
	private int sessions;

	public JAgentStandIn(String brokerURL, String commandQueue, String resultQueue) throws JMSException {
		connection = new ActiveMQConnectionFactory(brokerURL).createConnection();
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		results = session.createProducer(session.createQueue(resultQueue));
		session.createConsumer(session.createQueue(commandQueue)).setMessageListener(this::answer);
		connection.start();
	}

	/** A document that the centre holds for the receiver organisation unit. */
	public void waitingDocument(String receiverOrgUnitId, String documentId, String senderOrgUnitId, String senderName) {
		JSONObject doc = new JSONObject();
		doc.put("documentId", documentId);
		doc.put("senderOrgUnitId", senderOrgUnitId);
		doc.put("senderName", senderName);
		doc.put("applicationId", "");
		doc.put("receiverOrgUnitId", receiverOrgUnitId);
		doc.put("processResult", "0000");
		waiting.computeIfAbsent(receiverOrgUnitId, k -> new CopyOnWriteArrayList<>()).add(doc);
	}

	/** The names of the commands taken so far, in order. */
	public List<String> commands() {
		return new ArrayList<>(commands);
	}

	private synchronized void answer(Message message) {
		try {
			JSONObject command = new JSONObject(((TextMessage) message).getText());
			String name = command.getString("name");
			commands.add(name);
			JSONObject reply = new JSONObject();
			reply.put("name", name);
			JSONObject result = new JSONObject();
			switch (name) {
			case "InitExchange#SignIn" -> {
				JSONObject card = command.getJSONObject("parameters");
				cardOrgUnits.put(card.getString("cardNum"), card.getString("orgUnitId"));
				result.put("skeyHash", "00112233445566778899aabbccddeeff");
			}
			case "InitExchange#Confirm" -> {
				result.put("tokenHash", "ffeeddccbbaa99887766554433221100");
				result.put("sessionId", "session-" + (++sessions));
				result.put("encryptedToken", "token");
				result.put("expireTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date(System.currentTimeMillis() + 3600_000L)));
			}
			case "ReceiveDocument#Request" -> result.put("receivedDocs",
					new JSONArray(waiting.getOrDefault(cardOrgUnits.getOrDefault(message.getStringProperty("cardSN"), ""), List.of())));
			case "System#SessionsStatus" -> result.put("sessionsStatus",
					new JSONArray().put(new JSONObject().put("serverName", "stand-in").put("sessionStatus", "connected")));
			case "System#Logout" -> result.put("logout", "Y");
			default -> reply.put("error", new JSONArray().put(new JSONObject().put("errorMessage", name + " is not served here")));
			}
			reply.put("result", result);
			TextMessage answer = session.createTextMessage(reply.toString());
			for (String property : List.of("platformId", "centerCode", "cardSN")) {
				answer.setStringProperty(property, message.getStringProperty(property));
			}
			results.send(answer);
		} catch (JMSException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void close() throws JMSException {
		connection.close();
	}
}
