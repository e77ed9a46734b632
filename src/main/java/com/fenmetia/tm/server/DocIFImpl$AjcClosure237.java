/*
 * Lets around advice resume batchUpdateDoc by replaying ten captured values into
 * batchUpdateDoc_aroundBody236, and returns null because the body yields no result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.HashMap;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure237 extends AroundClosure {

    public DocIFImpl$AjcClosure237(Object[] arguments) {
        super(arguments);
    }

    @Override
    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // Every value, the receiver at index 0 included, is read from the captured state, so what
        // the advice passes to run does not change the call. The Lists sit at 5 and 6, the
        // HashMaps at 7 and 8.
        DocIFImpl.batchUpdateDoc_aroundBody236((DocIFImpl)state[0], (ProjectPath)state[1], (Company)state[2], (User)state[3], (FormSetting)state[4], (List)state[5], (List)state[6], (HashMap)state[7], (HashMap)state[8], (JoinPoint)state[9]);
        return null;
    }
}
