/*
 * Replays one moveDoc_aroundBody170 call with every argument, including the DocIFImpl receiver in
 * slot 0, read from the nine-slot state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure171 extends AroundClosure {
    public DocIFImpl$AjcClosure171(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = this.state;
        // Unlike the closure for moveDoc_aroundBody168, the receiver is state[0] and os is
        // ignored; slot 7 is unboxed to int and run returns null.
        DocIFImpl.moveDoc_aroundBody170((DocIFImpl)state[0], (User)state[1], (Company)state[2], (Project)state[3], (Doc)state[4], (FormSetting)state[5], (ProjectPath)state[6], Conversions.intValue(state[7]), (JoinPoint)state[8]);
        return null;
    }
}
