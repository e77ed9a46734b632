/*
 * Checked exception with no message, declared by ProcessRequest.toProcess and
 * DomainHandler.processDomainRequest.
 */
package com.fenmetia.framework.servlet;

public class SkipTemplateException extends Exception {
	public SkipTemplateException(){
		super();
}
}
