/*
 * Lets AspectJ around advice proceed into the static updateMasterDataForSorting body, taking every
 * argument, including both MasterDataIFImpl references, from the closure's captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MasterDataIFImpl$AjcClosure59 extends AroundClosure {
    
    public MasterDataIFImpl$AjcClosure59(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slots 0 and 1 hold MasterDataIFImpl objects, and slots 2 and 3 are boxed ints unwrapped
        // by Conversions.intValue.
        MasterDataIFImpl.updateMasterDataForSorting_aroundBody58((MasterDataIFImpl) state[0], (MasterDataIFImpl) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
