/*
 * Lets AspectJ around advice proceed into createCompleteIssueType with a Company, a FormSetting
 * and three lists.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure273 extends AroundClosure {
    public MarsIFImpl$AjcClosure273(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver comes from args[0] handed to run, letting advice supply a different target;
        // the three lists are cast to raw List.
        MarsIFImpl.createCompleteIssueType_aroundBody272((MarsIFImpl)args[0], (Company)state[1], (FormSetting)state[2], (List)state[3], (List)state[4], (List)state[5], (JoinPoint)state[6]);
        return null;
    }
}
