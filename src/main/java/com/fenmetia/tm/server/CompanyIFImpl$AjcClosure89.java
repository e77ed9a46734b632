/*
 * Runs setCompanyIcon3_aroundBody88 as an AspectJ around closure. The target, Company, String and
 * JoinPoint are all read from state slots 0 to 3. The body returns nothing, so run returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CompanyIFImpl$AjcClosure89 extends AroundClosure {
    public CompanyIFImpl$AjcClosure89(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        CompanyIFImpl.setCompanyIcon3_aroundBody88((CompanyIFImpl)state[0], (Company)state[1], (String)state[2], (JoinPoint)state[3]);
        return null;
    }
}
