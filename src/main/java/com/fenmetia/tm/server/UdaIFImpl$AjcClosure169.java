/*
 * AspectJ around-closure through which around advice proceeds into addAggregatedUda_aroundBody168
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

public class UdaIFImpl$AjcClosure169 extends AroundClosure {
    public UdaIFImpl$AjcClosure169(Object[] args) {
        super(args);
    }

    /**
     * The body's result is returned unchanged, with no boxing. All arguments, the target included,
     * come from state slots 0 to 6, with FormSetting and List placed before Project.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        return UdaIFImpl.addAggregatedUda_aroundBody168((UdaIFImpl) state[0],
                (Company) state[1], (User) state[2], (FormSetting) state[3], (List) state[4], (Project) state[5],
                (JoinPoint) state[6]);
    }
}
