/*
 * Passes a stored importDiAttachmentNameFromExcel call to
 * importDiAttachmentNameFromExcel_aroundBody280 when around advice proceeds, with company, user,
 * file, three strings and two ints.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskIFImpl$AjcClosure281 extends AroundClosure {

    public TaskIFImpl$AjcClosure281(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is read from the arguments passed to run, while every other value comes
        // from state. Slots 3 and 8 are unboxed to int.
        TaskIFImpl.importDiAttachmentNameFromExcel_aroundBody280((TaskIFImpl) args[0], (Company) state[1], (User) state[2], Conversions.intValue(state[3]), (File) state[4], (String) state[5], (String) state[6], (String) state[7], Conversions.intValue(state[8]), (JoinPoint) state[9]);
        // The body is void, so null goes back to the advice.
        return null;
    }
}
