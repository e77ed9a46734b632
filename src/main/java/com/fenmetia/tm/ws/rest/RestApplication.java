/*
 * Configures the Jersey application served under /restservices. It routes java.util.logging
 * through SLF4J, logs request and response traffic, and scans this package for resources and
 * providers. It also registers the authentication, CORS and multipart components, and copies the
 * REST credentials from Application into static fields that the static getters expose.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.tm.app.Application;

import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.ws.rs.ApplicationPath;

import org.glassfish.jersey.logging.LoggingFeature;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.slf4j.bridge.SLF4JBridgeHandler;

@ApplicationPath("/restservices")
public class RestApplication extends ResourceConfig
{

    /**
     * Runs once at class load, before any constructor. Resetting java.util.logging removes its
     * handlers, so records reach output only through the SLF4J bridge.
     */
    static
    {
        LogManager.getLogManager().reset();
        SLF4JBridgeHandler.install();
    }

    public RestApplication()
    {
        // logger is an instance field initialised before this body runs, so it is non-null here.
        // Logged entity payloads are capped at 512 bytes.
        register(new LoggingFeature(logger, Level.INFO, LoggingFeature.Verbosity.PAYLOAD_ANY, 512));
        packages("com.fenmetia.tm.ws.rest");
        // Each construction overwrites the static credentials, and the getters return null until
        // one instance has been built.
        _restuser = Application.getInstance().getRESTUser();
        _restpass = Application.getInstance().getRESTPassword();
        this.register(AuthenticationFilter.class);
        this.register(CORSResponseFilter.class);
        this.register(MultiPartFeature.class);
    }

    static String _restuser;
    static String _restpass;
    Logger logger = Logger.getLogger(RestApplication.class.getName());

    public static String getRestUser()
    {
        return _restuser;
    }

    public static String getRestPass()
    {
        return _restpass;
    }
}
