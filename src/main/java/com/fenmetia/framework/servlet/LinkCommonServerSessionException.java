/*
 * Checked exception that carries no message or cause.
 */
package com.fenmetia.framework.servlet;

public class LinkCommonServerSessionException extends Exception{

	public LinkCommonServerSessionException(){
		super();
	}
}
