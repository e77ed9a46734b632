/*
 * Stores an argument array and, when run, calls UpdateTaskImpl.doAggregation_aroundBody34 with the
 * slots converted, returning null.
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

public class UpdateTaskImpl$AjcClosure35 extends AroundClosure {
    public UpdateTaskImpl$AjcClosure35(final Object[] rfs) {
        // The array becomes this.state; its slot order must match the order run reads.
        super(rfs);
    }

    @Override
    public Object run(final Object[] array) {
        final Object[] ajc$rfs = this.state;
        // All values come from state, with slot 0 as the UpdateTaskImpl. Slots 6, 12 and 13 are
        // unboxed to boolean and slots 7 and 10 to int, and slot 14 is the JoinPoint.
        UpdateTaskImpl.doAggregation_aroundBody34((UpdateTaskImpl)ajc$rfs[0], (User)ajc$rfs[1], (Company)ajc$rfs[2], (Project)ajc$rfs[3], (TaskBase)ajc$rfs[4], (FormSetting)ajc$rfs[5], Conversions.booleanValue(ajc$rfs[6]), Conversions.intValue(ajc$rfs[7]), (ProjUda)ajc$rfs[8], (ProjectBase)ajc$rfs[9], Conversions.intValue(ajc$rfs[10]), (String[])ajc$rfs[11], Conversions.booleanValue(ajc$rfs[12]), Conversions.booleanValue(ajc$rfs[13]), (JoinPoint)ajc$rfs[14]);
        return null;
    }
}
