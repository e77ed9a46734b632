/*
 * Lets around advice resume createProjHref: run unpacks captured values into
 * createProjHref_aroundBody24 and boxes the body's int result with Conversions.intObject, because
 * run must return an Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure25 extends AroundClosure {

    public DocIFImpl$AjcClosure25(Object[] arguments) {
        super(arguments);
    }

    @Override
    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // The DocIFImpl receiver comes from run's array instead of state, so the advice's choice
        // of target takes effect. The User, Company, two unboxed ints, FormSetting, ProjectPath
        // and JoinPoint come from state indexes 1 to 7.
        return Conversions.intObject(DocIFImpl.createProjHref_aroundBody24((DocIFImpl)arguments[0], (User)state[1], (Company)state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (FormSetting)state[5], (ProjectPath)state[6], (JoinPoint)state[7]));
    }
}
