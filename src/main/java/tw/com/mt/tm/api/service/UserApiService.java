package tw.com.mt.tm.api.service;

import java.util.List;

import tw.com.mt.tm.api.bean.User;

/**
 * The user service of the API that customized reports and plugins are given.
 */
public interface UserApiService {

    User getUser(int companyKey, int userKey);

    List<User> getUsers(int companyKey);

    List<User> getActiveUsers(int companyKey);

    List<User> findDirectManagers(int companyKey, int userKey);
}
