/*
 * Restores the target, user, company, two raw lists and the JoinPoint from state slots 0 to 5. It
 * runs DocIFImpl.doBatchArchiveDocs_aroundBody130 with them and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("unchecked")
	public class DocIFImpl$AjcClosure131 extends AroundClosure {
    public DocIFImpl$AjcClosure131(Object[] state) { super(state); }
    
    @Override
    public Object run(Object[] args) {
        Object _this = state[0];
        User u = (User)state[1];
        Company c = (Company)state[2];
        List newReturnPaths = (List) state[3];
        List deleteBindedDoc = (List)state[4];
        // The JoinPoint must sit in slot 5, the last slot read.
        JoinPoint joinPoint = (JoinPoint) state[5];
        DocIFImpl.doBatchArchiveDocs_aroundBody130((DocIFImpl)_this  , u, c, newReturnPaths, deleteBindedDoc, joinPoint);
        return null;
    }
}
