/*
 * Resolves notification target strings for a company into user keys, email addresses and hidden
 * extra recipients.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.List;
import java.util.Set;

public interface NotificationTargetIF {
    Set<Integer> computeUserKeys(Company company, List<String> items);

    List<String> computeEmailList(Company company, String targets, String extraEmailList);

    List<String> computeHiddenExtraEmailTo(String targets);
}
