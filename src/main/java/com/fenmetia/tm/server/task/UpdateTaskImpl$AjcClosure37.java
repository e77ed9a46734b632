/*
 * Stores an argument array and, when run, calls UpdateTaskImpl.createProcessInstance_aroundBody36,
 * returning its int result boxed as an Integer.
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

public class UpdateTaskImpl$AjcClosure37 extends AroundClosure {
    public UpdateTaskImpl$AjcClosure37(final Object[] rfs) {
        // The array becomes this.state; slots 1 to 16 must follow the parameter order.
        super(rfs);
    }

    @Override
    public Object run(final Object[] array) {
        final Object[] ajc$rfs = this.state;
        // The UpdateTaskImpl comes from element 0 of run's argument. State slots 5, 6, 8 to 11 and
        // 13 are unboxed to int and slot 7 to boolean, while slot 12 stays an Integer.
        return Conversions.intObject(UpdateTaskImpl.createProcessInstance_aroundBody36((UpdateTaskImpl)array[0], (User)ajc$rfs[1], (Company)ajc$rfs[2], (Project)ajc$rfs[3], (TaskBase)ajc$rfs[4], Conversions.intValue(ajc$rfs[5]), Conversions.intValue(ajc$rfs[6]), Conversions.booleanValue(ajc$rfs[7]), Conversions.intValue(ajc$rfs[8]), Conversions.intValue(ajc$rfs[9]), Conversions.intValue(ajc$rfs[10]), Conversions.intValue(ajc$rfs[11]), (Integer)ajc$rfs[12], Conversions.intValue(ajc$rfs[13]), (User)ajc$rfs[14], (Map)ajc$rfs[15], (JoinPoint)ajc$rfs[16]));
    }
}
