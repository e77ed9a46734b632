/*
 * Defers one createCodoc_aroundBody14 call: the constructor keeps its eight arguments as state,
 * and run later unpacks them and passes them to that static method.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure15 extends AroundClosure {
    public DocIFImpl$AjcClosure15(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = this.state;
        // The int result is boxed with Conversions.intObject because run must return an Object;
        // slot 7 carries the JoinPoint.
        return Conversions.intObject(DocIFImpl.createCodoc_aroundBody14((DocIFImpl)state[0], (User)state[1], (Company)state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (FormSetting)state[5], (ProjectPath)state[6], (JoinPoint)state[7]));
    }
}
