/*
 * AspectJ around closure that replays exchangeMasterDataSeqNo_aroundBody14 when advice proceeds,
 * drawing on both run's argument array and the captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("rawtypes")
public class MasterDataIFImpl$AjcClosure15 extends AroundClosure {
    public MasterDataIFImpl$AjcClosure15(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The MasterDataIFImpl instance is read from args[0] of run, not from state; state slots 1
        // to 4 are unboxed to int and slot 5 is the join point.
        MasterDataIFImpl.exchangeMasterDataSeqNo_aroundBody14((MasterDataIFImpl)args[0],Conversions.intValue(state[1]),Conversions.intValue(state[2]),Conversions.intValue(state[3]),Conversions.intValue(state[4]),(JoinPoint)state[5]);
        return null;
    }
}
