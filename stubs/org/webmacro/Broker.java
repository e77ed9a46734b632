// Stand-in for the WebMacro template engine (org.webmacro.Broker), written from its callers; templates are rendered by Apache Velocity.
package org.webmacro;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.webmacro.engine.DefaultEvaluationExceptionHandler;

/**
 * Loads the settings of WebMacro.properties (on the class path; a system property overrides the
 * setting of the same name) and the templates under its TemplatePath. Templates are UTF-8 files
 * in Velocity's syntax; a template may name a file outside TemplatePath with "../".
 * ExceptionHandler names the DefaultEvaluationExceptionHandler class that expands null values.
 */
public class Broker {
	private static Broker shared;

	private final Properties config = new Properties();
	private final File templateDir;
	final VelocityEngine engine = new VelocityEngine();
	final DefaultEvaluationExceptionHandler exceptionHandler;

	Broker() throws InitException {
		try (InputStream in = Broker.class.getClassLoader().getResourceAsStream("WebMacro.properties")) {
			if (in != null) {
				config.load(in);
			}
		} catch (IOException e) {
			throw new InitException("cannot read WebMacro.properties", e);
		}
		String path = setting("TemplatePath");
		if (path == null) {
			throw new InitException("TemplatePath is not set in WebMacro.properties");
		}
		templateDir = new File(path);
		engine.setProperty(RuntimeConstants.RESOURCE_LOADERS, "file");
		engine.setProperty(RuntimeConstants.FILE_RESOURCE_LOADER_PATH, templateDir.getAbsolutePath());
		engine.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
		try {
			engine.init();
			String handler = setting("ExceptionHandler");
			exceptionHandler = handler == null ? new DefaultEvaluationExceptionHandler(this)
					: (DefaultEvaluationExceptionHandler) Class.forName(handler).getConstructor(Broker.class).newInstance(this);
		} catch (Exception e) {
			throw new InitException("cannot start the template engine", e);
		}
	}

	/** The broker shared by the servlets and the code that renders web pages. */
	public static synchronized Broker getBroker() throws InitException {
		if (shared == null) {
			shared = new Broker();
		}
		return shared;
	}

	private String setting(String key) {
		return System.getProperty(key, config.getProperty(key));
	}

	public Object getConfig(String key) throws NotFoundException {
		String value = setting(key);
		if (value == null) {
			throw new NotFoundException("no setting " + key);
		}
		return value;
	}

	/** Loads a resource by type; the only type is "template", named by its path under TemplatePath. */
	public Object get(String type, String name) throws ResourceException {
		if (!"template".equals(type)) {
			throw new NotFoundException("no resources of type " + type);
		}
		File file = new File(templateDir, name);
		if (!file.isFile() && name.startsWith(templateDir.getPath() + File.separator) && new File(name).isFile()) {
			// a name built from NotifierIF.getTemplatePath() (the report templates) already holds the template folder
			file = new File(name);
		}
		if (!file.isFile()) {
			throw new NotFoundException("template " + name + " not found under " + templateDir);
		}
		try {
			return new Template(this, name, Files.readString(file.toPath(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new ResourceException("cannot read template " + name, e);
		}
	}
}
