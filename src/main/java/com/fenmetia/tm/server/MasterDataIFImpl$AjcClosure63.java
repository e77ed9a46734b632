/*
 * Lets AspectJ around advice proceed into the static updateMasterDataGroup body, with four ints, a
 * JSONArray and the join point taken from captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.json.JSONArray;

public class MasterDataIFImpl$AjcClosure63 extends AroundClosure {
    
    public MasterDataIFImpl$AjcClosure63(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from the proceed call's args[0], not from state[0], so whatever
        // instance the advice passes is the one the body gets.
        MasterDataIFImpl.updateMasterDataGroup_aroundBody62((MasterDataIFImpl) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JSONArray) state[5], (JoinPoint) state[6]);
        return null;
    }
}
