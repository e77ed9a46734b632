/*
 * Lets around advice resume processDocSubstitutionBatch_aroundBody968 through proceed, taking the
 * receiver from run's argument and the Company, User, JSONArray and JoinPoint from captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.json.JSONArray;

public class MarsIFImpl$AjcClosure969 extends AroundClosure {
    public MarsIFImpl$AjcClosure969(final Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(final Object[] state) {
        final Object[] ajc$state = super.state;
        // Whatever object the body returns is passed back unchanged.
        return MarsIFImpl.processDocSubstitutionBatch_aroundBody968((MarsIFImpl)state[0], (Company)ajc$state[1], (User)ajc$state[2], (JSONArray)ajc$state[3], (JoinPoint)ajc$state[4]);
    }
}
