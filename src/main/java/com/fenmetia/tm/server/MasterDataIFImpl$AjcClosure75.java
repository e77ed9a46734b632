/*
 * Lets AspectJ around advice proceed into the static updateMasterDataForSorting body, with every
 * argument, receiver included, taken from captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MasterDataIFImpl$AjcClosure75 extends AroundClosure {
    
    public MasterDataIFImpl$AjcClosure75(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot 0 supplies the instance, and slots 1 and 2 are boxed ints unwrapped by
        // Conversions.intValue.
        MasterDataIFImpl.updateMasterDataForSorting_aroundBody74((MasterDataIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
