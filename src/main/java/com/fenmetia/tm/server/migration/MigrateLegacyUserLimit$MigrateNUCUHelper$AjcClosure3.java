/*
 * An around-closure that calls the second body method of
 * tryMigrateLegacyUserLimitSettingsToModules and returns null.
 */
package com.fenmetia.tm.server.migration;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MigrateLegacyUserLimit$MigrateNUCUHelper$AjcClosure3 extends AroundClosure {
    public MigrateLegacyUserLimit$MigrateNUCUHelper$AjcClosure3(Object[] os) {
        super(os);
    }

    @Override
    public Object run(Object[] os) {
        Object[] state = super.state;
        // Unlike the other closures, the helper here comes from state slot 0, not from the run
        // arguments. The company sits in slot 1 and the join point in slot 2.
        MigrateLegacyUserLimit.MigrateNUCUHelper helper = (MigrateLegacyUserLimit.MigrateNUCUHelper)state[0];
        Company company = (Company)state[1];
        JoinPoint point = (JoinPoint)state[2];
        MigrateLegacyUserLimit.MigrateNUCUHelper.tryMigrateLegacyUserLimitSettingsToModules_aroundBody2(helper, company, point);
        return null;
    }
}
