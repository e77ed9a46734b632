/*
 * Lets around advice resume batchCreateDoc by replaying seven captured values into
 * batchCreateDoc_aroundBody242 and returning null to the advice.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure243 extends AroundClosure {

    public DocIFImpl$AjcClosure243(Object[] arguments) {
        super(arguments);
    }

    @Override
    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // The receiver and all the other values come from state, so the array passed to run does
        // not change the call. The List sits at index 5 and the JoinPoint at 6.
        DocIFImpl.batchCreateDoc_aroundBody242((DocIFImpl)state[0], (Company)state[1], (User)state[2], (ProjectPath)state[3], (FormSetting)state[4], (List)state[5], (JoinPoint)state[6]);
        return null;
    }
}
