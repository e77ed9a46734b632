/*
 * Serves static files from a domain's folder straight to the response. An empty command path
 * serves index.html, or else index.htm. Any other path is resolved through DomainIF and must
 * canonically lie inside the domain's base folder; otherwise the handler sends a 404. doPage
 * streams the file with a one-hour Expires header and maps read failures to 404 or 500. Both paths
 * throw SkipTemplateException, so no template is rendered.
 */
package com.fenmetia.tm.servlet;

import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.servlet.BadRequestException;
import com.fenmetia.framework.servlet.DomainHandler;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.server.DomainIF;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.Template;
import org.webmacro.servlet.HandlerException;
import org.webmacro.servlet.WebContext;

@Controller
public class SimpleDomainHandler implements DomainHandler {
	private static Logger log = LoggerFactory.getLogger(SimpleDomainHandler.class);
	@Autowired
	private Application _app = null;
	@Autowired
	private DomainIF _domainIF = null;
	@Autowired
	private FileUtil _fileUtil = null;

	public SimpleDomainHandler() {
	}

	public String getName() { return "SimpleDomainHandler";}

	public Template processDomainRequest(WebContext cont)
		throws SkipTemplateException, BadRequestException, HandlerException {
		Domain domain = TMWMUtil.getDomain(cont);
		String commandPath = TMWMUtil.getCommandPath(cont);
		String filePath;
		if (commandPath.length() == 0) {
			filePath = defaultFile(domain);
		} else {
			filePath = _domainIF.computePath(domain, commandPath);
			// Resolved paths that leave the base folder, for example through .. segments or
			// symlinks, get a 404.
			if (!isInsideDomainFolder(domain, filePath)) {
				log.warn("page not found " + commandPath);
				try {
					cont.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND);
				} catch (IOException e) {
				}
				throw new SkipTemplateException();
			}
		}
		doPage(cont, filePath);
		return null;
	}

	/**
	 * Canonicalizes both paths and walks up from the file through its parents. It returns true as
	 * soon as one equals the base folder, and the base folder itself counts. If canonicalization
	 * fails, it returns false.
	 */
	private boolean isInsideDomainFolder(Domain domain, String filePath) {
		try {
			File base = new File(_domainIF.computePath(domain, "")).getCanonicalFile();
			for (File f = new File(filePath).getCanonicalFile(); f != null; f = f.getParentFile()) {
				if (f.equals(base)) return true;
			}
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * index.html is preferred when it is readable; otherwise the index.htm path is returned even
	 * if that file is unreadable, and doPage handles any failure.
	 */
	private String defaultFile(Domain domain) {
		String filePath = _domainIF.computePath(domain, "index.html");
		if (_fileUtil.isReadable(filePath)) return filePath;
		filePath = _domainIF.computePath(domain, "index.htm");
		if (_fileUtil.isReadable(filePath)) return filePath;
		return filePath;
	}


	private void doPage(WebContext cont, String filePath) throws SkipTemplateException {
		HttpServletRequest req = cont.getRequest();
		HttpServletResponse res = cont.getResponse();
		String mimeType = _fileUtil.getMimeType(filePath);

		OutputStream os	 = null;

		try{
			if (log.isDebugEnabled()) log.debug("to show the page " + filePath);
			// 60 * 60 * 1000 = 3,600,000 ms, so a successful page may be cached for one hour.
			long expireDuration = 60*60*1000;
			res.addDateHeader("Expires", System.currentTimeMillis() + expireDuration);
			res.setContentType(mimeType);
			os = res.getOutputStream();
			_fileUtil.writeBinaryFileToStream(filePath, os);
		} catch(FileNotFoundException e) {
			log.warn("page not found " + filePath);
			try {
				// On each error path Expires is reset to now, so the error response is not cached
				// for an hour.
				res.setDateHeader("Expires", System.currentTimeMillis());
				res.sendError(HttpServletResponse.SC_NOT_FOUND);
			} catch (IOException e2) {
			}
		} catch(IOException e) {
			log.warn("write to response error" + e.getMessage());
			try {
				res.setDateHeader("Expires", System.currentTimeMillis());
				res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			} catch (Exception e2) {
			}
		} catch (Exception e) {
			log.warn("other error " + filePath);
			try {
				res.setDateHeader("Expires", System.currentTimeMillis());
				res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			} catch (IOException e2) {
			}
		} finally {
			// The stream is closed on every outcome, and close errors are ignored.
			IOUtils.closeQuietly(os);
		}
		// This is thrown after success and failure alike, because the response has already been
		// written and the caller must not render a template.
		throw new SkipTemplateException();
	}

}
