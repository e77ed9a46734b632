/*
 * Lets an around advice proceed into ProjTemplateIFImpl.deleteProjTemplate_aroundBody8 using the
 * captured state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjTemplateIFImpl$AjcClosure9 extends AroundClosure {
    public ProjTemplateIFImpl$AjcClosure9(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // state[0] and state[1] are both cast to ProjTemplateIFImpl, and state[2] is unboxed to
        // the int argument; run's args are ignored and null is returned.
        ProjTemplateIFImpl.deleteProjTemplate_aroundBody8((ProjTemplateIFImpl) state[0], (ProjTemplateIFImpl) state[1], Conversions.intValue(state[2]), (Company) state[3], (FormSetting) state[4], (JoinPoint) state[5]);
        return null;
    }
}
