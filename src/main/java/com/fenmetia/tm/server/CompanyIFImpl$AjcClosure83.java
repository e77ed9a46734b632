/*
 * Runs setCompanyIcon2_aroundBody82 as an AspectJ around closure. The target comes from args[0] of
 * run, and Company, String and JoinPoint come from state slots 1 to 3. The body returns nothing,
 * so run returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CompanyIFImpl$AjcClosure83 extends AroundClosure {
    public CompanyIFImpl$AjcClosure83(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        CompanyIFImpl.setCompanyIcon2_aroundBody82((CompanyIFImpl)args[0], (Company)state[1], (String)state[2], (JoinPoint)state[3]);
        return null;
    }
}
