/*
 * Declares a server service that reads and rewrites, per company key and component key, which user
 * keys and organization object keys are authorized. Its start and stop default to doing nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;
import java.util.Set;

public interface CustomizedHomepageComponentAuthIF extends IFServer {

    /**
     * 啟動.
     */
    @Override
    default void start() {};

    /**
     * 停用.
     */
    @Override
    default void stop() {};

    public List<Integer> getAuthorizedUserKeys(int companyKey, int componentKey) throws ServerException;

    public List<Integer> getAuthorizedOrgObjKeys(int companyKey, int componentKey) throws ServerException;

    /**
     * Takes the full selected sets, not the changes. The operator is passed along with the keys.
     */
    public void saveCustomizedHomepageComponentAuth(Company company, User operator, int componentKey, Set<Integer> selectedUserKeys, Set<Integer> selectedOrgObjKeys) throws ServerException;

}
