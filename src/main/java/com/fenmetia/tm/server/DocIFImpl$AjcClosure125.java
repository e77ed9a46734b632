/*
 * Rebuilds the arguments of DocIFImpl.batchArchiveDocs_aroundBody124 from state slots 0 to 8,
 * target first and JoinPoint last. It calls the body and returns null because the body has no
 * result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("unchecked")
	public class DocIFImpl$AjcClosure125 extends AroundClosure {
    public DocIFImpl$AjcClosure125(Object[] state) { super(state); }
    
    @Override
    public Object run(Object[] args) {
        Object _this = state[0];
        
        User u = (User)state[1];
        Company c = (Company)state[2];
        // Slots 3 and 4 are raw lists passed through by reference. Their names differ from the 122
        // variant, but the positions and types match.
        List deleteBindedDoc = (List) state[3];
        List batchArchiveDocIds = (List)state[4];
        boolean rollback = Conversions.booleanValue(state[5]);
        boolean is9iaDocUse = Conversions.booleanValue(state[6]);
        boolean isTcUse = Conversions.booleanValue(state[7]);
        JoinPoint joinPoint = (JoinPoint) state[8];
         DocIFImpl.batchArchiveDocs_aroundBody124((DocIFImpl)_this , u, c, deleteBindedDoc, batchArchiveDocIds, rollback, is9iaDocUse, isTcUse, joinPoint);
         return null;
    }
}
