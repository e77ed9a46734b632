/*
 * Invokes DocIFImpl.batchArchiveDocs_aroundBody122 with the target from the run arguments. User,
 * company, two raw lists, three flags and the JoinPoint come from state slots 1 to 8. State slot 0
 * is left unread, and run returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("unchecked")
	public class DocIFImpl$AjcClosure123 extends AroundClosure {
    public DocIFImpl$AjcClosure123(Object[] state) { super(state); }
    
    @Override
    public Object run(Object[] args) {
        // the target object is taken from the arguments passed to run
        Object _this = args[0];
        
        User u = (User)state[1];
        Company c = (Company)state[2];
        List docList = (List) state[3];
        List processLogs = (List)state[4];
        // Each of the three flags reads as false if its slot is null.
        boolean rollback = Conversions.booleanValue(state[5]);
        boolean is9iaDocUse = Conversions.booleanValue(state[6]);
        boolean isTcUse = Conversions.booleanValue(state[7]);
        JoinPoint joinPoint = (JoinPoint) state[8];
        DocIFImpl.batchArchiveDocs_aroundBody122((DocIFImpl)_this , u, c, docList, processLogs, rollback, is9iaDocUse, isTcUse, joinPoint);
        return null;
    }
}
