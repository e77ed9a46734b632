/*
 * Lets AspectJ around advice proceed into the static batchUpdateMasterDataGroupKey body, passing
 * two MasterDataIFImpl references and a raw List from captured state.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MasterDataIFImpl$AjcClosure71 extends AroundClosure {
    
    public MasterDataIFImpl$AjcClosure71(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The List is cast without a type argument, so its element type is not checked here.
        MasterDataIFImpl.batchUpdateMasterDataGroupKey_aroundBody70((MasterDataIFImpl) state[0], (MasterDataIFImpl) state[1], (List) state[2], (JoinPoint) state[3]);
        return null;
    }
}
