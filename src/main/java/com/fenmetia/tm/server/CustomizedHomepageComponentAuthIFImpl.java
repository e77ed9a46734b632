/*
 * Both read methods delegate straight to the DAO. The save method compares the stored user grants
 * and org grants with the caller's selection, then creates only the missing grants and deletes
 * only the extra ones. Because the save is @Transactional, both halves commit or roll back
 * together through Spring.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.CustomizedHomepageComponentAuthDaoIF;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CustomizedHomepageComponentAuthIFImpl implements CustomizedHomepageComponentAuthIF {

    @Autowired
    private CustomizedHomepageComponentAuthDaoIF customizedHomepageComponentAuthDao;

    @Override
    public List<Integer> getAuthorizedUserKeys(int companyKey, int componentKey) {
        
        return this.customizedHomepageComponentAuthDao.getAuthorizedUserKeys(companyKey, componentKey);        
    }

    @Override
    public List<Integer> getAuthorizedOrgObjKeys(int companyKey, int componentKey) {
        
        return this.customizedHomepageComponentAuthDao.getAuthorizedOrgObjKeys(companyKey, componentKey);
    }

    /**
     * Brings the stored grants in line with the selection. A null company or null set throws.
     */
    @Override
    @Transactional
    @TransRetry
    public void saveCustomizedHomepageComponentAuth(Company company, User operator, int componentKey, Set<Integer> selectedUserKeys, Set<Integer> selectedOrgObjKeys) {
        
        // The operator is dereferenced later for each batch create, so a null operator also
        // throws.
        int companyKey = company.getCompanyKey();
        
        // 處理使用者權限        
        List<Integer> existUserKeys = this.customizedHomepageComponentAuthDao.getAuthorizedUserKeys(companyKey, componentKey);        
        // Example: stored [1,2,3] and selected {2,3,4} give a create set of {4}. List.contains is
        // linear, so the cost grows with stored size times selection size.
        Set<Integer> userKeysToCreate = selectedUserKeys.stream().filter(userKey -> !existUserKeys.contains(userKey)).collect(Collectors.toSet());
        // With the same example, the delete set is {1}. An empty selection deletes every stored
        // grant, and toSet collapses any duplicate stored keys.
        Set<Integer> userKeysToDelete = existUserKeys.stream().filter(userKey -> !selectedUserKeys.contains(userKey)).collect(Collectors.toSet());        
        // The create set and the delete set are disjoint, so running the create before the delete
        // does not change the final grants.
        this.customizedHomepageComponentAuthDao.batchCreateUserAuths(companyKey, componentKey, userKeysToCreate, operator.getUserKey());
        this.customizedHomepageComponentAuthDao.batchDeleteUserAuths(companyKey, componentKey, userKeysToDelete);
        
        // 處理組織權限
        List<Integer> existOrgObjKeys = this.customizedHomepageComponentAuthDao.getAuthorizedOrgObjKeys(companyKey, componentKey);        
        Set<Integer> orgObjKeysToCreate = selectedOrgObjKeys.stream().filter(orgObjKey -> !existOrgObjKeys.contains(orgObjKey)).collect(Collectors.toSet());
        Set<Integer> orgObjKeysToDelete = existOrgObjKeys.stream().filter(orgObjKey -> !selectedOrgObjKeys.contains(orgObjKey)).collect(Collectors.toSet());
        this.customizedHomepageComponentAuthDao.batchCreateOrgAuths(companyKey, componentKey, orgObjKeysToCreate, operator.getUserKey());
        this.customizedHomepageComponentAuthDao.batchDeleteOrgAuths(companyKey, componentKey, orgObjKeysToDelete);
    }
}
