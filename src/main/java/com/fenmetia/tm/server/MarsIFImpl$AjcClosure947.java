/*
 * Lets around advice resume appendAttachmentToIssueSubstitutionProcess_aroundBody946 through
 * proceed, taking the MarsIFImpl receiver from run's argument array and the other seven arguments
 * from state captured at construction.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.json.JSONObject;

public class MarsIFImpl$AjcClosure947 extends AroundClosure {
    public MarsIFImpl$AjcClosure947(final Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(final Object[] state) {
        final Object[] ajc$state = super.state;
        // Slots 4 and 5 are boxed ints unboxed here; null is returned since the body has no
        // result.
        MarsIFImpl.appendAttachmentToIssueSubstitutionProcess_aroundBody946((MarsIFImpl)state[0], (Company)ajc$state[1], (User)ajc$state[2], (Issue)ajc$state[3], Conversions.intValue(ajc$state[4]), Conversions.intValue(ajc$state[5]), (JSONObject)ajc$state[6], (JoinPoint)ajc$state[7]);
        return null;
    }
}
