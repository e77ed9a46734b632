package com.fenmetia.tm.server;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * The program's core services by name: getCoreService("token") gives the TokenIF service.
 */
@Component
public class EdfServer {

    @Autowired
    private ApplicationContext context;

    /**
     * The service registered under this name; an unknown name throws.
     */
    public Object getCoreService(String name) {
        return context.getBean(name);
    }
}
