// Stand-in for the asynchronous service queue of the outside business-logic integration (see
// BizLogicIntegrator); no such host runs here. Its address is the setting BizLogicIntegratorURL:
// when it is empty, what is queued is logged and dropped.
package com.fenmetia.tm.server;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;

/** Posts each queued event, in order, on one background thread, as form fields to the host. */
@Service(AppConstants.SERVICE_ASYN_SERVICES)
public class AsynServiceQueue {
	private static final Logger LOG = LoggerFactory.getLogger(AsynServiceQueue.class);

	@Autowired
	private Application _app;

	private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "AsynServiceQueue");
		t.setDaemon(true);
		return t;
	});

	public void addBizLogicEvent(BizLogicEvent event) {
		post("event", event.toFields());
	}

	/** The notice that a task was created, with the link base of its project. */
	public void taskCreated(User user, String baseUrl, TaskBase task) {
		Map<String, String> f = new LinkedHashMap<>();
		f.put("userId", user.getUserID());
		f.put("baseUrl", baseUrl);
		f.put("taskObjKey", "" + task.getTaskObjKey());
		f.put("taskDesc", task.getTaskDesc());
		post("taskCreated", f);
	}

	private void post(String kind, Map<String, String> fields) {
		String url = _app.getProperty("BizLogicIntegratorURL").trim();
		if (url.isEmpty()) {
			LOG.debug("no BizLogicIntegratorURL; {} dropped: {}", kind, fields);
			return;
		}
		String body = "kind=" + kind + "&" + fields.entrySet().stream()
				.map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
				.collect(Collectors.joining("&"));
		worker.execute(() -> {
			try {
				HttpResponse<Void> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url))
						.header("Content-Type", "application/x-www-form-urlencoded")
						.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.discarding());
				if (r.statusCode() >= 300)
					LOG.warn("{} posted to {}: status {}", kind, url, r.statusCode());
			} catch (Exception e) {
				LOG.warn("{} not posted to {}", kind, url, e);
			}
		});
	}
}
