/*
 * Handler with a name that turns a WebContext into the Template to render, possibly throwing one
 * of three checked exceptions.
 */
package com.fenmetia.framework.servlet;

import org.webmacro.Template;
import org.webmacro.servlet.HandlerException;
import org.webmacro.servlet.WebContext;

public interface DomainHandler {
    String getName();
    Template processDomainRequest(WebContext cont) throws SkipTemplateException, HandlerException, BadRequestException;
}
