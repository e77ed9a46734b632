/*
 * Lets around advice resume addFileDocVersion: run feeds a FormSetting, Project, User, Company,
 * two Docs, an int and the JoinPoint into addFileDocVersion_aroundBody246, then returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure247 extends AroundClosure {

    public DocIFImpl$AjcClosure247(Object[] arguments) {
        super(arguments);
    }

    @Override
    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // The receiver is read from run's array, so a target the advice supplies when proceeding
        // is used. The rest comes from state indexes 1 to 8, and the int at 6 lies between the two
        // Docs.
        DocIFImpl.addFileDocVersion_aroundBody246((DocIFImpl)arguments[0], (FormSetting)state[1], (Project)state[2], (User)state[3], (Company)state[4], (Doc)state[5], Conversions.intValue(state[6]), (Doc)state[7], (JoinPoint)state[8]);
        return null;
    }
}
