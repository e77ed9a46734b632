/*
 * Calls DocIFImpl.batchFreezeDocs_aroundBody134 with the target from the run arguments. User,
 * company, a raw document list, a mobile flag and the JoinPoint come from state slots 1 to 5, and
 * run returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("unchecked")
	public class DocIFImpl$AjcClosure135 extends AroundClosure {
    public DocIFImpl$AjcClosure135(Object[] state) { super(state); }
    
    @Override
    public Object run(Object[] args) {
        // the target object is taken from the arguments passed to run
        Object _this = args[0];
        User u = (User)state[1];
        Company c = (Company)state[2];
        List batchDocs = (List)state[3];
        // mobile is false when slot 4 is null.
        boolean mobile = Conversions.booleanValue(state[4]);
        JoinPoint joinPoint = (JoinPoint) state[5];
        
        DocIFImpl.batchFreezeDocs_aroundBody134((DocIFImpl)_this  , u, c, batchDocs, mobile, joinPoint);
        return null;
    }
}
