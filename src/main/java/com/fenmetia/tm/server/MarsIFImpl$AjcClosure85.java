/*
 * AspectJ around-closure that proceeds into
 * tryMigrateLegacyUserLimitSettingsToModules_aroundBody84 for a single Company.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure85 extends AroundClosure {

    public MarsIFImpl$AjcClosure85(Object[] args) {
        super(args);
    }

    @Override
		public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is read from run's argument array, the Company and join point from captured
        // state; a value of another type in any slot fails with ClassCastException.
        MarsIFImpl.tryMigrateLegacyUserLimitSettingsToModules_aroundBody84((MarsIFImpl) args[0], (Company) state[1], (JoinPoint) state[2]);
        return null;
    }
}
