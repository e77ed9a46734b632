/*
 * AspectJ around closure: when advice proceeds, run replays rearrangeMasterDataSeqNo_aroundBody12
 * from the state array captured by the constructor.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("rawtypes")
public class MasterDataIFImpl$AjcClosure13 extends AroundClosure {
    public MasterDataIFImpl$AjcClosure13(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 and 1 are cast to MasterDataIFImpl, slots 2 and 3 are unboxed to int, and slot 4
        // is the join point; a mismatched slot type throws ClassCastException.
        MasterDataIFImpl.rearrangeMasterDataSeqNo_aroundBody12((MasterDataIFImpl)state[0],(MasterDataIFImpl)state[1],Conversions.intValue(state[2]),Conversions.intValue(state[3]),(JoinPoint)state[4]);
        return null;
    }
}
