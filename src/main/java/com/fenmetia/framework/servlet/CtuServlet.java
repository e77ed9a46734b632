package com.fenmetia.framework.servlet;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.webmacro.ResourceException;
import org.webmacro.Template;
import org.webmacro.servlet.HandlerException;
import org.webmacro.servlet.WMServlet;
import org.webmacro.servlet.WebContext;

/**
 * Resolves a DomainHandler for each request and hands it the context. Any failure renders
 * error_page.wm instead.
 */
public abstract class CtuServlet extends WMServlet {

    private static final Logger _cat = LoggerFactory.getLogger(CtuServlet.class);

    
    private String _commonServerName= null; 
	
	//settings : show web macro error message or not
    private boolean _showWebMacroError = false;
    
    /**
     * Both settings are read once from servlet context attributes. They must exist before the
     * servlet starts, and later changes are not seen.
     */
    protected synchronized void start() throws ServletException {
        _cat.info("Initializing Servlet "  + this.getClass().getName());
                		

        //read the settings from application scope
        ServletContext sContext = getServletContext();

		_commonServerName = (String) sContext.getAttribute("CommonServerName");
		// Null is replaced so that parseRequest can compare against it without a null check.
		if (_commonServerName==null) _commonServerName="";
		
		String showWebMacroErrorStr = (String) sContext.getAttribute("ShowWebMacroError");
		// Any value other than "true", in any case, leaves the flag false.
		if ("true".equalsIgnoreCase(showWebMacroErrorStr)){
			_showWebMacroError=true;	
		}
		
		_cat.info("set common server name to {}\nset ShowWebMacroError to {}"
                , _commonServerName, _showWebMacroError);
		
    }

    protected void stop() {
        _cat.info("Stopping Servlet "  + this.getClass().getName());
    }
    
    public Template handle(WebContext cont) throws HandlerException {    	        
        try {
        	if (_cat.isDebugEnabled()){
        		CtuWMUtil.dumpCookies(cont);        
        	}        	
        	
        	//set show webmacro error flag.
        	cont.put("ShowWebMacroError", _showWebMacroError);
        		
            // prepare newly created sessions
            HttpSession session = cont.getSession();
            // This runs before domain resolution, so prepareNewSession cannot rely on the command
            // name or path yet.
            if(session.isNew()){
                prepareNewSession(session);
            }
            //get domain handler, throws exception when domain cannot be found.
            DomainHandler domainHandler = parseRequest(cont);
            //dispatch and process domain request
            return domainHandler.processDomainRequest(cont);
        }
        catch (InvalidDomainException ed) {
            // Specific exceptions are caught before the generic Exception. A SkipTemplateException
            // returns a null template, so nothing is rendered.
            _cat.info("Invalid Domain: " + ed.getMessage());            
            List<String> errorHandlerMsg = new ArrayList<String>();
            errorHandlerMsg.add("Invalid Domain Error : " + ed.getMessage());
            return errorHandlerBeforeLogin(cont, errorHandlerMsg);
        } catch (SkipTemplateException es){
        	//do nothing
        	return null;
        } catch (HandlerException he) {
        	_cat.warn("in handle(): HandlerException");
        	List<String> errorHandlerMsg = new ArrayList<String>();
        	errorHandlerMsg.add("HandlerException occurred in EZTeamWork : " + he);
        	return errorHandlerBeforeLogin(cont, errorHandlerMsg);
        } catch (BadRequestException be) {
            try {
                // Returns null after a bare 400, so no template is written over the error
                // response.
                cont.getResponse().sendError(HttpServletResponse.SC_BAD_REQUEST);
                return null;
            } catch (Exception e) {
                _cat.warn("response send error failed", e);
                List<String> errorHandlerMsg = new ArrayList<String>();
            	errorHandlerMsg.add("Response send error failed : " + e);
            	return errorHandlerBeforeLogin(cont, errorHandlerMsg);
            }        	
        } catch (Exception e) {
        	_cat.warn("in handle(): exception", e);                       
        	List<String> errorHandlerMsg = new ArrayList<String>();
        	errorHandlerMsg.add("Exception occur in EZTeamWork : " + e);
            return errorHandlerBeforeLogin(cont, errorHandlerMsg);              
        }
    }
    
    /**
     * Exposes errorMsg to the template as "error". If the error template itself cannot be loaded,
     * the failure is rethrown as HandlerException.
     */
    private Template errorHandlerBeforeLogin(WebContext cont, List<String> errorMsg) throws HandlerException{
    	Template t;
    	try {
    		t = getTemplate("error_page.wm");
    		cont.put("error", errorMsg);
    		cont.put("systemErrMsg", "Please contact system administrator.");
    		return t;
    	} catch (ResourceException re){
    		_cat.warn("fail to respond error", re);
    		throw new HandlerException(re.getMessage());
    	}
    }


