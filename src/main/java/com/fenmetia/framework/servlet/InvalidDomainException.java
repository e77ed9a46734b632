/*
 * Checked exception that carries a caller-supplied message.
 */
package com.fenmetia.framework.servlet;

public class InvalidDomainException extends Exception{
	public InvalidDomainException(String message){
		super(message);
	}

}
