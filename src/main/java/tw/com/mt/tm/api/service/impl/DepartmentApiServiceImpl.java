/*
 * Reads the departments and customers of a company and keeps an organization tree per thread.
 * Department lookups go through the organization server and wrap ServerException in
 * InternalException, while customer lookups go straight to the organization DAO. orgTreeSet loads
 * the tree once and stores its organization list and node-level map in thread-local fields, which
 * the two getters return. It must therefore run first on the same thread.
 */
package tw.com.mt.tm.api.service.impl;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.dao.OrganizationDaoIF;
import com.fenmetia.tm.server.OrganizationIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TopicIF;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

import tw.com.mt.tm.api.InternalException;
import tw.com.mt.tm.api.bean.Customer;
import tw.com.mt.tm.api.bean.Department;
import tw.com.mt.tm.api.internal.CustomerConverter;
import tw.com.mt.tm.api.internal.DepartmentConverter;
import tw.com.mt.tm.api.service.DepartmentApiService;

/**
 * Implementation of {@link DepartmentApiService} based on DB
 *
 */
@Controller
public class DepartmentApiServiceImpl implements DepartmentApiService {

    @Autowired
    private OrganizationIF orgIF;

    @Autowired
    private ResourceIF resIF;

    @Autowired
    private TopicIF topicIF;

    @Autowired
    private OrganizationDaoIF orgDao;

    @Override
    public Department getDepartment(final int companyKey, final int depKey) {
        try {
            return DepartmentConverter.convert(orgIF.getDepartment(companyKey, depKey));
        } catch (ServerException e) {
            throw new InternalException(String.format("Unable to get department %s from company %s", depKey, companyKey), e);
        }
    }

    @Override
    public List<Department> getDepartments(final int companyKey) {
        try {
            return DepartmentConverter.convert(orgIF.getDepartments(companyKey));
        } catch (ServerException e) {
            throw new InternalException("Unable to get all department from company " + companyKey, e);
        }
    }

    @Override
    public Map<Integer, String> getDepKeyIdMap(final int companyKey) {
        // The map is keyed by department key with the value "id,name"; for example, key 7 with id
        // D01 and name Sales gives "D01,Sales". If a key repeats, the last department wins.
        Map<Integer, String> returnMap = new HashMap<>();
        for (Department dep : getDepartments(companyKey)) {
            returnMap.put(dep.getOrgObjKey(), dep.getId() + "," + dep.getName());
        }
        return returnMap;
    }

    /**
     * This is per-thread state written by orgTreeSet. Before that call on a thread, the getters
     * see an empty map or list, and stored values stay until they are replaced on that thread.
     */
    ThreadLocal<Map<Integer, Integer>> interLayersMap = ThreadLocal.withInitial(HashMap::new);

    ThreadLocal<List>                  interAllOrgs   = ThreadLocal.withInitial(LinkedList::new);

    @Override
    public void orgTreeSet(final int companyKey) {
        try {
            OBSRoot interOrgTree = resIF.getOBSTree(companyKey, 0, false);
            interAllOrgs.set(interOrgTree.getAllOrganizations());
            // The level map is derived from the tree just loaded, so both fields describe the same
            // snapshot.
            interLayersMap.set(topicIF.getTreeNodeLevelMap(interOrgTree, null));
        } catch (ServerException e) {
            throw new InternalException("Unable to load organization tree from company " + companyKey, e);
        }
    }

    @Override
    public List getInterAllOrgs() {
        return interAllOrgs.get();
    }

    @Override
    public Map<Integer, Integer> getInterLayersMap() {
        return interLayersMap.get();
    }

    @Override
    public List<Customer> getCustomers(final int companyKey) {
        // Customer reads go to the DAO directly, so no InternalException wrapping applies, here or
        // in getCustomer.
        return CustomerConverter.convert(orgDao.loadAllCustomers(companyKey));
    }

    @Override
    public Customer getCustomer(final int companyKey, final int custKey) {
        return CustomerConverter.convert(orgDao.loadCustomer(companyKey, custKey));
    }

}
