/*
 * Contract for reading and batch-changing a component's user grants and org grants, keyed by
 * company and component. Callers pass sets, so duplicate keys are gone before any insert or
 * delete.
 */
package com.fenmetia.tm.data.dao;

import java.util.List;
import java.util.Set;

public interface CustomizedHomepageComponentAuthDaoIF {

    List<Integer> getAuthorizedUserKeys(int companyKey, int componentKey);
    List<Integer> getAuthorizedOrgObjKeys(int companyKey, int componentKey);

    void batchCreateUserAuths(int companyKey, int componentKey, Set<Integer> userKeys, int createdBy);
    void batchDeleteUserAuths(int companyKey, int componentKey, Set<Integer> userKeys);

    void batchCreateOrgAuths(int companyKey, int componentKey, Set<Integer> orgObjKeys, int createdBy);
    void batchDeleteOrgAuths(int companyKey, int componentKey, Set<Integer> orgObjKeys);

}
