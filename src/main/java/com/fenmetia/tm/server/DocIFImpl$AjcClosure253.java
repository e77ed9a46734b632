/*
 * Lets around advice resume addFileDocVersionForSingleRow: run passes a Project, User, Company,
 * two Docs, a FormSetting and the JoinPoint to addFileDocVersionForSingleRow_aroundBody252, then
 * returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure253 extends AroundClosure {

    public DocIFImpl$AjcClosure253(Object[] arguments) {
        super(arguments);
    }

    @Override
    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // The receiver is read from run's array, so the advice can supply it; the rest comes from
        // state. The two Docs sit next to each other at 4 and 5, so swapping them would not be
        // caught by any cast.
        DocIFImpl.addFileDocVersionForSingleRow_aroundBody252((DocIFImpl)arguments[0], (Project)state[1], (User)state[2], (Company)state[3], (Doc)state[4], (Doc)state[5], (FormSetting)state[6], (JoinPoint)state[7]);
        return null;
    }
}
