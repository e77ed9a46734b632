/*
 * Lets around advice proceed into the createDefaultIssueTypePriority body with two MarsIFImpl
 * references, an IssueType, a CtuResourceBundle and the JoinPoint; run returns null because the
 * body is void.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure77 extends AroundClosure { public MarsIFImpl$AjcClosure77(Object[] args) { super(args); }
public Object run(Object[] args) { Object[] state = super.state;MarsIFImpl.createDefaultIssueTypePriority_aroundBody76((MarsIFImpl) state[0],(com.fenmetia.tm.server.MarsIFImpl) state[1],(com.fenmetia.tm.data.IssueType) state[2],(com.fenmetia.framework.common.CtuResourceBundle) state[3],(org.aspectj.lang.JoinPoint) state[4]);
return null; }}
