/*
 * Proceeds into an issue to-do update body: the receiver is taken from the args given to run,
 * while the company, user, form setting, issue and join point come from the stored state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure425 extends AroundClosure {

    public MarsIFImpl$AjcClosure425(Object[] args) {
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
        // Because slot 0 is read from args, state[0] is not used here; callers of run must put the
        // receiver first.
        ajc$this = (MarsIFImpl) args[0];
        fcy = (Company) state[1];
        fu = (User) state[2];
        fs = (FormSetting) state[3];
        issue = (Issue) state[4];
        ajc$this_jp = (JoinPoint) state[5];
        ajc$result = null;
        MarsIFImpl.updateIssueToDo_aroundBody424(ajc$this, fcy, fu, fs, issue, ajc$this_jp);
        return ajc$result;
    }
}
