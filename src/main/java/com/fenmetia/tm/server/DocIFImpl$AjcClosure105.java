/*
 * Unpacks seven state slots and runs DocIFImpl.createDocAccessListModLog_aroundBody104 with them.
 * It returns null because the body gives no result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("unchecked")
	public class DocIFImpl$AjcClosure105 extends AroundClosure {
    public DocIFImpl$AjcClosure105(Object[] state) { super(state); }
    
    @Override
    public Object run(Object[] args) {
        Object _this = state[0];
        
        DocIFImpl docObj = (DocIFImpl) state[1];
        Company c = (Company)state[2];
        int actTime = Conversions.intValue(state[3]);
        int userId = Conversions.intValue(state[4]);
        // The StringBuilder is passed by reference, so anything the body appends is visible to
        // whoever stored it in slot 5.
        StringBuilder sql = (StringBuilder)state[5];
        JoinPoint joinPoint = (JoinPoint) state[6];
        DocIFImpl.createDocAccessListModLog_aroundBody104((DocIFImpl)_this , docObj, c, actTime , userId, sql, joinPoint);
        return null;
    }
}
