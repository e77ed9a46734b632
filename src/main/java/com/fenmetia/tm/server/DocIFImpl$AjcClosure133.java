/*
 * Passes the target, a second DocIFImpl, user, company, a raw list of documents, an add-to-zip
 * flag and the JoinPoint from state to DocIFImpl.doBatchFreezeDocs_aroundBody132, then returns
 * null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("unchecked")
	public class DocIFImpl$AjcClosure133 extends AroundClosure {
    public DocIFImpl$AjcClosure133(Object[] state) { super(state); }
    
    @Override
    public Object run(Object[] args) {
        Object _this = state[0];
        DocIFImpl docObj = (DocIFImpl) state[1];
        User u = (User)state[2];
        Company c = (Company)state[3];
        List batchDocs = (List)state[4];
        // A null slot 5 yields false for isAddToZip.
        boolean isAddToZip = Conversions.booleanValue(state[5]);
        JoinPoint joinPoint = (JoinPoint) state[6];
        DocIFImpl.doBatchFreezeDocs_aroundBody132((DocIFImpl)_this  , docObj, u, c, batchDocs, isAddToZip, joinPoint);
        return null;
    }
}
