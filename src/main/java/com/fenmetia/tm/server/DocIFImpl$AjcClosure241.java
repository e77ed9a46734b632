/*
 * Lets around advice resume batchCreateDoc: run unpacks a Company, User, ProjectPath, FormSetting,
 * List and JoinPoint into batchCreateDoc_aroundBody240, then returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure241 extends AroundClosure {

    public DocIFImpl$AjcClosure241(Object[] arguments) {
        super(arguments);
    }

    @Override
    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // The DocIFImpl receiver is read from run's own array, so it follows whatever the advice
        // supplies. The other six values come from state indexes 1 to 6.
        DocIFImpl.batchCreateDoc_aroundBody240((DocIFImpl)arguments[0], (Company)state[1], (User)state[2], (ProjectPath)state[3], (FormSetting)state[4], (List)state[5], (JoinPoint)state[6]);
        return null;
    }
}
