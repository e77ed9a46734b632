/*
 * Lets an external process post a multipart form that moves a task-flow object to a named state
 * and optionally records a log message. The reply is the plain string "ok" or "fail".
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.tm.server.TaskFlowExternalIF;

import javax.inject.Singleton;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.media.multipart.FormDataParam;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Singleton
@Path("/")
@Produces({MediaType.APPLICATION_JSON})
public class ExternalProcessResource extends ResourceBase
{
    private static final Logger _cat = LoggerFactory.getLogger(ExternalProcessResource.class);


    // Injected by Spring, alongside the services inherited from ResourceBase.
    @Autowired private TaskFlowExternalIF taskFlowExternalIF;

    public ExternalProcessResource() {
    }


    @POST
    @Path("/v9/updateObjectState")
    @Produces(MediaType.APPLICATION_JSON)
    public String updateStateInstance(
            @FormDataParam("companyKey")    int companyKey,
            @FormDataParam("userKey")       int userKey,
            @FormDataParam("objKey")        int objKey,
            @FormDataParam("objType")       String objType,
            @FormDataParam("stateName")     String stateName,
            @FormDataParam("isFinished")    String isFinished,
            @FormDataParam("isRejected")    String isRejected,
            @FormDataParam("message")       String message)
    {
        // Both flags are required. If either is missing the request fails before any state change
        // is made.
        if (isFinished == null || isRejected == null) {
            return "fail";
        }

        // The flags are upper-cased before use, so "y" is sent on as "Y". The log entry is added
        // only after the state update reports success.
        if (taskFlowExternalIF.updateStateInstance(companyKey, userKey,
                objKey, objType, stateName, isFinished.toUpperCase(), isRejected.toUpperCase())) {

            _cat.info("update state instance success, {} -> {}", objKey, stateName);

            // A null or blank message, such as "   ", skips the log entry. The response is still
            // "ok".
            if (message!=null && !message.trim().isEmpty()) {
                taskFlowExternalIF.addLog(companyKey, userKey, objKey, objType, message);
            }

            return "ok";
        }

        // Returned when the state update reports false.
        return "fail";
    }
}
