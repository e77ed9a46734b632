/*
 * Lets AspectJ around advice proceed into updateIssueTypeHandleMode with a Company, a FormSetting,
 * an int and a list.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure289 extends AroundClosure {
    public MarsIFImpl$AjcClosure289(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is args[0] passed to run, not state[0], so advice may supply another
        // target; state[3] is unboxed to int.
        MarsIFImpl.updateIssueTypeHandleMode_aroundBody288((MarsIFImpl)args[0], (Company)state[1], (FormSetting)state[2], Conversions.intValue(state[3]), (List)state[4], (JoinPoint)state[5]);
        return null;
    }
}
