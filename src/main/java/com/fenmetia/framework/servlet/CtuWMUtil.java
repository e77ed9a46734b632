/*
 * Static helpers that share request state through a WebMacro Context. Page layout names, warnings,
 * flags, URL command parts, content type and form settings are put under fixed keys, and the
 * matching getters read them back. Language data comes from an HttpLanguage object that must
 * already be stored under "Language". Other methods load templates through the context's broker,
 * report on request cookies, split a list into pages and count them, create a WebMacro engine and
 * read its template path.
 */
package com.fenmetia.framework.servlet;

import com.fenmetia.framework.common.ServerException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.webmacro.Context;
import org.webmacro.InitException;
import org.webmacro.NotFoundException;
import org.webmacro.ResourceException;
import org.webmacro.Template;
import org.webmacro.WM;
import org.webmacro.WebMacro;
import org.webmacro.servlet.WebContext;

public class CtuWMUtil {
   private static Logger _cat = LoggerFactory.getLogger(CtuWMUtil.class);

   /**
    * Context keys for the command path, name and argument. The set and get methods below use them,
    * so a value written by one handler is visible to later code that uses the same Context.
    */
   public static final String URL_COMMAND_PATH = "URLCommandPath";
   public static final String URL_COMMAND_NAME = "URLCommand";
   public static final String URL_COMMAND_ARG = "URLCommandArg";

   /**
    * Context key for the response content type; getContentType falls back to text/html when
    * nothing is stored here.
    */
   public static final String CONTENT_TYPE = "ContentType";
       

   // page display methods  ----------------------------------------------------

   public static void setDisplay(Context cont, String mainPage, String menuTag, String subPage) {
      // Each setter ignores null, so passing null for one part keeps whatever value that key
      // already holds.
      setMainPage(cont, mainPage);
      setMenuTag(cont, menuTag);
      setSubPage(cont, subPage);
   }

   public static void setMainPage(Context cont, String mainPage) {
      if (mainPage != null) {
         cont.put("MainPage", mainPage);
      }
   }

   public static String getMainPage(Context cont) {
      return (String) cont.get("MainPage");
   }

   public static void setMenuTag(Context cont, String menuTag) {
      if (menuTag != null) {
         cont.put("MenuTag", menuTag);
      }
   }

   public static String getMenuTag(Context cont) {
      return (String) cont.get("MenuTag");
   }

   public static void setSubPage(Context cont, String subPage) {
      if (subPage != null) {
         cont.put("SubPage", subPage);
      }
   }

   public static String getSubPage(Context cont) {
      return (String) cont.get("SubPage");
   }

   public static void setWarning(Context cont, String msg) {
      // Unlike the page setters, msg is stored without a null check.
      cont.put("Warning", msg);
   }

   public static void markAsAjaxPage(Context cont){
      // Stored as a Boolean flag; no method here clears it.
      cont.put("ajaxPage", true);
   }   
   
   public static void markAsPrintable(Context cont){
      cont.put("Printable", true);
   }


   //language support -----------------------------------------------------

   public static Locale getLocale(Context cont) {
      // Precondition: the Context must hold an HttpLanguage under "Language", otherwise lang is
      // null and the next line throws NullPointerException.
      HttpLanguage lang = (HttpLanguage) cont.get("Language");
      return lang.getLocale();
   }

   public static String getEncoding(Context cont) {
      HttpLanguage lang = (HttpLanguage) cont.get("Language");
      return lang.getEncoding();
   }

   // forms support  ---------------------------------------------

   public static void setFormSetting(Context cont, FormSetting formSetting) {
      cont.put("FormSetting", formSetting);
   }

   // cookies stuff --------------------------------------------
   public static boolean seeCookies(WebContext cont) {
      HttpServletRequest req = cont.getRequest();
      // getCookies returns null when the request carries no cookies, which is treated the same as
      // an empty array.
      Cookie[] cookies = req.getCookies();
      if (cookies == null || cookies.length == 0) {
         return false;
      }
      return true;
   }

   public static void dumpCookies(WebContext cont) {
      dumpCookies(cont.getRequest());
   }

   public static void dumpCookies(HttpServletRequest req) {
      // getSession() creates a session if the request has none, so this logging can start one.
      _cat.debug("Dump cookies for " + (req.isSecure() ? "https " : "http ")
               + " session " + req.getSession().getId() + " for "
               + req.getServerName());
      Cookie[] cookies = req.getCookies();
      if (cookies == null || cookies.length <= 0) {
         return;
      }
      for (int i = 0; i < cookies.length; i++) {
         _cat.debug("cookie " + cookies[i].getName() + "=" + cookies[i].getValue() + " : "
                  + cookies[i].getPath());
      }
      return;
   }