    /** for perform some task (such as parsing a file) for the first time, should extend this method
     *  the default prepareNewSession() will do nothing
     */
    protected void prepareNewSession(HttpSession session) {
    }
    
    /**
     * Get domain handler by domain Name, which is taken from the server name.
     *   
     * @param cont
     * @param DomainName
     * @return domain handler, when domain name is set.
     * @throws InvalidDomainException
     */
    protected abstract DomainHandler getDomainHandlerByDomainName(WebContext cont, String DomainName) throws InvalidDomainException;
    
    /**
     * Get domian handler by domian ID, which is extracted from URI.
     * The domain ID is the first path segment of the request path.
     */
    protected abstract DomainHandler getDomainHandlerByDomainID(WebContext cont, String domainId) throws InvalidDomainException;

    /* Resolves the DomainHandler for the request, either by the domain ID in the path (when the server
     * name is the common server name) or by the server name. Sets the commandPath, commandName
     * and commandArg on the cont object for later uses.
     * The first '/' in the command path separates the commandName from the commandArg. If there is no
     * delimiter, then the whole command path is used for commandName and the commandArg is empty.
     */
    private DomainHandler parseRequest(WebContext cont) throws InvalidDomainException {

        HttpServletRequest req = cont.getRequest();
        
        req.isSecure();
        String serverName = req.getServerName();
        String servletPath = req.getServletPath();
        String pathInfo = req.getPathInfo();

        // For servletPath "/idx" and pathInfo "/a/b", path is "/idx/a/b".
        String path = (servletPath==null?"":servletPath) + (pathInfo==null?"":pathInfo);

		DomainHandler domainHandler = null;
		String commandPath = null;
		
		// Host comparison ignores case. Only the common server name gets path-based domain IDs.
		if (serverName.equalsIgnoreCase(_commonServerName)){
			//if this request is the one for finding DomainID.
			
			if (_cat.isDebugEnabled()){
				_cat.debug("to parsed "+ path + " for DomainID");
			}
						
			String domainID = "";
			// Searching from index 1 skips the leading slash. "/idx/a/b" gives domainID "idx" and
			// commandPath "a/b".
			int i = path.indexOf('/',1);
			if (i==-1){
				//e.g. idx (path = /idx)
				try {
					// An empty path makes substring throw, and domainID then stays empty.
					domainID = path.substring(1);
					commandPath = "";
				} catch (Exception e){
					_cat.info("path contains no leading slash"); 
				}
			} else {
				//e.g. idx/livefrommars.txt
				domainID = path.substring(1,i);
				commandPath = path.substring(i + 1);
			}
			
			try {
				// When the first segment is not a known domain ID, lookup falls back to the server
				// name and the segment stays part of the command path.
				domainHandler = this.getDomainHandlerByDomainID(cont, domainID);					
			} catch ( InvalidDomainException ide){
				//cannot get domain ID, lookup again by domainName (= serverName).
				domainHandler = this.getDomainHandlerByDomainName(cont, serverName);
				//take whole path as commandPath.
				if (path.length()>0 && path.charAt(0)=='/')
					commandPath = path.substring(1);
				else
					commandPath = path;
			} 
		} else {

			domainHandler = this.getDomainHandlerByDomainName(cont, serverName);			
			//take whole path as commandPath.
			if (path.length()>0 && path.charAt(0)=='/')
				commandPath = path.substring(1);
			else
				commandPath = path;
			
		}

		
		if (_cat.isDebugEnabled())
        _cat.debug("commandPath is "+ commandPath);
		CtuWMUtil.setCommandPath(cont, commandPath);

        // Only the first '/' splits. "a/b/c" gives name "a" and arg "b/c", and "a/" gives arg "".
        int k = commandPath.indexOf('/');

        if (k == -1) {
        	//if k == -1, then no '/' occurs after command, assume no parameter passed.
            CtuWMUtil.setCommandName(cont, commandPath);
            CtuWMUtil.setCommandArg(cont, "");            
        } else {
            CtuWMUtil.setCommandName(cont, commandPath.substring(0, k));
            CtuWMUtil.setCommandArg(cont, commandPath.substring(k+1));
        }

		if (_cat.isDebugEnabled()) {
            _cat.debug("commandName is {}\ncommandArg is {}"
                    , CtuWMUtil.getCommandName(cont)
                    , CtuWMUtil.getCommandArg(cont));
		}

        return domainHandler;
    }
}
