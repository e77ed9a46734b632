/*
 * Lets AspectJ around advice proceed into the static updateMasterDataGroup body, with every
 * argument, the receiver included, taken from captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.json.JSONArray;

public class MasterDataIFImpl$AjcClosure65 extends AroundClosure {
    
    public MasterDataIFImpl$AjcClosure65(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Unlike the args-based variant, slot 0 of state supplies the instance, so the advice
        // cannot swap the receiver.
        MasterDataIFImpl.updateMasterDataGroup_aroundBody64((MasterDataIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JSONArray) state[5], (JoinPoint) state[6]);
        return null;
    }
}
