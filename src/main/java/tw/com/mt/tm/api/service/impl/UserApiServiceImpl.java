/*
 * Serves user lookups by resolving the company record first, passing it to the user service, and
 * mapping the results to API beans through UserConverter. Direct managers are found in three
 * steps: load the user, then that user's department from its org key, then the closest supervisors
 * for that department and user. A ServerException on these paths becomes an InternalException.
 * getActiveUsers takes only the key and skips both the company lookup and the wrapping.
 */
package tw.com.mt.tm.api.service.impl;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.OrganizationIF;
import com.fenmetia.tm.server.UserIF;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

import tw.com.mt.tm.api.InternalException;
import tw.com.mt.tm.api.bean.User;
import tw.com.mt.tm.api.internal.UserConverter;
import tw.com.mt.tm.api.service.UserApiService;

@Controller
public class UserApiServiceImpl implements UserApiService {

    @Autowired
    private UserIF userIF;

    @Autowired
    private OrganizationIF organizationIF;

    @Autowired
    private CompanyIF companyIF;

    @Override
    public User getUser(int companyKey, int userKey) {
        try {
            Company company = getCompany(companyKey);
            return UserConverter.convert(userIF.getUserByUserKey(company, userKey));
        } catch (ServerException e) {
            throw new InternalException(
                    String.format("Unable to get user %s from company %s", userKey, companyKey), e);
        }
    }

    @Override
    public List<User> getUsers(int companyKey) {
        try {
            Company company = getCompany(companyKey);
            List<com.fenmetia.tm.data.User> users = userIF.getUsersByCompany(company);
            return UserConverter.convert(users);
        } catch (ServerException e) {
            throw new InternalException("Unable to get all users from company " + companyKey, e);
        }
    }

    @Override
    public List<User> getActiveUsers(int companyKey) {
        return UserConverter.convert(userIF.getActiveUsers(companyKey));
    }

    @Override
    public List<User> findDirectManagers(int companyKey, int userKey) {
        try {
            Company company = getCompany(companyKey);
            return getClosestSupervisorsByUser(company, userKey);
        } catch (ServerException e) {
            throw new InternalException("Unable to get all supervisors of user " + userKey, e);
        }
    }

    /**
     * Returns the company for the key, or fails through Guava with a NullPointerException that
     * carries the key in its message. That exception is not a ServerException, so the callers'
     * catch blocks let it propagate unwrapped.
     */
    private Company getCompany(int companyKey) throws ServerException {
        Company company = companyIF.findCompany(companyKey);
        Preconditions
                .checkNotNull(company, String.format("Company %s doesn't exist", companyKey));

        return company;
    }

    private List<User> getClosestSupervisorsByUser(Company company, int userKey)
            throws ServerException {
        List<com.fenmetia.tm.data.User> supervisors = new ArrayList<com.fenmetia.tm.data.User>();

        com.fenmetia.tm.data.User user = userIF.getUserByUserKey(company, userKey);

        // The department is looked up by the company's own key and the user's org key, so the user
        // must be loaded first.
        Department dep =
                organizationIF.getDepartment(company.getCompanyKey(), user.getOrgKey());

        // The user service picks the supervisors from the company, department and user key
        // together. Its list replaces the empty one created above.
        supervisors = userIF.getClosestSupervisors(company, dep, userKey);

        return UserConverter.convert(supervisors);
    }


}
