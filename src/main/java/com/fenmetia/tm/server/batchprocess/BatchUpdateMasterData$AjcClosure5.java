/*
 * Wraps a generateLogMessage call as an AspectJ AroundClosure, so that around advice can proceed
 * into generateLogMessage_aroundBody4 with the stored arguments.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.MasterDataBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BatchUpdateMasterData$AjcClosure5 extends AroundClosure {

    public BatchUpdateMasterData$AjcClosure5(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Every value, including the instance in slot 0, is read from state by position. Slots 2,
        // 7 and 9 are unboxed, so the slot order must match the body's parameters.
        BatchUpdateMasterData.generateLogMessage_aroundBody4(
                (BatchUpdateMasterData) state[0], (MasterDataBase) state[1],
                Conversions.booleanValue(state[2]), (User) state[3],
                (CtuResourceBundle) state[4], (String) state[5],
                (String) state[6], Conversions.intValue(state[7]),
                (String[]) state[8], Conversions.booleanValue(state[9]),
                (String) state[10], (String) state[11],
                (StringBuilder) state[12], (JoinPoint) state[13]);
        // The body is void, so the closure returns null.
        return null;
    }
}
