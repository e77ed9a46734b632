/*
 * Carries the around call for tryMigrateLegacyUserLimitSettingsToModules: run takes the helper
 * from the argument array, takes the company and join point from the captured state, calls the
 * static body method, and returns null because the method is void.
 */
package com.fenmetia.tm.server.migration;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MigrateLegacyUserLimit$MigrateNUCUHelper$AjcClosure1 extends AroundClosure {
    public MigrateLegacyUserLimit$MigrateNUCUHelper$AjcClosure1(Object[] os) {
        super(os);
    }

    @Override
    public Object run(Object[] os) {
        Object[] state = super.state;
        MigrateLegacyUserLimit.MigrateNUCUHelper.tryMigrateLegacyUserLimitSettingsToModules_aroundBody0((MigrateLegacyUserLimit.MigrateNUCUHelper)os[0], (Company)state[1], (JoinPoint)state[2]);
        return null;
    }
}
