package com.fenmetia.tm.server;

import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.CustomizedHomepageComponentAuthDaoIF;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Service
public class CustomizedHomepageComponentAuthIFImpl implements CustomizedHomepageComponentAuthIF {

    @Autowired
    private CustomizedHomepageComponentAuthDaoIF customizedHomepageComponentAuthDao;

    /**
     * This is built once during class initialization, before any call can run.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        ajc$preClinit();
    }

    @Override
    public List<Integer> getAuthorizedUserKeys(int companyKey, int componentKey) {
        
        // This is a plain read that runs without the retry or transaction wrapping.
        return this.customizedHomepageComponentAuthDao.getAuthorizedUserKeys(companyKey, componentKey);        
    }

    @Override
    public List<Integer> getAuthorizedOrgObjKeys(int companyKey, int componentKey) {
        
        return this.customizedHomepageComponentAuthDao.getAuthorizedOrgObjKeys(companyKey, componentKey);
    }

    /**
     * Runs the body through the retry aspect, which in turn wraps it in the transaction aspect.
     */
    @Override
    @Transactional
    public void saveCustomizedHomepageComponentAuth(Company company, User operator, int componentKey, Set<Integer> selectedUserKeys, Set<Integer> selectedOrgObjKeys) {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, new Object[] { company, operator,
                    Conversions.intObject(componentKey), selectedUserKeys, selectedOrgObjKeys });
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            // The slot order is fixed: 0 this, 1 company, 2 operator, 3 boxed componentKey, 4
            // users, 5 orgs, 6 join point. AjcClosure3 reads these exact indexes.
            Object[] closureState = new Object[] { this, company, operator, Conversions.intObject(componentKey),
                    selectedUserKeys, selectedOrgObjKeys, point };
            aspect.annoteAboveMethod(new CustomizedHomepageComponentAuthIFImpl$AjcClosure3(closureState)
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared) {
            // The original throwable, checked or not, reaches the caller unwrapped.
            throw rethrow$(undeclared);
        }
    }

    /**
     * This holds the real body and brings the stored grants in line with the selection. A null
     * company or null set throws.
     */
    static final void saveCustomizedHomepageComponentAuth_aroundBody0(CustomizedHomepageComponentAuthIFImpl impl,
            Company company, User operator, int componentKey, Set<Integer> selectedUserKeys, Set<Integer> selectedOrgObjKeys,
            JoinPoint point) {
        
        int companyKey = company.getCompanyKey();
        
        // 處理使用者權限        
        List<Integer> existUserKeys = impl.customizedHomepageComponentAuthDao.getAuthorizedUserKeys(companyKey, componentKey);        
        // The sets are a diff. With existing {1,2,3} and selected {2,4}, it creates {4} and
        // deletes {1,3}. An empty selection deletes every existing grant.
        Set<Integer> userKeysToCreate = selectedUserKeys.stream().filter(userKey -> !existUserKeys.contains(userKey)).collect(Collectors.toSet());
        Set<Integer> userKeysToDelete = existUserKeys.stream().filter(userKey -> !selectedUserKeys.contains(userKey)).collect(Collectors.toSet());        
        // The create and delete sets are disjoint, so their order does not matter. Each new row
        // records the operator's user key.
        impl.customizedHomepageComponentAuthDao.batchCreateUserAuths(companyKey, componentKey, userKeysToCreate, operator.getUserKey());
        impl.customizedHomepageComponentAuthDao.batchDeleteUserAuths(companyKey, componentKey, userKeysToDelete);
        
        // 處理組織權限
        List<Integer> existOrgObjKeys = impl.customizedHomepageComponentAuthDao.getAuthorizedOrgObjKeys(companyKey, componentKey);        
        // The org grants use the same diff as the user grants, computed against a fresh read.
        Set<Integer> orgObjKeysToCreate = selectedOrgObjKeys.stream().filter(orgObjKey -> !existOrgObjKeys.contains(orgObjKey)).collect(Collectors.toSet());
        Set<Integer> orgObjKeysToDelete = existOrgObjKeys.stream().filter(orgObjKey -> !selectedOrgObjKeys.contains(orgObjKey)).collect(Collectors.toSet());
        impl.customizedHomepageComponentAuthDao.batchCreateOrgAuths(companyKey, componentKey, orgObjKeysToCreate, operator.getUserKey());
        impl.customizedHomepageComponentAuthDao.batchDeleteOrgAuths(companyKey, componentKey, orgObjKeysToDelete);
    }

    static final void saveCustomizedHomepageComponentAuth_aroundBody2(CustomizedHomepageComponentAuthIFImpl impl,
            Company company, User operator, int componentKey, Set selectedUserKeys, Set selectedOrgObjKeys,
            JoinPoint point) {
        // The shared join point static part lets the transaction aspect apply the @Transactional
        // settings of saveCustomizedHomepageComponentAuth.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureState = new Object[] { impl, company, operator, Conversions.intObject(componentKey),
                selectedUserKeys, selectedOrgObjKeys, point };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl,
                new CustomizedHomepageComponentAuthIFImpl$AjcClosure1(closureState), ajc$tjp_0);
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("CustomizedHomepageComponentAuthIFImpl.java",
                CustomizedHomepageComponentAuthIFImpl.class);
        // In this signature, "1" is the public modifier, and the type and name lists follow the
        // parameter order.
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "saveCustomizedHomepageComponentAuth",
                "com.fenmetia.tm.server.CustomizedHomepageComponentAuthIFImpl",
                "com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:int:java.util.Set:java.util.Set",
                "company:operator:componentKey:selectedUserKeys:selectedOrgObjKeys", "", "void"), 36);
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // Generic erasure makes this cast unchecked, so a checked exception is thrown as it is.
        // The return type only lets callers write throw.
        throw (T) thrown;
    }
}
