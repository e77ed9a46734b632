/*
 * Spring configuration that turns on AspectJ auto-proxying, reads tm.properties, builds the
 * transaction retry manager from three TransRetry settings, and injects Spring beans into the six
 * AspectJ aspect singletons listed in wireAspects.
 */
package com.fenmetia.tm.app;

import com.fenmetia.framework.spring.transRetry.TransRetryMngr;
import com.fenmetia.tm.aspect.AttributeDef;
import com.fenmetia.tm.aspect.DocView;
import com.fenmetia.tm.aspect.DomainView;
import com.fenmetia.tm.aspect.ProjMemberAspect;
import com.fenmetia.tm.aspect.TaskBaseView;
import com.fenmetia.tm.aspect.TopicBaseView;

import java.util.List;

import org.aspectj.lang.Aspects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;

@Configuration
@EnableAspectJAutoProxy
@PropertySource("classpath:tm.properties")
public class AspectConfig {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private Environment env;   
    
    /**
     * Missing properties fall back to 6 retries and delays between 500 and 1500 ms; setRetryPolicy
     * takes the maximum delay before the minimum.
     */
    @Bean
    public TransRetryMngr transRetryMngr() {
        long maxRetryCnt = env.getProperty("TransRetry.MaxRetryCnt", long.class, 6L);
        long maxRetryDelayMs = env.getProperty("TransRetry.MaxRetryDelayMS", long.class, 1500L);
        long minRetryDelayMs = env.getProperty("TransRetry.MinRetryDelayMS", long.class, 500L);
        
        TransRetryMngr mngr = new TransRetryMngr();
        mngr.setRetryPolicy(maxRetryCnt, maxRetryDelayMs, minRetryDelayMs);
        
        logger.info("transRetryMngr(): MaxRetryCnt={}, MaxRetryDelayMS={}, MinRetryDelayMS={}", 
                maxRetryCnt, maxRetryDelayMs, minRetryDelayMs);        
        
        return mngr;
    }

    /**
     * AspectJ, not Spring, makes the project's aspects, and the weaver leaves their @Configurable
     * base class unconfigured: their BaseClass services are wired here.
     */
    @Autowired
    void wireAspects(AutowireCapableBeanFactory factory) {
        // Aspects.aspectOf returns the singleton that AspectJ created for each class, and
        // autowireBean fills its @Autowired members in place; Spring calls this method once while
        // injecting the configuration class, passing the bean factory.
        for (Class<?> aspect : List.of(AttributeDef.class, DocView.class, DomainView.class, ProjMemberAspect.class,
                TaskBaseView.class, TopicBaseView.class)) {
            factory.autowireBean(Aspects.aspectOf(aspect));
        }
    }

}
