/*
 * Stores an argument array and, when run, calls UpdateTaskImpl.doAggregation_aroundBody12 with the
 * slots converted to its parameter types, returning null.
 */
package com.fenmetia.tm.server.task;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UpdateTaskImpl$AjcClosure13 extends AroundClosure {
    /**
     * The array becomes this.state; its positions must match the order used in run.
     */
    public UpdateTaskImpl$AjcClosure13(final Object[] rfs) {
        super(rfs);
    }

    @Override
    public Object run(final Object[] array) {
        final Object[] ajc$rfs = this.state;
        // Slots 0 and 1 are cast to UpdateTaskImpl. Slot 7 is unboxed to boolean, slots 8 and 11
        // to int, and slots 13 and 14 to boolean. Slot 12 stays a String array and slot 15 is the
        // JoinPoint.
        UpdateTaskImpl.doAggregation_aroundBody12((UpdateTaskImpl)ajc$rfs[0], (UpdateTaskImpl)ajc$rfs[1], (User)ajc$rfs[2], (Company)ajc$rfs[3], (Project)ajc$rfs[4], (TaskBase)ajc$rfs[5], (FormSetting)ajc$rfs[6], Conversions.booleanValue(ajc$rfs[7]), Conversions.intValue(ajc$rfs[8]), (ProjUda)ajc$rfs[9], (ProjectBase)ajc$rfs[10], Conversions.intValue(ajc$rfs[11]), (String[])ajc$rfs[12], Conversions.booleanValue(ajc$rfs[13]), Conversions.booleanValue(ajc$rfs[14]), (JoinPoint)ajc$rfs[15]);
        return null;
    }
}
