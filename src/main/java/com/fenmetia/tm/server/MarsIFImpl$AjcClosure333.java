/*
 * Replays updateProjIssueTypeSeqNo_aroundBody332 for around advice from a receiver, two ints, a
 * FormSetting, a List and a join point in state slots 0 to 5.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure333 extends AroundClosure {

    public MarsIFImpl$AjcClosure333(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MarsIFImpl ajc$this = (MarsIFImpl) state[0];
        int arg0 = Conversions.intValue(state[1]);
        int arg1 = Conversions.intValue(state[2]);
        FormSetting arg2 = (FormSetting) state[3];
        // Only the List type is checked by this raw cast; element types are left unchecked.
        List arg3 = (List) state[4];
        JoinPoint ajc$tjp$0 = (JoinPoint) state[5];
        MarsIFImpl.updateProjIssueTypeSeqNo_aroundBody332(ajc$this, arg0, arg1, arg2, arg3, ajc$tjp$0);
        return null;
    }
}
