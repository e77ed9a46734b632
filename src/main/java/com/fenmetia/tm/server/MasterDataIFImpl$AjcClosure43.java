/*
 * AspectJ around closure: when advice proceeds, run replays setMasterDataArchiveFlag_aroundBody42
 * using only the eight-slot state array captured by the constructor, and returns null because that
 * body is void.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("rawtypes")
public class MasterDataIFImpl$AjcClosure43 extends AroundClosure {
    public MasterDataIFImpl$AjcClosure43(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 0 is the MasterDataIFImpl instance, followed by Company, User, an int unboxed by
        // Conversions, a raw Set, a boxed boolean, ValidationException and the join point in slot
        // 7.
        MasterDataIFImpl.setMasterDataArchiveFlag_aroundBody42((MasterDataIFImpl)state[0],(Company)state[1],(User)state[2],Conversions.intValue(state[3]),(Set)state[4],Conversions.booleanValue(state[5]),(ValidationException)state[6],(JoinPoint)state[7]);
        return null;
    }
}
