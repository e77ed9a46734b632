/*
 * AspectJ around-closure that proceeds into
 * tryMigrateLegacyUserLimitSettingsToModules_aroundBody86 for one Company, returning null for the
 * void body.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure87 extends AroundClosure {

    public MarsIFImpl$AjcClosure87(Object[] args) {
        super(args);
    }

    @Override
		public Object run(Object[] args) {
        Object[] state = super.state;
        // Receiver, Company and join point all come from the captured state array, at slots 0, 1
        // and 2.
        MarsIFImpl.tryMigrateLegacyUserLimitSettingsToModules_aroundBody86((MarsIFImpl) state[0], (Company) state[1], (JoinPoint) state[2]);
        return null;
    }
}
