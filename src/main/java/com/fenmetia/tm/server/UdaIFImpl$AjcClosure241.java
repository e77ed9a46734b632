/*
 * Lets AspectJ around advice call `UdaIFImpl.enableWorkSheetBias_aroundBody240` through `run`.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.WorkSheet;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure241 extends AroundClosure {

    public UdaIFImpl$AjcClosure241(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 and 1 are both `UdaIFImpl`. `Company`, `WorkSheet` and a raw `List` follow, and
        // the join point sits in slot 5.
        UdaIFImpl.enableWorkSheetBias_aroundBody240((UdaIFImpl) state[0], (UdaIFImpl) state[1], (Company) state[2], (WorkSheet) state[3], (List) state[4], (JoinPoint) state[5]);
        return null;
    }
}
