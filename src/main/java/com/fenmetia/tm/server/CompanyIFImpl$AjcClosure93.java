/*
 * Runs setUploadedIconPicture_aroundBody92 as an AspectJ around closure. The target, Company,
 * File, two Strings and the JoinPoint are all read from state slots 0 to 5. run returns null
 * because the body is void.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CompanyIFImpl$AjcClosure93 extends AroundClosure {
    public CompanyIFImpl$AjcClosure93(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        CompanyIFImpl.setUploadedIconPicture_aroundBody92((CompanyIFImpl)state[0], (Company)state[1], (File)state[2], (String)state[3], (String)state[4], (JoinPoint)state[5]);
        return null;
    }
}
