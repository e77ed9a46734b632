/*
 * Logs each SAX warning, error and fatal error raised while parsing project template XML through
 * the logger the caller supplies. Each one then throws a SAXException, so parsing stops even on a
 * warning. The nested GenTemplateXMLThread runs a project template XML export on a separate daemon
 * thread. It gets the template service from the application context and logs any failure instead
 * of passing it on.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.app.AppUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.webmacro.Context;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

class projTemplateValidatorErrorHandler implements ErrorHandler {
    Logger _cat;

    /**
     * The constructor copies every export option into fields and marks the thread as a daemon.
     * Nothing runs until start() calls run, and because it is a daemon the JVM may exit before the
     * export finishes.
     */
    static class GenTemplateXMLThread extends Thread
    {
        String domainID;
        String companyID;
        int projObjKey, template_key;
        Context cont;
        boolean all_topics, all_tasks, mars_issue_type_settings, all_required_doc, all_doc_dirs
                , public_report, trigger_enabled;
        List udaSetList;
        /**
         * The bean is fetched when the thread object is built, so the application context must
         * already be available at that point.
         */
        private ProjTemplateIF projTemplateIF = (ProjTemplateIF)AppUtil.getApplicationContext().getBean(ProjTemplateIF.class);
        private final static Logger _cat = LoggerFactory.getLogger(GenTemplateXMLThread.class);
        GenTemplateXMLThread(String domainID, String companyID, int projObjKey, int template_key, Context cont,
                             boolean all_topics, boolean all_tasks, boolean mars_issue_type_settings,
                             boolean all_required_doc, boolean all_doc_dirs,
                             boolean public_report, boolean trigger_enabled, List udaSetList)
        {
            super();
            this.domainID = domainID;
            this.companyID = companyID;
            this.projObjKey = projObjKey;
            this.template_key = template_key;
            this.cont = cont;
            this.all_topics = all_topics;
            this.all_tasks = all_tasks;
            this.mars_issue_type_settings = mars_issue_type_settings;
            this.all_required_doc = all_required_doc;
            this.all_doc_dirs = all_doc_dirs;
            this.public_report = public_report;
            this.trigger_enabled = trigger_enabled;
            this.udaSetList = udaSetList;
            this.setDaemon(true);
        }

        public void run()
        {
            genXMLFile();
        }

        private void genXMLFile()
        {
            _cat.debug("start to generate template xml file: " + template_key);
            try
            {
                ((ProjTemplateIFImpl) projTemplateIF).exportDataAsXMLFiles(domainID, companyID, projObjKey,  template_key, cont,
                                                    all_topics, all_tasks, mars_issue_type_settings,
                                                    all_required_doc, all_doc_dirs,
                                                    public_report, trigger_enabled, udaSetList);
                _cat.debug("finish to generate template xml file: " + template_key);
            }catch(Exception e)
            {
                _cat.warn("generate template xml file: " + template_key + " failed!", e);
            }
        }
    }

    /**
     * The caller's logger is kept so these parse messages appear under the caller's log category.
     */
    projTemplateValidatorErrorHandler(Logger cat) {
        this._cat = cat;
    }

    public void warning(SAXParseException exception) throws SAXException {
        _cat.warn("**Project Template XML Parsing Warning**\n" +
                "  Line:    " + exception.getLineNumber() + "\n" +
                "  URI:     " + exception.getSystemId() + "\n" +
                "  Message: " + exception.getMessage());
        // A SAXException thrown from a handler aborts the parse, so the caller sees a failure for
        // warnings as well as errors. The line, URI and message appear only in the log.
        throw new SAXException("Warning encountered");
    }

    public void error(SAXParseException exception) throws SAXException {
        _cat.warn("**Project Template XML Parsing Error**\n" +
                "  Line:    " + exception.getLineNumber() + "\n" +
                "  URI:     " + exception.getSystemId() + "\n" +
                "  Message: " + exception.getMessage());
        throw new SAXException("Error encountered");
    }

    public void fatalError(SAXParseException exception) throws SAXException {
        _cat.warn("**Project Template XML Parsing Fatal Error**\n" +
                "  Line:    " + exception.getLineNumber() + "\n" +
                "  URI:     " + exception.getSystemId() + "\n" +
                "  Message: " + exception.getMessage());
        // Same log-and-abort handling; the thrown message names only the severity.
        throw new SAXException("Fatal Error encountered");
    }
}
