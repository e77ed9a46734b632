/*
 * Passes a stored createMultipleTask call to createMultipleTask_aroundBody34 and returns its
 * result to the proceeding advice. The call carries user, company, project, five ints, a
 * FormSetting, a ProjectPath, an HttpLanguage, one flag and a ValidationException.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskIFImpl$AjcClosure35 extends AroundClosure {

    /**
     * The array becomes the state read by run, and its slot order must match the body's
     * parameters.
     */
    public TaskIFImpl$AjcClosure35(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's arguments, and the rest come from state. Slots 4 to 8 are
        // unboxed to int and slot 12 to boolean. The body's result is returned as is, with no
        // boxing.
        return TaskIFImpl.createMultipleTask_aroundBody34((TaskIFImpl) args[0], (User) state[1], (Company) state[2], (Project) state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.intValue(state[7]), Conversions.intValue(state[8]), (FormSetting) state[9], (ProjectPath) state[10], (HttpLanguage) state[11], Conversions.booleanValue(state[12]), (ValidationException) state[13], (JoinPoint) state[14]);
    }
}
