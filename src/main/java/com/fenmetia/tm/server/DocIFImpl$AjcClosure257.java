/*
 * Lets around advice resume updateDocProcess: run unpacks a Company, FormSetting, User, Project,
 * Doc and the JoinPoint into updateDocProcess_aroundBody256 and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure257 extends AroundClosure {

    public DocIFImpl$AjcClosure257(Object[] arguments) {
        super(arguments);
    }

    @Override
    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // The DocIFImpl receiver comes from run's array, so the advice decides the target. The
        // other values come from state indexes 1 to 6 in the body's parameter order.
        DocIFImpl.updateDocProcess_aroundBody256((DocIFImpl)arguments[0], (Company)state[1], (FormSetting)state[2], (User)state[3], (Project)state[4], (Doc)state[5], (JoinPoint)state[6]);
        return null;
    }
}
