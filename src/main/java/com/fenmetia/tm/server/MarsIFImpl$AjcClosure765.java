/*
 * Lets around advice proceed into a getMarsModule body with two MarsIFImpl references, a Company
 * and the JoinPoint, and returns its result without boxing.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure765 extends AroundClosure { public MarsIFImpl$AjcClosure765(Object[] args) { super(args); }
public Object run(Object[] args) { Object[] state = super.state;return MarsIFImpl.getMarsModule_aroundBody764((MarsIFImpl) state[0],(com.fenmetia.tm.server.MarsIFImpl) state[1],(com.fenmetia.tm.data.Company) state[2],(org.aspectj.lang.JoinPoint) state[3]);
}}
