/*
 * Turns the state array back into the arguments of DocIFImpl.updateHasDocFlag_aroundBody10 and
 * calls it. These are the target, a DocIFImpl, two document ids, a project id, an isDoc flag and
 * the JoinPoint.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("unchecked")
	public class DocIFImpl$AjcClosure11 extends AroundClosure {
    public DocIFImpl$AjcClosure11(Object[] state) { super(state); }
    
    @Override
    public Object run(Object[] args) {
        Object _this = state[0];
        DocIFImpl docObj = (DocIFImpl) state[1];
        int oldDocId = Conversions.intValue(state[2]);
        int newDocId = Conversions.intValue(state[3]);
        int projectId = Conversions.intValue(state[4]);
        boolean isDoc = Conversions.booleanValue(state[5]);
        JoinPoint joinPoint = (JoinPoint) state[6];
        DocIFImpl.updateHasDocFlag_aroundBody10((DocIFImpl)_this  , docObj, oldDocId, newDocId, projectId, isDoc, joinPoint);
        // No result is produced, so run gives null.
        return null;
    }
}
