/*
 * Lets around advice proceed into a getMarsModule body with two MarsIFImpl references, a Company
 * and the JoinPoint from state, and returns its Object result unchanged.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure783 extends AroundClosure { public MarsIFImpl$AjcClosure783(Object[] args) { super(args); }
public Object run(Object[] args) { Object[] state = super.state;return MarsIFImpl.getMarsModule_aroundBody782((com.fenmetia.tm.server.MarsIFImpl) state[0],(com.fenmetia.tm.server.MarsIFImpl) state[1],(com.fenmetia.tm.data.Company) state[2],(org.aspectj.lang.JoinPoint) state[3]);
}}
