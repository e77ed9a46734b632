/*
 * Closure for AspectJ around advice; on proceed it runs UdaIFImpl.addAggregatedUda_aroundBody36
 * and passes that body's Object result straight back to the advice.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure37 extends AroundClosure {

    public UdaIFImpl$AjcClosure37(Object[] os) {
        super(os);
    }

    @Override
    public Object run(Object[] os) {
        Object[] state = this.state;
        // Two UdaIFImpl values are read, from state slots 0 and 1. They are followed by Company,
        // User, FormSetting, List and Project in slots 2 to 6, and the JoinPoint in slot 7.
        return UdaIFImpl.addAggregatedUda_aroundBody36((UdaIFImpl) state[0], (UdaIFImpl) state[1], (Company) state[2], (User) state[3], (FormSetting) state[4], (List) state[5], (Project) state[6], (JoinPoint) state[7]);
    }
}
