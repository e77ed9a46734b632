/*
 * Spring-configured object whose single operation asks the injected UserDao to archive users after
 * their valid duration and returns the DAO's int result.
 */
package com.fenmetia.tm.data.schedule;

import com.fenmetia.tm.data.dao.UserDao;

import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.ConfigurableObject;

@Configurable(autowire = Autowire.BY_TYPE)
public class ValidUserCheck implements ConfigurableObject {

  @Autowired
  private UserDao userDao;

  public int doProcess() {
    return userDao.archiveUsersAfterValidDuration();
  }
  
}
