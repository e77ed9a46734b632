/*
 * Shared base for the cron jobs. @Configurable with by-type autowiring lets Spring inject the
 * application, DAOs and server interfaces into instances created with new outside the container.
 */
package com.fenmetia.tm.cronjobs;

import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.TriggerDaoIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.MarsIF;

import org.quartz.Job;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * Base class for Quartz jobs.
 */
@Configurable(autowire = Autowire.BY_TYPE)
public abstract class JobBase implements Job {

    protected Logger _cat;

    @Autowired
    protected Application _app;

    @Autowired
    protected TriggerDaoIF TriggerDaoIF;

    @Autowired
    protected MarsDaoIF marsDao;

    @Autowired
    protected MarsIF marsIF;

    @Autowired
    protected CompanyIF companyIF;

    public JobBase() {
        // getClass() returns the runtime subclass, so each job logs under its own class name.
        _cat = LoggerFactory.getLogger(this.getClass());

    }
}
