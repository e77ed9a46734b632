/*
 * Restores the target, user, company, a raw document list, a mobile flag and the JoinPoint from
 * state slots 0 to 5. It calls DocIFImpl.batchFreezeDocs_aroundBody136 and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("unchecked")
	public class DocIFImpl$AjcClosure137 extends AroundClosure {
    public DocIFImpl$AjcClosure137(Object[] state) { super(state); }
    
    @Override
    public Object run(Object[] args) {
        Object _this = state[0];
        User u = (User)state[1];
        Company c = (Company)state[2];
        List batchDocs = (List)state[3];
        // A null in slot 4 reads as false, and a non-Boolean throws ClassCastException.
        boolean mobile = Conversions.booleanValue(state[4]);
        JoinPoint joinPoint = (JoinPoint) state[5];
        
        DocIFImpl.batchFreezeDocs_aroundBody136((DocIFImpl)_this  , u, c, batchDocs, mobile, joinPoint);
        return null;
    }
}
