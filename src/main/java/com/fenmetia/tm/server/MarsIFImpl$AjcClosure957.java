/*
 * Lets around advice resume executeIssueSubstitutionProcess_aroundBody956 through proceed, reading
 * the receiver and every other argument from captured state rather than from run's argument.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.json.JSONObject;

public class MarsIFImpl$AjcClosure957 extends AroundClosure {
    public MarsIFImpl$AjcClosure957(final Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(final Object[] state) {
        final Object[] ajc$state = super.state;
        MarsIFImpl.executeIssueSubstitutionProcess_aroundBody956((MarsIFImpl)ajc$state[0], (Company)ajc$state[1], (User)ajc$state[2], (JSONObject)ajc$state[3], (JoinPoint)ajc$state[4]);
        // The body has no result, so run returns null.
        return null;
    }
}
