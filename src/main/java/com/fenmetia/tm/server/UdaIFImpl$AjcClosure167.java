/*
 * AspectJ around-closure through which around advice proceeds into addAggregatedUda_aroundBody166
 * and gets back its object result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure167 extends AroundClosure {
    public UdaIFImpl$AjcClosure167(Object[] args) {
        super(args);
    }

    /**
     * Unlike the int-returning closures, the body's result is passed back as is with no boxing.
     * The target comes from args[0], and FormSetting and the List sit ahead of Project in the
     * argument order.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        return UdaIFImpl.addAggregatedUda_aroundBody166((UdaIFImpl) args[0],
                (Company) state[1], (User) state[2], (FormSetting) state[3], (List) state[4], (Project) state[5],
                (JoinPoint) state[6]);
    }
}
