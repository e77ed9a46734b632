/*
 * Keeps a table from command strings to ProcessRequest handlers and dispatches to them. Handlers
 * are registered, optionally replacing an existing one, and removed by command. forwardRequest
 * runs the matching handler on the same WebContext, while redirectRequest instead sends the client
 * an HTTP redirect to the command's URL.
 */
package com.fenmetia.framework.servlet;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.webmacro.servlet.WebContext;

public class RequestDispatchManager {
	private static final Logger _cat = LoggerFactory.getLogger(RequestDispatchManager.class);
	/**
	 * ConcurrentHashMap, so a null command or handler is rejected with NullPointerException.
	 */
	private Map<String, ProcessRequest> _dispatchCmdTable = new ConcurrentHashMap<String, ProcessRequest>();
	
   public void registerProcessRequest(String cmd,
                                      ProcessRequest processRequest) {
      registerProcessRequest(cmd, processRequest, false);
   }
   public void registerProcessRequest(String cmd,
                                      ProcessRequest processRequest,
                                      boolean overwrite) {
      // Without overwrite, the first registration for a command stays and later ones are only
      // logged.
      if (_dispatchCmdTable.containsKey(cmd)) {
    	  if(!overwrite){
    		  _cat.warn("registerProcessRequest encounters duplicated command " + cmd);
    		  return;
    	  }else{
    		  _dispatchCmdTable.remove(cmd);
    	  }
      }

      _dispatchCmdTable.put(cmd, processRequest);
      return;
   }

   public void unRegisterProcessRequest(String cmd) {
	   if(_dispatchCmdTable.containsKey(cmd)){
		   _dispatchCmdTable.remove(cmd);
	   }else{
		   _cat.warn("The cmd is not registered "+cmd);
	   }
   }
   public ProcessRequest getProcessRequest(String cmd) {
      return _dispatchCmdTable.get(cmd);
   }
   //falls back to the command prefixed with the component id
   public ProcessRequest getProcessRequest(String cmd, String compId) {
	      // Example: cmd "save" with compId "tm" tries "save" first, then "tm_save".
	      ProcessRequest pr = getProcessRequest(cmd);
	      return (pr!=null)?pr:_dispatchCmdTable.get(compId+"_"+cmd);
	   }
   public void forwardRequest(WebContext cont, String cmd) throws ServerException, SkipTemplateException {
      ProcessRequest processRequest = getProcessRequest(cmd);
      // An unregistered command is an error here, unlike getProcessRequest, which just returns
      // null.
      if (processRequest == null) {
         throw new ServerException("forward command " + cmd + " is not valid");
      }
      _cat.info("forwarding to " + cmd);
      processRequest.toProcess(cont);
   }

   public void redirectRequest(WebContext cont, String cmd) throws ServerException, SkipTemplateException {
      // Target URL is the string from TMWMUtil.getCHTTP followed by a slash and the command; an
      // IOException from sendRedirect becomes ServerException.
      String basHttps = (TMWMUtil.getCHTTP(cont) + "/" + cmd);
      try {
         _cat.info("redirecting to " + cmd);
         cont.getResponse().sendRedirect(basHttps);
      } catch (IOException e) {
         throw new ServerException("set Redirect Url Error!");
      }
   }
}
