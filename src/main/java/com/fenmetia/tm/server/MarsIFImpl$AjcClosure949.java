/*
 * Lets around advice resume appendAttachmentToIssueSubstitutionProcess_aroundBody948 through
 * proceed, reading all eight arguments, the MarsIFImpl receiver included, from the state array
 * captured at construction and ignoring run's own argument.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.json.JSONObject;

public class MarsIFImpl$AjcClosure949 extends AroundClosure {
    public MarsIFImpl$AjcClosure949(final Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(final Object[] state) {
        final Object[] ajc$state = super.state;
        // Index order must match the body's parameters; the two ints at slots 4 and 5 arrive
        // boxed, and null is returned because the body has no result.
        MarsIFImpl.appendAttachmentToIssueSubstitutionProcess_aroundBody948((MarsIFImpl)ajc$state[0], (Company)ajc$state[1], (User)ajc$state[2], (Issue)ajc$state[3], Conversions.intValue(ajc$state[4]), Conversions.intValue(ajc$state[5]), (JSONObject)ajc$state[6], (JoinPoint)ajc$state[7]);
        return null;
    }
}
