/*
 * Routes each request to a per-domain handler and ties every new HTTP session to the shared
 * Application. start() pulls the Application and a VirtualSession from the servlet context, reads
 * the session idle limit, and builds one listener that all sessions share. prepareNewSession then
 * stores that listener in each new session, so the container's bind and unbind callbacks add and
 * drop the session in the Application. Both domain lookups resolve a Domain through the injected
 * DomainIF, reject missing or suspended ones, put the Domain into the template context and return
 * its handler.
 */
package com.fenmetia.tm.servlet;

import com.fenmetia.framework.servlet.CtuServlet;
import com.fenmetia.framework.servlet.DomainHandler;
import com.fenmetia.framework.servlet.InvalidDomainException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.server.DomainIF;

import java.io.ObjectStreamException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.webmacro.servlet.WebContext;

/**
 * The TM Servlet
 */
@Configurable(autowire=Autowire.BY_TYPE)
@WebServlet(name="tm", urlPatterns="/", loadOnStartup=1)
@MultipartConfig
public class TMServlet extends CtuServlet implements ConfigurableObject {

	private static final Logger _cat = LoggerFactory.getLogger(TMServlet.class);

	private Application _app;
	@Autowired private DomainIF domainIF;
	/**
	 * Zero keeps the container's default session timeout, because prepareNewSession applies the
	 * value only when it is positive.
	 */
	private int _maxSessionIdleInterval;

	/**
	 * The container calls valueBound when this object is set as a session attribute, and
	 * valueUnbound when it is removed or the session is invalidated or expires, so the
	 * Application's user sessions follow the live ones.
	 */
	private class TMSessionListener implements HttpSessionBindingListener {
		VirtualSession virtualSession = null;
		public TMSessionListener(VirtualSession _virtualSession) {
			this.virtualSession = _virtualSession;
		}

		public void valueBound(HttpSessionBindingEvent event) {
			HttpSession s = event.getSession();
			_app.addUserSession(s);
			_cat.info("monitor session " + s.getId());
		}

		public void valueUnbound(HttpSessionBindingEvent event) {
			HttpSession s = event.getSession();
			_app.removeUserSession(s);
			// The VirtualSession tracking record is keyed by session id and is dropped together
			// with the Application entry.
			virtualSession.removeUserSessionTrackingRecord(s.getId());
			_cat.info("session " + s.getId() + " expired");
		}
	}

	private TMSessionListener _tmSessionListener;

	/**
	 * constructor
	 */
	public TMServlet() {
		super();
		_app = null;
		domainIF = null;
		_maxSessionIdleInterval = 0;
		_tmSessionListener = null;
	}

	/**
	 * start
	 *
	 * @throws javax.servlet.ServletException application can't be started
	 */
	@Override
	protected void start() throws ServletException  {
		super.start();
		ServletContext sContext = getServletContext();
		_app = (Application)sContext.getAttribute("Application");
		// Failing here stops the servlet at startup instead of letting every later session hit a
		// null application.
		if(_app==null) {
			throw new ServletException("application is not properly started");
		}

		ServletConfig sConfig = this.getServletConfig();
		String companyId = sConfig.getInitParameter("CompanyId");
		// The init parameter is optional, and when it is absent the context attribute is left as
		// it was.
		if(companyId!=null) {
			sContext.setAttribute("CompanyId", sConfig.getInitParameter("CompanyId"));
			_cat.info("add company_id in sContext: " + sConfig.getInitParameter("CompanyId"));
		}

		_maxSessionIdleInterval = _app.getMaxSessionIdleInterval();
		// One listener serves all sessions, and it exists only after start() has run.
		_tmSessionListener = new TMSessionListener((VirtualSession)sContext.getAttribute("VirtualSession"));
	}

	/**
	 * stop
	 */
	@Override
	protected void stop() {
		super.stop();
	}


	@Override
	protected void prepareNewSession(HttpSession s) {
		// Any failure is swallowed, so the session is still used, just without the limit or the
		// listener.
		try {
			if (_maxSessionIdleInterval>0) {
				s.setMaxInactiveInterval(_maxSessionIdleInterval);
			}
			// Setting this attribute triggers valueBound, which registers the session with the
			// Application.
			s.setAttribute("tm_session_listener", _tmSessionListener);
		} catch (Exception ex) {}
	}
	
	

	
	
	/**
	 * 
	 * get the Domain by its id, put it into the context
	 * and return its handler
	 * @param cont
	 * @param domainID
	 * @return DomainHandler
	 * @throws com.fenmetia.framework.servlet.InvalidDomainException
	 */
	@Override
	protected DomainHandler getDomainHandlerByDomainID(WebContext cont, String domainID) throws InvalidDomainException {
		Domain domain = domainIF.getDomainByDomainID(domainID);
		if(domain==null) {
			throw new InvalidDomainException("invalid domain id " + domainID);
		}
		
		if(domain.isSuspended()) {
			throw new InvalidDomainException("domain " + domainID + " has been suspended");
		}

		// The Domain goes into the context before the handler check, so it stays there even when
		// the lookup then fails for a missing handler.
		TMWMUtil.setDomain(cont, domain);
		DomainHandler dh = domain.getDomainHandler();
		if(dh==null) {
			throw new InvalidDomainException(domain.getDomainName() + " has no handler");
		} 

		return dh;
		
	}//EO getDomainHandlerByDomainID
	
	
	/**
	 * 
	 * get the Domain by its name, put it into the context
	 * and return its handler
	 * @param cont
	 * @param domainName
	 * @return DomainHandler
	 * @throws com.fenmetia.framework.servlet.InvalidDomainException
	 */	
	@Override
	protected DomainHandler getDomainHandlerByDomainName(WebContext cont, String domainName) throws InvalidDomainException {
		// The same checks as the ID lookup are made in the same order, and only the lookup key
		// differs.
		Domain domain = domainIF.getDomainByDomainName(domainName);
		if(domain==null) {
			throw new InvalidDomainException("invalid domain name " + domainName);
		}
		
		if(domain.isSuspended()) {
			throw new InvalidDomainException("domain " + domainName + " has been suspended");
		}
		
		TMWMUtil.setDomain(cont, domain);
		DomainHandler dh = domain.getDomainHandler();
		if(dh==null) {
			throw new InvalidDomainException(domain.getDomainName() + " has no handler");
		} 

		return dh;
			
	}//EO getDomainHandlerByDomainName
	
	
	/**
	 * Returns this instance. The Spring configurable aspect woven by the build advises
	 * readResolve, so a deserialized instance goes through the same dependency injection.
	 */
	public Object readResolve() throws ObjectStreamException {
		return this;
	}
	
	
}//EO TMServlet
