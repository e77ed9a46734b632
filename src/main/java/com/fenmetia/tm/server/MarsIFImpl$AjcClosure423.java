/*
 * Proceeds into the body that writes modification logs comparing an old and a new issue: run casts
 * nine state slots, unboxes the flag, and calls the static method.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure423 extends AroundClosure {

    public MarsIFImpl$AjcClosure423(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        Object ajc$result;
        MarsIFImpl ajc$this;
        MarsIFImpl target;
        Company fcy;
        User fu;
        Issue oldissue;
        Issue newissue;
        String[] fields;
        boolean onlyByAll;
        JoinPoint ajc$this_jp;
        ajc$this = (MarsIFImpl) state[0];
        target = (MarsIFImpl) state[1];
        fcy = (Company) state[2];
        fu = (User) state[3];
        oldissue = (Issue) state[4];
        newissue = (Issue) state[5];
        // Slot 6 must be a String array naming the compared fields; any other array type fails the
        // cast.
        fields = (String[]) state[6];
        // The flag is kept boxed in slot 7 and is unboxed with Conversions.booleanValue.
        onlyByAll = Conversions.booleanValue(state[7]);
        ajc$this_jp = (JoinPoint) state[8];
        ajc$result = null;
        MarsIFImpl.makeMarsIssueModLogs_aroundBody422(ajc$this, target, fcy, fu, oldissue, newissue, fields, onlyByAll, ajc$this_jp);
        return ajc$result;
    }
}
