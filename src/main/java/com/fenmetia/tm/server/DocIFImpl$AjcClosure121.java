/*
 * Hands the target, a second DocIFImpl, user, company and two raw lists from the state array to
 * DocIFImpl.doBatchArchiveDocs_aroundBody120, then returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("unchecked")
	public class DocIFImpl$AjcClosure121 extends AroundClosure {
    public DocIFImpl$AjcClosure121(Object[] state) { super(state); }
    
    @Override
    public Object run(Object[] args) {
        Object _this = state[0];
        DocIFImpl docObj = (DocIFImpl)state[1];
        User u = (User)state[2];
        Company c = (Company)state[3];
        // The lists are raw and passed by reference, so their element types are not checked here
        // and any change the body makes is seen by the caller.
        List physicalFile = (List)state[4];        
        List movePhysicalFile = (List)state[5];
        JoinPoint joinPoint = (JoinPoint) state[6];
        DocIFImpl.doBatchArchiveDocs_aroundBody120((DocIFImpl)_this  , docObj, u, c, physicalFile, movePhysicalFile, joinPoint);
        
        return null;
    }
}
