/*
 * Runs createCompleteIssueType for AspectJ around advice, using only captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure275 extends AroundClosure {
    public MarsIFImpl$AjcClosure275(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is state[0]; the three raw List slots are passed on without any check of
        // their elements, and the void body yields null.
        MarsIFImpl.createCompleteIssueType_aroundBody274((MarsIFImpl)state[0], (Company)state[1], (FormSetting)state[2], (List)state[3], (List)state[4], (List)state[5], (JoinPoint)state[6]);
        return null;
    }
}
