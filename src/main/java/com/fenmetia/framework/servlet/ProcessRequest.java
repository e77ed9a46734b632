/*
 * Single-method handler, registered by command in RequestDispatchManager and run with the
 * request's WebContext.
 */
package com.fenmetia.framework.servlet;

import com.fenmetia.framework.common.ServerException;

import org.webmacro.servlet.WebContext;

public interface ProcessRequest {
	public void toProcess(WebContext cont) throws ServerException, SkipTemplateException;
}
