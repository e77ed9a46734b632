/*
 * Lets around advice resume updateDocProcess by replaying seven captured values into
 * updateDocProcess_aroundBody258 and returning null, since the body gives no result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure259 extends AroundClosure {

    public DocIFImpl$AjcClosure259(Object[] arguments) {
        super(arguments);
    }

    @Override
    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // Every value, the receiver at index 0 included, comes from state. FormSetting sits
        // between the Company and the User, at index 2.
        DocIFImpl.updateDocProcess_aroundBody258((DocIFImpl)state[0], (Company)state[1], (FormSetting)state[2], (User)state[3], (Project)state[4], (Doc)state[5], (JoinPoint)state[6]);
        return null;
    }
}
