/*
 * Rebuilds the arguments of DocIFImpl.updateDocCount_aroundBody108 from eight state slots and
 * invokes it. It returns null because the body produces no value.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Doc;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("unchecked")
	public class DocIFImpl$AjcClosure109 extends AroundClosure {
    public DocIFImpl$AjcClosure109(Object[] state) { super(state); }
    
    @Override
    public Object run(Object[] args) {
        Object _this = state[0];
        DocIFImpl docObj = (DocIFImpl) state[1];
        int oldDocId = Conversions.intValue(state[2]);
        int newDocId = Conversions.intValue(state[3]);
        // Both boolean flags, in slots 4 and 6, read as false when their slot is null. A
        // non-Boolean value throws ClassCastException.
        boolean isMovedDoc = Conversions.booleanValue(state[4]);
        Doc d = (Doc)state[5];
        boolean isStart = Conversions.booleanValue(state[6]);
        JoinPoint joinPoint = (JoinPoint) state[7];
        DocIFImpl.updateDocCount_aroundBody108((DocIFImpl)_this  , docObj, oldDocId, newDocId, isMovedDoc, d, isStart, joinPoint);
        return null;
    }
}