   public static Template checkTemplate(Context cont, String name) {
      // A name without a dot gets the .wm suffix: "home" becomes "home.wm", while "home.html" is
      // used as given.
      String templateName = (name.indexOf('.') == -1 ? name + ".wm" : name);
      if (_cat.isDebugEnabled()) {
         _cat.debug("check template " + templateName);
      }
      try {
         Template t = getTemplate(cont, templateName);
         if (t == null) {
            _cat.warn("get template " + templateName + " returned null");
         } else {
            // Output encoding is fixed to UTF-8 on the template the broker returned, whatever the
            // request language.
            t.setParam("TemplateOutputEncoding", "UTF-8");
         }
         return t;
      } catch (Exception e) {
         _cat.warn("Cannot process template " + templateName);
         _cat.warn("exception message:  " + e);
      }
      return null;
   }

   public static Template getTemplate(Context cont, String key)
            throws ResourceException {
      // Looks the template up in the broker's "template" provider; the cast assumes that provider
      // returns Template objects.
      return (Template) cont.getBroker().get("template", key);
   }

   //misc method --------------------------------------------------------------
   public static void setCommandName(Context cont, String commandName) {
      cont.put(URL_COMMAND_NAME, commandName);
   }

   public static String getCommandName(Context cont) {
      return (String)cont.get(URL_COMMAND_NAME);
   }

   public static void setCommandPath(Context cont, String commandPath) {
      cont.put(URL_COMMAND_PATH, commandPath);
   }

   public static String getCommandPath(Context cont) {
      return (String)cont.get(URL_COMMAND_PATH);
   }
   
   public static void setCommandArg(Context cont, String commandArg) {
      cont.put(URL_COMMAND_ARG, commandArg);
   }

   public static String getCommandArg(Context cont) {
      return (String)cont.get(URL_COMMAND_ARG);
   }

   public static void setContentType(Context cont, String contentType) {
      cont.put(CONTENT_TYPE, contentType);
   }

   public static String getContentType(Context cont) {
      String contentType = (String) cont.get(CONTENT_TYPE);
      if(contentType == null){
         contentType = "text/html";
      }
      return contentType;
   }

   /**
    * Returns one page of the list, with pages counted from 1. A null or empty list gives an empty
    * list, and a non-positive page size gives a copy of the whole list.
    */
   public static List makePage(List originalList, int pageNum, int recordNumPerPage){
      List resultList = new ArrayList();
      int listSize = 0;
      if(originalList == null || (listSize = originalList.size()) <= 0){
         return resultList;
      }
      if(recordNumPerPage<=0){
         resultList.addAll(originalList);
      }else{
         // When the list fits on one page and the first page is asked for, the input list itself
         // is returned, not a copy, so changes to the result affect the caller's list.
         if(listSize <= recordNumPerPage && pageNum <= 1){
            return originalList;
         }
         // Page numbers below 1 are treated as the first page.
         if(pageNum<1) pageNum = 1;
         // Example: with 25 records at 10 per page, page 3 gives start 20 and end 30. The end is
         // clamped to 25, so records 20 to 24 are returned as a new list.
         int startRecord = (pageNum-1)*recordNumPerPage;
         // a page past the end of the list is empty
         if(startRecord >= listSize){
            return resultList;
         }
         int endRecord = pageNum * recordNumPerPage;
         if(endRecord > listSize){
            endRecord = listSize;
         }
         resultList.addAll(originalList.subList(startRecord,endRecord));
      }
      return resultList;

   }
   
   /**
    * Ceiling of size divided by page size, at least 1. A null or empty list or a non-positive page
    * size counts as one page, and 25 records at 10 per page give 2 + 1 = 3.
    */
   public static int calculateTotalPages(List originalList, int recordNumPerPage){
      if(originalList == null || originalList.isEmpty() || recordNumPerPage <=0){
         return 1;
      }
      int recordCount = originalList.size();
      if(recordCount%recordNumPerPage == 0){
         return recordCount/recordNumPerPage;
      }else{
         return (recordCount/recordNumPerPage)+1;
      }
      
   }
   
   
   /**
    * createWM create a WebMacro instance for template applications
    * @return WebMacro
    * @throws ServerException
    */
   public static WebMacro createWm() throws ServerException{
      try{
         // Uses the no-argument WM constructor; an InitException is wrapped in ServerException.
         WebMacro wm = new WM();
         return wm;
      }catch(InitException ie){
         throw new ServerException("Unable to create WebMacro", ie);
      }
      
   }
   
   public static String getTemplatePath(WebMacro wm) throws ServerException{
	   try {
		// Reads the TemplatePath configuration value; a missing entry raises NotFoundException,
		// which is wrapped in ServerException.
		return (String)wm.getConfig("TemplatePath");
	} catch (NotFoundException e) {
		throw new ServerException("Unable to find template path for the WebMacro",e);
	}
   }
     
}
