/*
 * Declares lookup, company-wide listing, save and delete for worksheet groups; every operation
 * except the listing is addressed through a WorkSheetGroup.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.WorkSheetGroup;

import java.util.List;
import java.util.Optional;

public interface WorkSheetGroupDaoIF {
    Optional<WorkSheetGroup> findWorkSheetGroup(WorkSheetGroup group);

    List<WorkSheetGroup> findAllWorkSheetGroup(int companyKey);

    int saveWorkSheetGroup(WorkSheetGroup group);

    int deleteWorkSheetGroup(WorkSheetGroup group);
}
