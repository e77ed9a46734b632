/*
 * An around-closure for the third body method of tryMigrateLegacyUserLimitSettingsToModules, whose
 * state holds four slots.
 */
package com.fenmetia.tm.server.migration;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MigrateLegacyUserLimit$MigrateNUCUHelper$AjcClosure5 extends AroundClosure {
    public MigrateLegacyUserLimit$MigrateNUCUHelper$AjcClosure5(Object[] os) {
        super(os);
    }

    @Override
    public Object run(Object[] os) {
        Object[] state = super.state;
        MigrateLegacyUserLimit.MigrateNUCUHelper helper = (MigrateLegacyUserLimit.MigrateNUCUHelper)state[0];
        // Slot 0 holds the helper and slot 1 a separate target of the same type. Both are passed
        // on together with the company and the join point.
        MigrateLegacyUserLimit.MigrateNUCUHelper target = (MigrateLegacyUserLimit.MigrateNUCUHelper)state[1];
        Company company = (Company)state[2];
        JoinPoint point = (JoinPoint)state[3];
        MigrateLegacyUserLimit.MigrateNUCUHelper.tryMigrateLegacyUserLimitSettingsToModules_aroundBody4(helper, target, company, point);
        return null;
    }
}
