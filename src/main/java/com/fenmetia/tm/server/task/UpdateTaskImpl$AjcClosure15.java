/*
 * Stores an argument array and, when run, calls UpdateTaskImpl.createProcessInstance_aroundBody14
 * with the slots converted, returning its int result boxed as an Integer.
 */
package com.fenmetia.tm.server.task;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UpdateTaskImpl$AjcClosure15 extends AroundClosure {
    public UpdateTaskImpl$AjcClosure15(final Object[] rfs) {
        // The array becomes this.state; run reads 18 slots from it by position.
        super(rfs);
    }

    @Override
    public Object run(final Object[] array) {
        final Object[] ajc$rfs = this.state;
        // Slots 6, 7, 9 to 12 and 14 are unboxed to int and slot 8 to boolean, while slot 13 stays
        // an Integer. Conversions.intObject boxes the int result because run must return an
        // Object.
        return Conversions.intObject(UpdateTaskImpl.createProcessInstance_aroundBody14((UpdateTaskImpl)ajc$rfs[0], (UpdateTaskImpl)ajc$rfs[1], (User)ajc$rfs[2], (Company)ajc$rfs[3], (Project)ajc$rfs[4], (TaskBase)ajc$rfs[5], Conversions.intValue(ajc$rfs[6]), Conversions.intValue(ajc$rfs[7]), Conversions.booleanValue(ajc$rfs[8]), Conversions.intValue(ajc$rfs[9]), Conversions.intValue(ajc$rfs[10]), Conversions.intValue(ajc$rfs[11]), Conversions.intValue(ajc$rfs[12]), (Integer)ajc$rfs[13], Conversions.intValue(ajc$rfs[14]), (User)ajc$rfs[15], (Map)ajc$rfs[16], (JoinPoint)ajc$rfs[17]));
    }
}
