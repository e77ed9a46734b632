/*
 * Lets AspectJ around advice proceed into the static rearrangeMasterDataSeqNo body, with two ints
 * and the join point taken from captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MasterDataIFImpl$AjcClosure67 extends AroundClosure {
    
    public MasterDataIFImpl$AjcClosure67(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The instance is read from the proceed arguments at args[0], so the advice decides which
        // object the body runs against.
        MasterDataIFImpl.rearrangeMasterDataSeqNo_aroundBody66((MasterDataIFImpl) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
