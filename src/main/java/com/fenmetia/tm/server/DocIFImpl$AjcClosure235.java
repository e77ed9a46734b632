/*
 * Lets around advice resume batchUpdateDoc: run passes a ProjectPath, Company, User, FormSetting,
 * two Lists, two HashMaps and the JoinPoint from state to batchUpdateDoc_aroundBody234, and
 * returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.HashMap;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure235 extends AroundClosure {

    public DocIFImpl$AjcClosure235(Object[] arguments) {
        super(arguments);
    }

    @Override
    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // The DocIFImpl receiver comes from the array given to run, not from state, so a receiver
        // the advice passes when it proceeds replaces the captured one. Indexes 1 to 9 come from
        // state.
        DocIFImpl.batchUpdateDoc_aroundBody234((DocIFImpl)arguments[0], (ProjectPath)state[1], (Company)state[2], (User)state[3], (FormSetting)state[4], (List)state[5], (List)state[6], (HashMap)state[7], (HashMap)state[8], (JoinPoint)state[9]);
        return null;
    }
}
