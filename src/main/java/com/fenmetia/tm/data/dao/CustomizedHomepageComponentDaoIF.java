/*
 * Declares the data operations for company-scoped custom homepage components: registering,
 * listing, renaming, reordering, versioning and soft-deleting them, and checking use rights by
 * user key or organization keys. In the shown implementation every query is limited to one company
 * key, and every one except the insert and the soft delete skips rows marked deleted.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.AvailableCustomizedHomepageComponentDto;
import com.fenmetia.tm.data.CustomizedHomepageComponentConfig;
import com.fenmetia.tm.data.CustomizedHomepageComponentListDto;
import com.fenmetia.tm.data.CustomizedHomepageComponentOrderDto;
import com.fenmetia.tm.data.CustomizedHomepageComponentRenderDto;

import java.util.List;
import java.util.Set;

public interface CustomizedHomepageComponentDaoIF
{
    /**
     * The shown implementation places the new row after the last active one via
     * getNextCustomizedHomepageComponentDisplayOrder and starts its version at 1.
     */
    void createCustomizedHomepageComponent(
            int companyKey,
            int componentKey,
            String componentName,
            String filePath,
            CustomizedHomepageComponentConfig config,
            int createdBy);

    List<CustomizedHomepageComponentListDto> loadCustomizedHomepageComponentList(int companyKey);

    int softDeleteCustomizedHomepageComponent(int companyKey, int componentKey, int updatedBy);

    int updateCustomizedHomepageComponentVersion(
            int companyKey,
            int componentKey,
            String filePath,
            CustomizedHomepageComponentConfig config,
            int updatedBy);

    int updateCustomizedHomepageComponentName(int companyKey, int componentKey, String componentName, int updatedBy);

    void batchUpdateCustomizedHomepageComponentOrder(int companyKey, List<CustomizedHomepageComponentOrderDto> componentOrders, int updatedBy);

    /**
     * Active orders 1, 2 and 5 give 6; a company with none gives 1.
     */
    int getNextCustomizedHomepageComponentDisplayOrder(int companyKey);

    List<AvailableCustomizedHomepageComponentDto> loadAvailableCustomizedHomepageComponentList(int companyKey, int userKey, Set<Integer> orgObjKeys);

    CustomizedHomepageComponentRenderDto loadCustomizedHomepageComponentForRender(int companyKey, int componentKey);

    /**
     * With a null or empty org key set, only a direct user grant counts.
     */
    boolean canUseCustomizedHomepageComponent(int companyKey, int userKey, int componentKey, Set<Integer> orgObjKeys);

    boolean existsCustomizedHomepageComponent(int companyKey, int componentKey);

    List<AvailableCustomizedHomepageComponentDto> loadAllAvailableCustomizedHomepageComponentList(int companyKey);
}
