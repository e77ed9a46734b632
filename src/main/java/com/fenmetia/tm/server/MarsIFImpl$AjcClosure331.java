/*
 * Lets around advice resume updateProjIssueTypeSeqNo_aroundBody330 with two ints, a FormSetting, a
 * List and a join point read from state slots 1 to 5, returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure331 extends AroundClosure {

    public MarsIFImpl$AjcClosure331(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MarsIFImpl ajc$this = (MarsIFImpl) args[0];
        int arg1 = Conversions.intValue(state[1]);
        int arg2 = Conversions.intValue(state[2]);
        FormSetting arg3 = (FormSetting) state[3];
        // The cast to the raw List checks only that the slot holds a List; its elements are not
        // checked here.
        List arg4 = (List) state[4];
        JoinPoint ajc$tjp$0 = (JoinPoint) state[5];
        MarsIFImpl.updateProjIssueTypeSeqNo_aroundBody330(ajc$this, arg1, arg2, arg3, arg4, ajc$tjp$0);
        return null;
    }
}
