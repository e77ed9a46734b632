/*
 * Streams static and generated files straight into the HTTP response, with no template step. Five
 * command names are registered at start-up. Each handler resolves the request's command argument
 * or path to a file under a fixed folder of the content root, picks a cache lifetime and hands the
 * file to sendAndCacheFile; the folder-based handlers first refuse paths that normalize outside
 * their folder. Once they have written the body, the public static send methods finish by throwing
 * SkipTemplateException so the dispatcher renders nothing further. They need the static FileUtil,
 * which is set during an instance's start-up.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.MenuItem;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.server.DomainIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.webmacro.servlet.WebContext;

public class SimpleFiles {
	private static final Logger LOG = LoggerFactory.getLogger(SimpleFiles.class);

	@Autowired
	private Application app;

	@Autowired
	private DomainIF domainIF = null;

	@Autowired
	private FileUtil fileUtil;

	/**
	 * Static copy of the injected FileUtil, filled in registerRequests so the static send methods
	 * can reach it; they require that start-up to have run first.
	 */
	private static FileUtil staticFileUtil;

	private RequestDispatchManager rm;

	/**
	 * Cache lifetime in milliseconds for images and wasm files, converted from the application
	 * setting in minutes.
	 */
	private long _imageExpire;

	/**
	 * Cache lifetime in milliseconds for the other include files.
	 */
	private long _includeFileExpire;

	public SimpleFiles(RequestDispatchManager rm) {
		this.rm = rm;
	}

	/**
	 * Checks readability before touching the response, so a missing file leaves the response
	 * untouched and surfaces as InvalidParameterServerException. Otherwise it clears the response,
	 * sets the type, an optional attachment name and an Expires header, and copies the file. On a
	 * write failure it logs the error and tries to send a 500.
	 */
	public static void sendAndCacheFile(WebContext cont, String filePath, String downFileName,
		String mimeType, Long expireDuration) throws SkipTemplateException, InvalidParameterServerException {
		if (!staticFileUtil.isReadable(filePath))
			throw new InvalidParameterServerException("file not found");
		HttpServletResponse res = cont.getResponse();
		// reset drops any buffered body and headers from earlier processing, so only this file's
		// headers go out.
		res.reset();
		if (mimeType == null || mimeType.length() == 0) {
			mimeType = staticFileUtil.getMimeType(filePath);
		}
		if (mimeType != null) {
			res.setContentType(mimeType);
		}
		if (downFileName != null) {
			res.setHeader("Content-Disposition", "attachment;filename=\"" +
				CtuUtil.getEncodingFileName(cont, downFileName) + "\"");
		}
		if (expireDuration != null) {
			// Expires is an absolute time: with a one-hour duration (3,600,000 ms) the header is
			// now plus one hour.
			res.addDateHeader("Expires", System.currentTimeMillis() + expireDuration);
		}
		try (OutputStream out = new BufferedOutputStream(res.getOutputStream())) {
			staticFileUtil.writeBinaryFileToStream(filePath, out);
			out.flush();
			res.setStatus(HttpServletResponse.SC_OK);
		} catch (Exception e) {
			LOG.error("fail to write " + filePath + " to response: " + e.getMessage());
			// sendError may itself fail, for example once a partial write has committed the
			// response; that failure is ignored.
			try {
				res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			} catch (Exception e1) {
			}
		}
		throw new SkipTemplateException();
	}

	/**
	 * Copies any stream to the response and closes the stream in finally, whether or not the copy
	 * worked. A null stream is reported as file not found before the response is reset.
	 */
	public static void sendFile(WebContext cont, InputStream is, String filename,
		String mimeType, boolean forceDownload) throws SkipTemplateException, ServerException {
		if (is == null)
			throw new InvalidParameterServerException("file not found");
		HttpServletResponse res = cont.getResponse();
		res.reset();
		if (mimeType != null) {
			// The charset is appended to any given type, binary ones included.
			res.setContentType(mimeType + ";charset=utf-8");
		}
		if (filename != null) {
			String encodedFileName = CtuUtil.getEncodingFileName(cont, filename);
			StringBuilder sb = new StringBuilder();
			if (forceDownload) sb.append("attachment; ");
			// The name goes out in the RFC 5987 filename* form. Without forceDownload no
			// attachment disposition is added, so the browser may show the file inline.
			sb.append("filename*=UTF-8''").append(encodedFileName);
			res.setHeader("Content-Disposition", sb.toString());
		}
		try (OutputStream out = new BufferedOutputStream(res.getOutputStream())) {
			IOUtils.copy(is, out);
			out.flush();
			res.setStatus(HttpServletResponse.SC_OK);
		} catch (Exception e) {
			LOG.warn("Fail to send file", e);
			try {
				res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			} catch (Exception e1) {
			}
		} finally {
			IOUtils.closeQuietly(is);
		}
		throw new SkipTemplateException();
	}

	public static void sendFile(WebContext cont, File file, String fileName, String mimeType)
		throws SkipTemplateException, ServerException {
		sendFile(cont, file, fileName, mimeType, true /*forceDownload*/);
	}
	/**
	 * If the file cannot be opened, the error is logged and the null stream makes the stream
	 * overload throw InvalidParameterServerException.
	 */
	public static void sendFile(WebContext cont, File file, String fileName, String mimeType,
		boolean forceDownload) throws SkipTemplateException, ServerException {
		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(file));
		} catch (Exception e) {
			LOG.warn("Unable to open file", e);
		}
		sendFile(cont, is, fileName, mimeType, forceDownload);
	}

	/**
	 * Both paths are made absolute and normalized, so ".." segments are resolved before the prefix
	 * test, and Path.startsWith compares whole name elements. Example: base /root/common with
	 * argument ../x gives /root/x, which fails, and /root/commonx also fails.
	 */
	private static boolean isInsideDir(String baseDir, String filePath) {
		Path base = new File(baseDir).toPath().toAbsolutePath().normalize();
		Path target = new File(filePath).toPath().toAbsolutePath().normalize();
		return target.startsWith(base);
	}

	public static void sendFile(WebContext cont, byte[] byteArray, String fileName, String mimeType)
		throws SkipTemplateException, ServerException {
		sendFile(cont, new BufferedInputStream(new ByteArrayInputStream(byteArray)),
			fileName, mimeType, true /*forceDownload*/);
	}


	/**
	 * Runs once after injection. It publishes the FileUtil to the static field, converts the two
	 * configured lifetimes from minutes to milliseconds and registers the handlers.
	 */
	@PostConstruct
	private void registerRequests() {
		staticFileUtil = fileUtil;
		int expMin = app.getIncludeFileExpirationTime();
		// The long literal makes the product a long; for example, 30 minutes gives 1,800,000 ms.
		_includeFileExpire = expMin * 60L * 1000;
		LOG.info("IncludeFileExpire is set to " + expMin + " minutes");
		expMin = app.getImageFileExpirationTime();
		_imageExpire = expMin * 60L * 1000;
		LOG.info("ImageExpire is set to " + expMin + " minutes");
		rm.registerProcessRequest("include", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doInclude(cont);
			}
		});
		rm.registerProcessRequest("images", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doImage(cont);
			}
		});
		rm.registerProcessRequest("html", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doHTMLFile(cont);
			}
		});
		rm.registerProcessRequest("help", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doHelp(cont);
			}
		});
		rm.registerProcessRequest("lib_wasm", new ProcessRequest() {
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				doLibWasm(cont);
			}
		});
	}

	/**
	 * Serves files under common, except the menu images of plugin commands, which come from that
	 * plugin's own images folder.
	 */
	private void doInclude(WebContext cont) throws SkipTemplateException {
		String cmdString = TMWMUtil.getCommandArg(cont);
		String filePath = null;
		String baseDir = null;
		boolean isMenuImage = false;
		boolean isExtraMenuImage = false;
		// The pattern with a trailing _0, _1, _2 or _s is tried first, so such names are always
		// read in the longer form.
		if (cmdString.matches("^images/menu/menu_.+_[012s]\\.gif$")) {
			isExtraMenuImage = true;
		} else if (cmdString.matches("^images/menu/menu_.+\\.gif$")) {
			isMenuImage = true;
		}
		if (isMenuImage || isExtraMenuImage) { //handle menu strip of plugin
			// Skips the 17-character prefix images/menu/menu_ and the 6- or 4-character ending, so
			// images/menu/menu_report_1.gif and images/menu/menu_report.gif both give cmd report.
			String cmd = cmdString.substring(17, cmdString.length() - (isExtraMenuImage ? 6 : 4));
			MenuItem menuItem = app.getAppMenu().getMenuItem(cmd);
			if (menuItem != null && menuItem.isPluginCmd()) {
				// For example <root>/<domainID>/<companyID>/plugins/report/images, with the file
				// named by the argument minus images/menu/, such as menu_report_1.gif.
				baseDir = app.getContentRootDir() +
					File.separator + menuItem.getDomainID() +
					File.separator + menuItem.getCompanyID() +
					File.separator + "plugins" +
					File.separator + cmd +
					File.separator + "images";
				filePath = baseDir +
					File.separator + cmdString.substring("images/menu/".length());
			}
		}
		// Non-plugin menu images and all other arguments fall back to the common folder.
		if (filePath == null) {
			baseDir = app.getContentRootDir() +
				File.separator + "common";
			filePath = baseDir +
				File.separator + cmdString;
		}
		if (!isInsideDir(baseDir, filePath))
			throw new SkipTemplateException();
		if (LOG.isDebugEnabled()) {
			LOG.debug("doInclude to process file " + filePath);
		}
		final String mimeType = fileUtil.getMimeType(filePath);
		long expire;
		// Images get the image lifetime; other types, and files with no known type, get the
		// include lifetime.
		if (mimeType != null && mimeType.startsWith("image/")) {
			LOG.debug("include file is an image");
			expire = _imageExpire;
		} else {
			LOG.debug("include file is not an image");
			expire = _includeFileExpire;
		}
		// A missing file is ignored here, so the request ends without a body written by this code.
		try {
			sendAndCacheFile(cont, filePath, null, mimeType, expire);
		} catch (InvalidParameterServerException e) {
		} // ignore
		throw new SkipTemplateException();
	}

	/**
	 * Serves files from common/images with the image lifetime.
	 */
	private void doImage(WebContext cont) throws SkipTemplateException {
		final String baseDir = app.getContentRootDir() +
			File.separator + "common" +
			File.separator + "images";
		final String filePath = baseDir +
			File.separator + TMWMUtil.getCommandArg(cont);
		if (LOG.isDebugEnabled()) {
			LOG.debug("doImage to process file " + filePath);
		}
		if (!isInsideDir(baseDir, filePath))
			throw new SkipTemplateException();
		try {
			sendAndCacheFile(cont, filePath, null, null, _imageExpire);
		} catch (InvalidParameterServerException e) {
		} // ignore
		throw new SkipTemplateException();
	}

	private void doHTMLFile(WebContext cont) throws SkipTemplateException {
		Domain domain = TMWMUtil.getDomain(cont);
		// The path comes from domainIF.computePath rather than a fixed base folder, and the file
		// is cached for one hour.
		String filePath = domainIF.computePath(domain, TMWMUtil.getCommandPath(cont));
		if (LOG.isDebugEnabled()) {
			LOG.debug("doHTMLFile to process file " + filePath);
		}
		long expireDuration = 60 * 60 * 1000;
		try {
			sendAndCacheFile(cont, filePath, null, null, expireDuration);
		} catch (InvalidParameterServerException e) {
		} // ignore
		throw new SkipTemplateException();
	}

	/**
	 * Serves help pages from the help folder, cached for one hour.
	 */
	private void doHelp(WebContext cont) throws SkipTemplateException {
		String baseDir = app.getContentRootDir() +
			File.separator + "help";
		String filePath = baseDir +
			File.separator + TMWMUtil.getCommandArg(cont);
		if (LOG.isDebugEnabled()) {
			LOG.debug("doHelp to process file " + filePath);
		}
		if (!isInsideDir(baseDir, filePath))
			throw new SkipTemplateException();
		long expireDuration = 60 * 60 * 1000;
		try {
			sendAndCacheFile(cont, filePath, null, null, expireDuration);
		} catch (InvalidParameterServerException e) {
		} // ignore
		throw new SkipTemplateException();
	}

	/**
	 * Serves files from common/lib_wasm with the image lifetime. Unlike the other handlers, it
	 * logs a missing file at error level.
	 */
	private void doLibWasm(WebContext cont) throws SkipTemplateException {
		final String baseDir = app.getContentRootDir() +
			File.separator + "common" +
			File.separator + "lib_wasm";
		final String filePath = baseDir +
			File.separator + TMWMUtil.getCommandArg(cont);
		if (!isInsideDir(baseDir, filePath))
			throw new SkipTemplateException();
		try {
			sendAndCacheFile(cont, filePath, null, null, _imageExpire);
		} catch (InvalidParameterServerException e) {
			LOG.error("fail to send and cache file", e);
		}
		throw new SkipTemplateException();
	}

}
