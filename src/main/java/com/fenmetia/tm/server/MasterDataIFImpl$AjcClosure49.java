/*
 * AspectJ around closure that replays createMasterDataGroup_aroundBody48 when advice proceeds and,
 * unlike the void closures, hands that body's result back to the advice.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ValidationException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("rawtypes")
public class MasterDataIFImpl$AjcClosure49 extends AroundClosure {
    public MasterDataIFImpl$AjcClosure49(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The instance comes from args[0] of run; state slots 1 and 2 are unboxed to int, slot 3
        // is a String, slot 4 a ValidationException and slot 5 the join point.
        return MasterDataIFImpl.createMasterDataGroup_aroundBody48((MasterDataIFImpl)args[0],Conversions.intValue(state[1]),Conversions.intValue(state[2]),(String)state[3],(ValidationException)state[4],(JoinPoint)state[5]);
    }
}
