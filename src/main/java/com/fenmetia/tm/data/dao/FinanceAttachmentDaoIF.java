/*
 * Declares finance attachment storage. Single results come back as Optional and multiple results
 * as lists, and the two query overloads take either a company and parent or just an attachment
 * key.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.FinanceAttachment;

import java.util.List;
import java.util.Optional;
import java.util.Set;

public interface FinanceAttachmentDaoIF {

    int save(FinanceAttachment attachment, String sha256);

    int delete(int companyKey, int attachmentObjKey);

    Optional<FinanceAttachment> findByHash(int companyKey, String sha256);

    List<FinanceAttachment> query(int companyKey, int parentObjKey);

    Optional<FinanceAttachment> query(int attachmentObjKey);

    List<FinanceAttachment> queryByParents(int companyKey, Set<Integer> parentObjKeys);
}
