/*
 * Single-method predicate callback whose apply answers true or false for a value.
 */
package com.fenmetia.framework.common;

public interface CtuFunctor {
	public boolean apply(Object value); 
}
