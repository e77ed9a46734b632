/*
 * Runs updateIssueTypeHandleMode for AspectJ around advice, using only captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure291 extends AroundClosure {
    public MarsIFImpl$AjcClosure291(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver comes from state[0], so the args passed to run are ignored; state[3] is
        // unboxed to int and state[4] is cast to raw List.
        MarsIFImpl.updateIssueTypeHandleMode_aroundBody290((MarsIFImpl)state[0], (Company)state[1], (FormSetting)state[2], Conversions.intValue(state[3]), (List)state[4], (JoinPoint)state[5]);
        return null;
    }
}
