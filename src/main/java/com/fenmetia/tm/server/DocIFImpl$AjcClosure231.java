/*
 * Lets around advice resume addFileDocVersion: run unpacks ten captured values into
 * addFileDocVersion_aroundBody230 and returns null, since the body yields no result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure231 extends AroundClosure {

    public DocIFImpl$AjcClosure231(Object[] arguments) {
        super(arguments);
    }

    @Override
    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // DocIFImpl fills both index 0 and index 1, and the two Doc values at 6 and 8 are split by
        // an int. Slots of the same type are told apart only by position, so their order must not
        // change.
        DocIFImpl.addFileDocVersion_aroundBody230((DocIFImpl)state[0], (DocIFImpl)state[1], (FormSetting)state[2], (Project)state[3], (User)state[4], (Company)state[5], (Doc)state[6], Conversions.intValue(state[7]), (Doc)state[8], (JoinPoint)state[9]);
        return null;
    }
}
