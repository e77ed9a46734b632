/*
 * Lets AspectJ around advice proceed into the static batchUpdateMasterDataGroupKey body, with a
 * raw List and the join point from captured state.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MasterDataIFImpl$AjcClosure77 extends AroundClosure {
    
    public MasterDataIFImpl$AjcClosure77(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from args[0], so the advice decides which object is used. The List is
        // cast raw.
        MasterDataIFImpl.batchUpdateMasterDataGroupKey_aroundBody76((MasterDataIFImpl) args[0], (List) state[1], (JoinPoint) state[2]);
        return null;
    }
}
