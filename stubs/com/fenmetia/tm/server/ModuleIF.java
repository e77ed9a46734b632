// Stand-in for the TM control manager, the outside module that tells open charts to reload (e.g.
// TM_ProjChartServlet after a task is created); no such host runs here. Its address is the setting
// TMControlManagerURL: when it is empty, nothing is sent.
package com.fenmetia.tm.server;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.TaskBase;

public class ModuleIF {
	private static final Logger LOG = LoggerFactory.getLogger(ModuleIF.class);

	/**
	 * Sends the location (a chart servlet command with its parameters) for the company's domain to
	 * the manager as a GET of TMControlManagerURL/domain/location; the other arguments are unused here.
	 */
	public static void sendTMControlManager(Company company, Object session, TaskBase task, String location,
			Object forward, Object listener) throws ConnectionServerException {
		String url = AppUtil.getApplicationContext().getBean(Application.class).getProperty("TMControlManagerURL").trim();
		if (url.isEmpty()) {
			LOG.debug("no TMControlManagerURL; {} for task {} not sent", location, task.getTaskObjKey());
			return;
		}
		String target = url + "/" + company.getDomainId() + "/" + location;
		try {
			HttpResponse<Void> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(target)).GET().build(),
					HttpResponse.BodyHandlers.discarding());
			if (r.statusCode() >= 300)
				throw new ConnectionServerException(target + ": status " + r.statusCode());
		} catch (ConnectionServerException e) {
			throw e;
		} catch (Exception e) {
			throw new ConnectionServerException(target + ": " + e);
		}
	}
}
