/*
 * Lets around advice resume processDocSubstitutionBatch_aroundBody970 through proceed, reading the
 * receiver, Company, User, JSONArray and JoinPoint all from captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.json.JSONArray;

public class MarsIFImpl$AjcClosure971 extends AroundClosure {
    public MarsIFImpl$AjcClosure971(final Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(final Object[] state) {
        final Object[] ajc$state = super.state;
        // The body's object result goes back to the advice unchanged.
        return MarsIFImpl.processDocSubstitutionBatch_aroundBody970((MarsIFImpl)ajc$state[0], (Company)ajc$state[1], (User)ajc$state[2], (JSONArray)ajc$state[3], (JoinPoint)ajc$state[4]);
    }
}
