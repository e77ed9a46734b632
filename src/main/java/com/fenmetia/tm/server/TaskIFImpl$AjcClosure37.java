/*
 * Passes a stored createMultipleTask call to createMultipleTask_aroundBody36 and returns its
 * result to the advice that proceeded. The call carries user, company, project, five ints, a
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

public class TaskIFImpl$AjcClosure37 extends AroundClosure {

    /**
     * The array becomes the state read by run, so a change in the body's parameter order needs the
     * same change here.
     */
    public TaskIFImpl$AjcClosure37(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Every value, receiver included, comes from state. Slots 4 to 8 are unboxed to int and
        // slot 12 to boolean, and the result is returned without conversion.
        return TaskIFImpl.createMultipleTask_aroundBody36((TaskIFImpl) state[0], (User) state[1], (Company) state[2], (Project) state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.intValue(state[7]), Conversions.intValue(state[8]), (FormSetting) state[9], (ProjectPath) state[10], (HttpLanguage) state[11], Conversions.booleanValue(state[12]), (ValidationException) state[13], (JoinPoint) state[14]);
    }
}
