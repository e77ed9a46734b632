/*
 * Passes a stored importDiAttachmentNameFromExcel call to
 * importDiAttachmentNameFromExcel_aroundBody282 when around advice proceeds. Unlike the closure
 * that reads its receiver from run's arguments, this one takes every value, receiver included,
 * from state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskIFImpl$AjcClosure283 extends AroundClosure {

    public TaskIFImpl$AjcClosure283(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slots 3 and 8 are unboxed to int, and the JoinPoint comes last. Null is returned because
        // the body gives no result.
        TaskIFImpl.importDiAttachmentNameFromExcel_aroundBody282((TaskIFImpl) state[0], (Company) state[1], (User) state[2], Conversions.intValue(state[3]), (File) state[4], (String) state[5], (String) state[6], (String) state[7], Conversions.intValue(state[8]), (JoinPoint) state[9]);
        return null;
    }
}
