/*
 * Connects a browser-side signing client to a server-side DigitalRecordObserver over one WebSocket
 * endpoint whose messages are JSON objects with a "state" string and a "msg" object. A
 * connect_request carries a card serial number: the endpoint waits up to 30 seconds for an
 * observer registered under that serial and binds this session to it. Later response states are
 * sent to the observer found by session. For each one, the observer either gets an error event,
 * when the frontend sent ret_code, or has the returned signature or plaintext stored and is then
 * signalled through update with an event name.
 */
package com.fenmetia.tm.websocket;

import com.fenmetia.framework.common.ExceptionPrinter;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordMessenger;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordObserver;

import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ServerEndpoint("/websocket/digitalRecord")
public class DigitalRecordWebSocket {

	private final static Logger _cat = LoggerFactory.getLogger(DigitalRecordWebSocket.class);
	
	public final static String CONNECT_REQUEST = "connect_request";
	public final static String CONNECT_RESPONSE = "connect_response";

	@OnOpen
	public void onOpen(Session session) {
		_cat.info("new connection: {}", session.getId());
	}

	@OnClose
	public void onClose(Session session){
		_cat.info("close connection: {}", session.getId());
		
		DigitalRecordMessenger.removeObserverWebSocketConnection(session);
	}

	@OnMessage
	public void onMessage(Session session, String message){
		_cat.info("WebSocket message received: {}", message);
		_cat.info("session: {}", session.getId());

		// Parsing and the "state" lookup sit outside the try, so malformed text or a missing state
		// throws out of onMessage to the container, which under the WebSocket API passes it to
		// onError.
		JSONObject jsonObject = new JSONObject(message);
		String state = jsonObject.getString("state");
		
		try{
			switch (state) {
			case CONNECT_REQUEST:
				JSONObject msg = jsonObject.getJSONObject("msg");
				String cardSerialNumber = msg.getString("cardSerialNumber");
				// Binding must come first: notifyObserver looks the observer up by this session,
				// which only matches once connectObserver has stored it on the observer.
				connectObserver(cardSerialNumber, session);
				
				notifyObserver(session, state, jsonObject);
				break;
			case "skey_signature_response":
			case "decrypt_token_response":
			case "token_signature_response":
			case "file_signature_response":
			case "decrypt_psw_response":
			case "confirm_signature_response":
			case "reject_signature_response":
				notifyObserver(session, state, jsonObject);
				break;
			default:
				_cat.info("WebSocket received unknown message state: {}", state);
				break;
			}
		}catch(Exception e){
			_cat.info("WebSocket caught Exception! {}", ExceptionPrinter.print(e));
		}
	}

	@OnError
	public void onError(Throwable e){
		_cat.error("Websocket error", e);
	}

	private void connectObserver(String cardSerialNumber, Session session){
		DigitalRecordObserver observer = null;
		
		//如果DigitalRecordObserver尚未建立，等候一段時間
		long startTime = System.currentTimeMillis();
		// Polls once a second for up to 30000 ms while blocking the thread that handles this
		// message; an observer registered 2.5 s after the request is found on the fourth lookup,
		// at about 3 s.
		while(System.currentTimeMillis() - startTime < 30000){
			observer = DigitalRecordMessenger.getDigitalRecordObserver(cardSerialNumber);
			if(observer != null)
				break;
			_cat.info("Waiting observer instance... ");
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				_cat.error("Websocket connect observer failed", e);
				return;
			}
		}
		
		if(observer != null){
			_cat.info("Websocket connect observer...");			
			// An observer holds one session, so an older connection is closed and replaced by this
			// one; a failed close is logged and the replacement still happens.
			if(observer.getWebSocketSession() != null){
				_cat.info("found existing websocket connection, trying to close it");
				try {
					observer.getWebSocketSession().close();
				} catch (Exception e) {
					_cat.error("fail to close websocket connection", e);
				}
			}
			observer.setWebSocketSession(session);
		}
		else
			_cat.warn("No observer found");
	}
	
	/**
	 * 通知 DigitalRecordObserver 由前端通知的結果
	 * @param state : 通知的事件
	 * @param obj : 通知事件的結果
	 */
	private void notifyObserver(Session session, String state, JSONObject obj){
		// The lookup is by session, not card serial, so responses from a session that never
		// completed connect_request are logged and dropped.
		DigitalRecordObserver observer = DigitalRecordMessenger.getDigitalRecordObserverByWebSocketSession(session);
		if(observer == null){
			_cat.warn("no listener found for {}", session);
			return;
		}

		// A missing "msg" throws before the inner try; onMessage's catch logs it.
		JSONObject msg = obj.getJSONObject("msg");
		try{
			try{
				// A present ret_code marks a frontend error: the observer gets hicos_err_received
				// and nothing is stored. When it is absent, getString throws JSONException, so the
				// catch below is the normal success path.
				String retCode = msg.getString("ret_code");
				_cat.info("ret_code: {}", retCode);
				observer.update("hicos_err_received", "");
			}catch(JSONException e){
				_cat.debug("no error occurred at frontend");
				switch (state) {
				case CONNECT_REQUEST:
					observer.update(CONNECT_RESPONSE, "");
					break;
				case "skey_signature_response":
					observer.setSkeySignature(msg.getString("signature"));
					observer.update("skey_signature_received", "");
					break;
				case "decrypt_token_response":
					observer.setDecryptedToken(msg.getString("plain"));
					observer.update("decrypt_token_received", "");
					// Two events fire in this order: the receipt of the decrypted token, then a
					// token_signature_request.
					observer.update("token_signature_request", "");
					break;
				case "token_signature_response":
					observer.setTokenSignature(msg.getString("signature"));
					observer.update("token_signature_received", "");
					break;
				case "file_signature_response":
					observer.setFileSignature(msg.getString("signature"));
					observer.update("file_signature_received", "");
					break;
				case "decrypt_psw_response":
					// documentId comes from the top-level object, not from msg; the decrypted
					// password is stored against that id.
					String documentId = obj.getString("documentId");
					observer.updateDocumentIdToPsw(documentId, msg.getString("plain"));
					observer.update("decrypt_psw_received", "");
					break;
				case "confirm_signature_response":
					observer.setConfirmSignature(msg.getString("signature"));
					observer.update("confirm_signature_received", "");
					break;
				case "reject_signature_response":
					observer.setRejectSignature(msg.getString("signature"));
					observer.update("reject_signature_received", "");
					break;
				default:
					_cat.info("Observer received unKnown state to update.");
					break;
				}
			}
		}catch(Exception e){
			_cat.error("fail to update observer", e);
		}
	}
}
