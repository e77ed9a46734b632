/*
 * Replays one moveDoc_aroundBody168 call, taking the DocIFImpl receiver from the run argument and
 * the user, company, project, doc, form setting, path, int and JoinPoint from state.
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

public class DocIFImpl$AjcClosure169 extends AroundClosure {
    public DocIFImpl$AjcClosure169(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = this.state;
        // The receiver comes from os[0], not state[0], so the caller of run must put a DocIFImpl
        // first in that array; state[0] is never read.
        DocIFImpl.moveDoc_aroundBody168((DocIFImpl)os[0], (User)state[1], (Company)state[2], (Project)state[3], (Doc)state[4], (FormSetting)state[5], (ProjectPath)state[6], Conversions.intValue(state[7]), (JoinPoint)state[8]);
        return null;
    }
}
