/*
 * AspectJ around closure: when advice proceeds, run replays moveMasterDataSeqNo_aroundBody22
 * entirely from the state array captured by the constructor.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("rawtypes")
public class MasterDataIFImpl$AjcClosure23 extends AroundClosure {
    public MasterDataIFImpl$AjcClosure23(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 0 is the MasterDataIFImpl instance, slots 1 to 4 are unboxed to int, and slot 5 is
        // the join point; the void body leaves run returning null.
        MasterDataIFImpl.moveMasterDataSeqNo_aroundBody22((MasterDataIFImpl)state[0],Conversions.intValue(state[1]),Conversions.intValue(state[2]),Conversions.intValue(state[3]),Conversions.intValue(state[4]),(JoinPoint)state[5]);
        return null;
    }
}
