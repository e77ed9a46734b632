package com.fenmetia.tm.server;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.tm.data.dao.UserDaoIF;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;

/**
 * Spring service; ConfigurableObject lets AspectJ weaving, when enabled, inject fields into
 * instances created with new.
 */
@Service
public class UserIFImpl extends TimestampedObjectCacheManager<String, com.fenmetia.tm.data.User>
        implements UserIF, ConfigurableObject
{
    @Autowired
    private UserDaoIF UserDao;
}
