/*
 * A JAX-RS provider that maps any NullPointerException escaping a resource into a 400 Bad Request.
 * It logs the stack trace at error level and returns a fixed GenericResponse entity.
 */
package com.fenmetia.tm.ws.rest.error;

import com.fenmetia.tm.web.util.GenericResponse;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
public class NullPointerExceptionHandler implements ExceptionMapper<NullPointerException> {

    private static final Logger LOG = LoggerFactory.getLogger(NullPointerExceptionHandler.class);

    @Override
    public Response toResponse(NullPointerException ex) {

        LOG.error("400 Status Code:", ex);

        // The client always sees the same body, and the cause is available only in the log written
        // above.
        GenericResponse bodyOfResponse = new GenericResponse("message.nullPointer", "NullPointer");
        return Response.status(Response.Status.BAD_REQUEST).entity(bodyOfResponse).build();
    }
}
