/*
 * Lets around advice resume executeIssueSubstitutionProcess_aroundBody954 through proceed, taking
 * the receiver from run's argument and the Company, User, JSONObject and JoinPoint from captured
 * state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.json.JSONObject;

public class MarsIFImpl$AjcClosure955 extends AroundClosure {
    public MarsIFImpl$AjcClosure955(final Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(final Object[] state) {
        final Object[] ajc$state = super.state;
        MarsIFImpl.executeIssueSubstitutionProcess_aroundBody954((MarsIFImpl)state[0], (Company)ajc$state[1], (User)ajc$state[2], (JSONObject)ajc$state[3], (JoinPoint)ajc$state[4]);
        // The body has no result, so null is returned.
        return null;
    }
}
