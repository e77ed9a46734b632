/*
 * Lets around advice resume createIssueSubstitutionProcess_aroundBody952 through proceed, with the
 * receiver and all other arguments read from the state captured at construction.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.json.JSONObject;

public class MarsIFImpl$AjcClosure953 extends AroundClosure {
    public MarsIFImpl$AjcClosure953(final Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(final Object[] state) {
        final Object[] ajc$state = super.state;
        // The int result is boxed so it can travel back through the Object-returning run.
        return Conversions.intObject(MarsIFImpl.createIssueSubstitutionProcess_aroundBody952((MarsIFImpl)ajc$state[0], (Company)ajc$state[1], (User)ajc$state[2], (JSONObject)ajc$state[3], (JoinPoint)ajc$state[4]));
    }
}
