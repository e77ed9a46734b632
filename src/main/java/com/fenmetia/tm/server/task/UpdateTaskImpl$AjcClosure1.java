/*
 * Holds an argument array for AspectJ's AroundClosure. When run, it calls
 * UpdateTaskImpl.generateLogMessage_aroundBody0 with each slot cast or unboxed to its parameter
 * type, then returns null.
 */
package com.fenmetia.tm.server.task;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UpdateTaskImpl$AjcClosure1 extends AroundClosure {
    /**
     * super stores rfs as this.state, and run reads it by position, so the array's order must
     * match the parameter list exactly.
     */
    public UpdateTaskImpl$AjcClosure1(final Object[] rfs) {
        super(rfs);
    }

    @Override
    public Object run(final Object[] array) {
        final Object[] ajc$rfs = this.state;
        // Slots 0 and 1 are both cast to UpdateTaskImpl. Slots 6 and 13 are unboxed to boolean and
        // slots 7, 14 and 18 to int, while slot 19 stays an Integer. A slot holding the wrong type
        // throws ClassCastException.
        UpdateTaskImpl.generateLogMessage_aroundBody0((UpdateTaskImpl)ajc$rfs[0], (UpdateTaskImpl)ajc$rfs[1], (Company)ajc$rfs[2], (Project)ajc$rfs[3], (TaskBase)ajc$rfs[4], (FormSetting)ajc$rfs[5], Conversions.booleanValue(ajc$rfs[6]), Conversions.intValue(ajc$rfs[7]), (User)ajc$rfs[8], (CtuResourceBundle)ajc$rfs[9], (String)ajc$rfs[10], (String[])ajc$rfs[11], (String[])ajc$rfs[12], Conversions.booleanValue(ajc$rfs[13]), Conversions.intValue(ajc$rfs[14]), (String)ajc$rfs[15], (String)ajc$rfs[16], (String)ajc$rfs[17], Conversions.intValue(ajc$rfs[18]), (Integer)ajc$rfs[19], (StringBuilder)ajc$rfs[20], (JoinPoint)ajc$rfs[21]);
        return null;
    }
}
