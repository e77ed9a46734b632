/*
 * Holds the 44 arguments of one updateSimpleDoc_aroundBody160 call and forwards them on run after
 * casting each state slot to its parameter type.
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

public class DocIFImpl$AjcClosure161 extends AroundClosure {
    /**
     * The array stored here is read by index alone, so its layout must match the body's parameter
     * list.
     */
    public DocIFImpl$AjcClosure161(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = this.state;
        // A mismatched object in any cast slot throws ClassCastException; slot 10 is left as an
        // Integer, and the void result is reported as null.
        DocIFImpl.updateSimpleDoc_aroundBody160((DocIFImpl)state[0], (DocIFImpl)state[1], (User)state[2], (Company)state[3], (Project)state[4], (Doc)state[5], (String)state[6], Conversions.intValue(state[7]), Conversions.intValue(state[8]), Conversions.intValue(state[9]), (Integer)state[10], Conversions.intValue(state[11]), Conversions.intValue(state[12]), Conversions.intValue(state[13]), (String)state[14], (String)state[15], (String)state[16], (String)state[17], (String)state[18], (String)state[19], (String)state[20], (String)state[21], (String)state[22], (String)state[23], (String)state[24], Conversions.intValue(state[25]), (String)state[26], (String)state[27], Conversions.intValue(state[28]), (String[])state[29], (String[])state[30], Conversions.booleanValue(state[31]), (String)state[32], (String)state[33], (String)state[34], (String)state[35], Conversions.intValue(state[36]), (FormSetting)state[37], Conversions.intValue(state[38]), (String)state[39], (String)state[40], (String)state[41], (String)state[42], (JoinPoint)state[43]);
        return null;
    }
}
