/*
 * Calls DocIFImpl.doBatchArchiveDocs_aroundBody128 with the target taken from the run arguments.
 * User, company, two raw lists and the JoinPoint come from state slots 1 to 5, and run returns
 * null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("unchecked")
	public class DocIFImpl$AjcClosure129 extends AroundClosure {
    public DocIFImpl$AjcClosure129(Object[] state) { super(state); }
    
    @Override
    public Object run(Object[] args) {
        // the target object is taken from the arguments passed to run
        Object _this = args[0];
        User u = (User)state[1];
        Company c = (Company)state[2];
        // Both lists are handed on by reference without element checks.
        List newReturnPaths = (List) state[3];
        List deleteBindedDoc = (List)state[4];
        JoinPoint joinPoint = (JoinPoint) state[5];
        DocIFImpl.doBatchArchiveDocs_aroundBody128((DocIFImpl)_this  , u, c, newReturnPaths, deleteBindedDoc, joinPoint);
        return null;
    }
}
