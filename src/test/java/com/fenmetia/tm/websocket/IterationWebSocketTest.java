/*
 * Checks that a client listening on an iteration's websocket is pushed a message when a work item
 * is created under that iteration. The test builds a company, project and iteration through the
 * service beans, logs the admin in to get an HTTP client, and opens the socket on the iteration
 * key. It then keeps creating work items and polling the queue until a message arrives, and checks
 * that the message's JSON carries the creating user's key and the item's summary.
 */
package com.fenmetia.tm.websocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.TestWebSockets;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Iteration;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkItem;
import com.fenmetia.tm.server.IterationIF;
import com.fenmetia.tm.server.UserIF;

import java.net.http.HttpClient;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** A board open on an iteration's websocket hears of a work item created in it. */
class IterationWebSocketTest {

	@Test
	void boardHearsOfANewWorkItemOfItsIteration() throws Exception {
		Company company = TestWeb.newCompany("wsit");
		User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
		int projKey = TestWeb.newProject(company, "Board");
		IterationIF iterationIF = TestContext.bean(IterationIF.class);
		Iteration iteration = new Iteration();
		iteration.setCompanyKey(company.getCompanyKey());
		iteration.setProjObjKey(projKey);
		iteration.setIterationName("Sprint 1");
		iteration.setCreatedBy(admin.getUserKey());
		// The iteration's object key is both the last segment of the socket path and the parent
		// key of each work item, which links the subscription to the pushes.
		int iterationKey = iterationIF.createIteration(company.getCompanyKey(), admin.getUserKey(), iteration).getIterationObjKey();

		HttpClient client = TestWebSockets.login("wsit", company.getCompanyId(), "admin", "12345");
		// open takes the client returned by login, so the handshake goes out under the admin's
		// login.
		BlockingQueue<String> received = TestWebSockets.open(client, "/websocket/iteration/" + iterationKey);
		String message = null;
		// the endpoint's @OnOpen may run just after the handshake answer: create until it hears one
		for (int i = 0; i < 50 && message == null; i++) {
			// A fresh item is made on each try, and each creation is a separate push; 50 tries of
			// 200 ms each give the socket about ten seconds to start listening.
			WorkItem item = new WorkItem();
			item.setCompanyKey(company.getCompanyKey());
			item.setProjObjKey(projKey);
			item.setParentObjKey(iterationKey);
			item.setSummary("Wire the lights");
			item.setOwnerObjKey(admin.getUserKey());
			iterationIF.createWorkItem(company.getCompanyKey(), admin.getUserKey(), 25, item);
			message = received.poll(200, TimeUnit.MILLISECONDS);
		}
		assertNotNull(message);
		// Only the first message is read; pushes caused by extra items stay unread in the queue.
		JSONObject json = new JSONObject(message);
		assertEquals(admin.getUserKey(), json.getInt("userKey"));
		assertEquals("Wire the lights", json.getJSONObject("workItem").getString("summary"));
	}
}
