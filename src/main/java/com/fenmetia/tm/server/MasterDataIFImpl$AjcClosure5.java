/*
 * AspectJ around closure that replays generateLogMessage_aroundBody4 when advice proceeds, taking
 * the target instance from run's argument array and fifteen further values from the captured
 * state, then returning null because that body is void.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MasterDataBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("rawtypes")
public class MasterDataIFImpl$AjcClosure5 extends AroundClosure {
    public MasterDataIFImpl$AjcClosure5(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // args[0] must be a MasterDataIFImpl and state slot 0 is not read; slots 1 to 14 must
        // hold, in order, Company, WorkSheet, MasterDataBase, boolean, User, CtuResourceBundle,
        // two Strings, int, String[], boolean, two Strings and a StringBuilder, with the join
        // point in slot 15.
        MasterDataIFImpl.generateLogMessage_aroundBody4((MasterDataIFImpl)args[0],(Company)state[1],(WorkSheet)state[2],(MasterDataBase)state[3],Conversions.booleanValue(state[4]),(User)state[5],(CtuResourceBundle)state[6],(String)state[7],(String)state[8],Conversions.intValue(state[9]),(String[])state[10],Conversions.booleanValue(state[11]),(String)state[12],(String)state[13],(StringBuilder)state[14],(JoinPoint)state[15]);
        return null;
    }
}
