/*
 * Lets around advice proceed into DocIFImpl.fetchSn_aroundBody102 by rebuilding its eight
 * arguments from the state array: target, SnGeneratorIF, company, project id, document, sequence
 * id, product type and JoinPoint.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("unchecked")
	public class DocIFImpl$AjcClosure103 extends AroundClosure {
    public DocIFImpl$AjcClosure103(Object[] state) { super(state); }
    
    @Override
    public Object run(Object[] args) {
        Object _this = state[0];
        SnGeneratorIF snGenIF = (SnGeneratorIF) state[1];
        Company co = (Company)state[2];
        // A null slot 3 becomes project id 0 through Conversions.intValue.
        int pId = Conversions.intValue(state[3]);
        Doc doc = (Doc)state[4];
        String seqId = (String)state[5];
        String productType = (String)state[6];
        JoinPoint joinPoint = (JoinPoint) state[7];
        // The body's result is returned unchanged, with no boxing step.
        return DocIFImpl.fetchSn_aroundBody102((DocIFImpl)_this , snGenIF, co, pId, doc, seqId, productType, joinPoint);
        
    }
}
