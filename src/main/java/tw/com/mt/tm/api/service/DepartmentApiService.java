package tw.com.mt.tm.api.service;

import java.util.List;
import java.util.Map;

import tw.com.mt.tm.api.bean.Customer;
import tw.com.mt.tm.api.bean.Department;

/**
 * The department service of the API that customized reports and plugins are given.
 */
public interface DepartmentApiService {

    Department getDepartment(int companyKey, int depKey);

    List<Department> getDepartments(int companyKey);

    Map<Integer, String> getDepKeyIdMap(int companyKey);

    void orgTreeSet(int companyKey);

    List getInterAllOrgs();

    Map<Integer, Integer> getInterLayersMap();

    List<Customer> getCustomers(int companyKey);

    Customer getCustomer(int companyKey, int custKey);
}
