/*
 * Runs createCompany_aroundBody8 as an AspectJ around closure. The target, Domain, FormSetting and
 * JoinPoint are all read from state slots 0 to 3, and Conversions.intObject boxes the int result
 * so that run can return it as an Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Domain;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CompanyIFImpl$AjcClosure9 extends AroundClosure {
    public CompanyIFImpl$AjcClosure9(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        return Conversions.intObject(CompanyIFImpl.createCompany_aroundBody8((CompanyIFImpl)state[0], (Domain)state[1], (FormSetting)state[2], (JoinPoint)state[3]));
    }
}
