/*
 * Lets around advice resume addFileDocVersionForSingleRow by replaying eight captured values into
 * addFileDocVersionForSingleRow_aroundBody254 and returning null to the advice.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure255 extends AroundClosure {

    public DocIFImpl$AjcClosure255(Object[] arguments) {
        super(arguments);
    }

    @Override
    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // Receiver and arguments alike come from state, so the array passed to run has no effect.
        // The adjacent Docs at 4 and 5 differ only by index, so their order must match the body's.
        DocIFImpl.addFileDocVersionForSingleRow_aroundBody254((DocIFImpl)state[0], (Project)state[1], (User)state[2], (Company)state[3], (Doc)state[4], (Doc)state[5], (FormSetting)state[6], (JoinPoint)state[7]);
        return null;
    }
}
