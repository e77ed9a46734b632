/*
 * Holds the arguments of one generateLogMessage call in an AspectJ AroundClosure, so that around
 * advice can later proceed into the method body. run unpacks the stored state array by position
 * and passes it to generateLogMessage_aroundBody0.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.MasterDataBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BatchUpdateMasterData$AjcClosure1 extends AroundClosure {

    public BatchUpdateMasterData$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;

        // Slots 0 and 1 are both cast to BatchUpdateMasterData, and slots 3, 8 and 10 are unboxed
        // with Conversions. The array order must match the body's parameter order exactly.
        BatchUpdateMasterData.generateLogMessage_aroundBody0(
                (BatchUpdateMasterData) state[0],
                (BatchUpdateMasterData) state[1], (MasterDataBase) state[2],
                Conversions.booleanValue(state[3]), (User) state[4],
                (CtuResourceBundle) state[5], (String) state[6],
                (String) state[7], Conversions.intValue(state[8]),
                (String[]) state[9], Conversions.booleanValue(state[10]),
                (String) state[11], (String) state[12],
                (StringBuilder) state[13], (JoinPoint) state[14]);
        // The wrapped method is void, so proceeding yields null.
        return null;

    }
}
