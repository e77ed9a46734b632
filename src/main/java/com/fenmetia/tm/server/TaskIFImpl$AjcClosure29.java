/*
 * Passes a stored createTask call to createTask_aroundBody28 when AspectJ around advice proceeds.
 * The call carries a JDBC Connection, user, company, project, four ints, a FormSetting, three
 * flags and a ValidationException.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import java.sql.Connection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskIFImpl$AjcClosure29 extends AroundClosure {

    /**
     * The array becomes the state read by run, and its slot order is fixed by whoever builds it.
     */
    public TaskIFImpl$AjcClosure29(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The body's int result is boxed with intObject because run must return an Object. Slots 5
        // to 8 are unboxed to int and 10 to 12 to boolean, so moving a slot would mistype a value.
        return Conversions.intObject(TaskIFImpl.createTask_aroundBody28((TaskIFImpl) state[0], (Connection) state[1], (User) state[2], (Company) state[3], (Project) state[4], Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.intValue(state[7]), Conversions.intValue(state[8]), (FormSetting) state[9], Conversions.booleanValue(state[10]), Conversions.booleanValue(state[11]), Conversions.booleanValue(state[12]), (ValidationException) state[13], (JoinPoint) state[14]));
    }
}
