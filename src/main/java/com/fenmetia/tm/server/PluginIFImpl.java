/*
 * Registers each command of a plugin with the request dispatcher under the key companyID_cmd. The
 * handler behind each key, on every request, loads the plugin jar in a new URLClassLoader whose
 * parent is the thread context loader. It then creates the main class, injects API services,
 * resource bundle and company key if it is a CustomReport, and reflectively calls the mapped
 * method with the WebContext. Unregistration removes the same keys, and removePluginFile retries
 * deleting the folder.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuPluginResourceBundle;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.PluginUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.ApiServiceLocator;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Plugin;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.webmacro.servlet.WebContext;

import tw.com.mt.tm.api.CustomReport;

@Service
public class PluginIFImpl implements PluginIF {

	private static final Logger LOGGER = LoggerFactory.getLogger(PluginIFImpl.class);

	@Autowired
	private Application app;
	@Autowired
	private FileUtil fileUtil;
	@Autowired
	private VirtualSession session;

	@Override
	public void start() {
		// nothing
	}

	@Override
	public void stop() {
		// nothing
	}

	@Override
	public void registerRequestDispatcher(RequestDispatchManager rm, String pluginFolder, Plugin plugin) {
		String jarFile = plugin.getJarFile();
		String mainClass = plugin.getMainClass();
		Map<String, String> requests = plugin.getRequests();

		// Each entry maps a command to a method name. A failure is logged and the loop goes on, so
		// some commands may register while others don't.
		for (String cmd : requests.keySet()) {
			String method = requests.get(cmd);

			try {
				PluginProcessRequest pr = new PluginProcessRequest(pluginFolder, jarFile, mainClass, method);
				LOGGER.info("register plugin: " + plugin.getMenuCmd());
				// The company ID prefix lets different companies register the same command name
				// without clashing.
				rm.registerProcessRequest((plugin.getCompanyID() + "_" + cmd), pr);

			} catch (Exception e) {
				LOGGER.warn("register failed! ", e);
			}
		}
	}

	@Override
	public void unRegisterRequestDispatcher(RequestDispatchManager rm, Plugin plugin) {
		Map<String, String> requests = plugin.getRequests();

		for (String cmd : requests.keySet()) {
			try {
				LOGGER.info("unregister plugin: " + plugin.getMenuCmd());
				rm.unRegisterProcessRequest((plugin.getCompanyID() + "_" + cmd));

			} catch (Exception e) {
				LOGGER.warn("unregister failed! ", e);
			}
		}
	}

	@Override
	public boolean removePluginFile(String pluginFolder) {
		File file = new File(pluginFolder);
		if (!file.exists()) {
			return false;
		}
		boolean result = false;
		int tryCount = 0;
		// tryCount++ < 10 allows at most ten delete attempts; false is returned if the folder
		// still exists after them.
		while (!result && tryCount++ < 10) {
			System.gc();
			fileUtil.deleteDirectory(file);
			if (!file.exists()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * One instance exists per registered command; prb is overwritten on every request.
	 */
	private class PluginProcessRequest implements ProcessRequest {
		private String pluginFolder;
		private String jarFile;
		private String mainClass;
		private String method;
		private CtuPluginResourceBundle prb;

		public PluginProcessRequest(String pluginFolder, String jarFile, String mainClass, String method) {
			this.pluginFolder = pluginFolder;
			this.mainClass = mainClass;
			this.jarFile = jarFile;
			this.method = method;
		}

		@Override
		public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {

			try {
				URL pluginJarUrl = new File(pluginFolder, jarFile).toURI().toURL();
				LOGGER.debug("plugin jar file path: " + pluginJarUrl);

				ClassLoader tmClassLoader = Thread.currentThread().getContextClassLoader();
				// A new loader is built on every call, so the jar is opened afresh each request,
				// and plugin classes resolve application classes through the parent.
				ClassLoader pluginClassLoader = new URLClassLoader(new URL[] { pluginJarUrl }, tmClassLoader);

				// Passing false defers static initialisation until newInstance below.
				Class<?> reportClass = Class.forName(mainClass, false, pluginClassLoader);
				Object reportObject = reportClass.newInstance();
				// The bundle goes into the context before injectProperties runs, because that
				// method reads the context's PRB entry.
				prb = PluginUtil.computePluginResourceBundle(app.getContentRootDir());
				TMWMUtil.setPluginResourceBundle(cont, prb);

				if (CustomReport.class.isAssignableFrom(reportClass)) {
					injectProperties((CustomReport) reportObject, cont);
				}

				// The plugin method must be public and take exactly one WebContext parameter.
				Method m = reportClass.getMethod(method, WebContext.class);
				m.invoke(reportObject, cont);

			} catch (MalformedURLException mue) {
				// Load and reflection failures are logged, not rethrown, so the request finishes
				// without the plugin's output.
				LOGGER.warn("Unable to load plugin due to url error", mue);

			} catch (ClassNotFoundException cnfe) {
				LOGGER.warn("Class " + mainClass + " not found! ", cnfe);

			} catch (InstantiationException ie) {
				LOGGER.warn("Unable to create instance of " + mainClass, ie);

			} catch (NoSuchMethodException nsme) {
				LOGGER.warn("Method " + method + " not found! ", nsme);

			} catch (IllegalAccessException iae) {
				LOGGER.warn("Unable to invoke method " + method, iae);

			} catch (InvocationTargetException ivte) {
				// The target exception is the one the plugin method itself threw.
				Throwable e = ivte.getTargetException();

				// a SkipTemplateException thrown by the plugin is not logged
				if (!(e instanceof SkipTemplateException)) {
					LOGGER.warn(String.format("Error occurs when invoke %s in %s instance", method, mainClass), e);
				} else {
					throw (SkipTemplateException) e;
				}
			}
		}

		/**
		 * Services come from the application's ApiServiceLocator; the company key is taken from
		 * the company in the context.
		 */
		private void injectProperties(CustomReport report, WebContext cont) {
			ApiServiceLocator locator = app.getApiServiceLocator();
			report.setProjectApiService(locator.getProjectApiService());
			report.setTopicApiService(locator.getTopicApiService());
			report.setTaskApiService(locator.getTaskApiService());
			report.setDataItemApiService(locator.getDataItemApiService());
			report.setUserApiService(locator.getUserApiService());
			report.setTimeSheetApiService(locator.getTimeSheetApiService());
			report.setDepartmentApiService(locator.getDepartmentApiService());
			report.setCustomizedReportApiService(locator.getCustomizedReportApiService());
			report.setIssueApiService(locator.getIssueApiService());
			CtuPluginResourceBundle prb = (CtuPluginResourceBundle) cont.get("PRB");
			report.setResourceBundle(prb.getResourceBundle());
			Company company = TMWMUtil.getCompany(cont);
			report.setCompanyKey(company.getCompanyKey());
		}

	}

}
