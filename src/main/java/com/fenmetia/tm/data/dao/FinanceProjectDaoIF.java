/*
 * Contract for storing, archiving and querying finance projects per company, including duplicate
 * project-id counting across finance and linked projects. The save method decides between insert
 * and update by itself.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.FinanceProject;
import com.fenmetia.tm.data.User;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface FinanceProjectDaoIF {

    int saveFinanceProject(FinanceProject project, User modifiedBy);

    void setArchived(Set<Integer> projObjKeys, boolean archived, User user);

    Optional<FinanceProject> findOne(int companyKey, int projObjKey);

    List<Map<String, String>> queryNonVirtual(int companyKey);

    List<FinanceProject> query(int companyKey, boolean showArchived);

    List<FinanceProject> query(int companyKey, Set<Integer> projObjKeys);

    int findProjectsWithId(int companyKey, int projObjKey, String projId);
}
