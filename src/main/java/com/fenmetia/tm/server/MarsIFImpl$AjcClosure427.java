/*
 * Resumes the second issue to-do update body, casting six stored state slots (receiver, Company,
 * User, FormSetting, Issue, join point) and passing them on unchanged.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure427 extends AroundClosure {

    public MarsIFImpl$AjcClosure427(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        Object ajc$result;
        MarsIFImpl ajc$this;
        Company fcy;
        User fu;
        FormSetting fs;
        Issue issue;
        JoinPoint ajc$this_jp;
        // Unlike the closure for the first to-do body, every value here, the receiver included,
        // comes from state, so the args given to run are ignored.
        ajc$this = (MarsIFImpl) state[0];
        fcy = (Company) state[1];
        fu = (User) state[2];
        fs = (FormSetting) state[3];
        issue = (Issue) state[4];
        ajc$this_jp = (JoinPoint) state[5];
        ajc$result = null;
        MarsIFImpl.updateIssueToDo_aroundBody426(ajc$this, fcy, fu, fs, issue, ajc$this_jp);
        return ajc$result;
    }
}
