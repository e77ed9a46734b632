/*
 * Lets AspectJ around advice proceed into the static batchUpdateMasterDataGroupKey body, with
 * every argument, receiver included, taken from captured state.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MasterDataIFImpl$AjcClosure79 extends AroundClosure {
    
    public MasterDataIFImpl$AjcClosure79(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot 0 supplies the instance, and the List in slot 1 is cast without a type argument.
        MasterDataIFImpl.batchUpdateMasterDataGroupKey_aroundBody78((MasterDataIFImpl) state[0], (List) state[1], (JoinPoint) state[2]);
        return null;
    }
}
