/*
 * Lets around advice resume createIssueSubstitutionProcess_aroundBody950 through proceed, taking
 * the MarsIFImpl receiver from run's argument and the Company, User, JSONObject and JoinPoint from
 * captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.json.JSONObject;

public class MarsIFImpl$AjcClosure951 extends AroundClosure {
    public MarsIFImpl$AjcClosure951(final Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(final Object[] state) {
        final Object[] ajc$state = super.state;
        // The body's int result is boxed with Conversions.intObject because run must return an
        // Object.
        return Conversions.intObject(MarsIFImpl.createIssueSubstitutionProcess_aroundBody950((MarsIFImpl)state[0], (Company)ajc$state[1], (User)ajc$state[2], (JSONObject)ajc$state[3], (JoinPoint)ajc$state[4]));
    }
}
