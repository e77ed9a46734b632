/*
 * Lets around advice resume appendAttachmentToIssueSubstitutionProcess_aroundBody964 through
 * proceed from captured state only, with nine slots: two MarsIFImpl, Company, User, Issue, two
 * boxed ints, JSONObject and JoinPoint.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.json.JSONObject;

public class MarsIFImpl$AjcClosure965 extends AroundClosure {
    public MarsIFImpl$AjcClosure965(final Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(final Object[] state) {
        final Object[] ajc$state = super.state;
        // Slots 5 and 6 are unboxed to int; the body returns nothing, so run gives null.
        MarsIFImpl.appendAttachmentToIssueSubstitutionProcess_aroundBody964((MarsIFImpl)ajc$state[0], (MarsIFImpl)ajc$state[1], (Company)ajc$state[2], (User)ajc$state[3], (Issue)ajc$state[4], Conversions.intValue(ajc$state[5]), Conversions.intValue(ajc$state[6]), (JSONObject)ajc$state[7], (JoinPoint)ajc$state[8]);
        return null;
    }
}
