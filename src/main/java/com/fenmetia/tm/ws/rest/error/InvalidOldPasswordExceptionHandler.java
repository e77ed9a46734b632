/*
 * A JAX-RS provider that turns every InvalidOldPasswordException escaping a resource method into a
 * 400 Bad Request response. It logs the exception with its stack trace first, then returns a
 * GenericResponse built from two fixed strings as the entity.
 */
package com.fenmetia.tm.ws.rest.error;

import com.fenmetia.tm.web.error.InvalidOldPasswordException;
import com.fenmetia.tm.web.util.GenericResponse;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
public class InvalidOldPasswordExceptionHandler implements ExceptionMapper<InvalidOldPasswordException> {

    private static final Logger LOG = LoggerFactory.getLogger(InvalidOldPasswordExceptionHandler.class);

    @Override
    public Response toResponse(InvalidOldPasswordException ex) {

        LOG.error("400 Status Code:", ex);

        // The body never includes the exception's own message, so clients get the same response
        // for every such error, while the detail stays in the log.
        GenericResponse bodyOfResponse = new GenericResponse("message.invalidOldPassword", "InvalidOldPassword");
        return Response.status(Response.Status.BAD_REQUEST).entity(bodyOfResponse).build();
    }
}
