/*
 * Exposes color tag operations as JSON REST endpoints under /v9, each method delegating to
 * colorTagIF inherited from ResourceBase. The single-tag endpoints keyed by objKey turn failures
 * into an empty result or HTTP 500. The bulk create and delete endpoints let ServerException
 * propagate instead. Whenever the project endpoints update or delete a tag, they make the
 * work-item call on the same project key before the tag call.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.ColorTag;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path(value="/")
@Produces({"application/json"})
@Singleton
public class ColorTagResource extends ResourceBase {
    private static final Logger _cat = LoggerFactory.getLogger(ColorTagResource.class);

    @GET
    @Path(value="/v9/colortag")
    public ColorTag getColorTag(@QueryParam(value="objKey") int objKey) {
        try {
            // Failures are logged and answered with an empty ColorTag instead of an error status,
            // so a caller cannot tell a failure from an empty tag by status alone.
            ColorTag colorTag = this.colorTagIF.getFirstColorTag(objKey);
            return colorTag;
        }
        catch (Exception e) {
            _cat.error("Fail to get iteration: ", e);
            return new ColorTag();
        }
    }

    @POST
    @Consumes(value={"application/json"})
    @Path(value="/v9/colortag")
    public Response createOrUpdateColorTag(ColorTag request) {
        try {
            this.colorTagIF.createOrUpdateColorTag(request);
            return Response.ok().build();
        }
        catch (Exception e) {
            _cat.error("Fail to Post ColorTag: ", e);
            return Response.status(500).build();
        }
    }

    @DELETE
    @Path(value="/v9/colortag")
    public Response deleteColorTag(@QueryParam(value="objKey") int objKey) {
        try {
            this.colorTagIF.deleteAllColorTag(objKey);
            return Response.ok().build();
        }
        catch (Exception e) {
            _cat.error("Fail to Delete ColorTag: ", e);
            return Response.status(500).build();
        } 
    }

    @GET
    @Consumes(value={"application/json"})
    @Path(value="/v9/colortags")
    public List<ColorTag> getColorTags(@QueryParam(value="objKey") int objKey) {
        try {
            // On failure an empty list is returned, which looks the same as an object with no
            // tags.
            List<ColorTag> colorTags = this.colorTagIF.getColorTags(objKey);
            return colorTags;
        }
        catch (Exception e) {
            _cat.error("Fail to Post ColorTag: ", e);
            return new ArrayList<ColorTag>();
        }
    }

    @POST
    @Consumes(value={"application/json"})
    @Path(value="/v9/colortags/create/{projObjKey: [0-9]+}")
    public List<ColorTag> createColorTagsForObject(@PathParam(value="projObjKey") int projObjKey, List<ColorTag> request)
            throws ServerException {
        // There is no catch here, so a ServerException from the create propagates out of the
        // method instead of being turned into a 500 response locally.
        return this.colorTagIF.createObjectColorTag(projObjKey, request);
    }

    @POST
    @Consumes(value={"application/json"})
    @Path(value="/v9/colortags/delete/{projObjKey: [0-9]+}")
    public Response deleteColorTagsForObject(List<ColorTag> request)
            throws ServerException {
        // Tags are deleted one at a time by id. An exception stops the loop, and tags deleted
        // before it stay deleted.
        for(ColorTag c : request)
            this.colorTagIF.deleteColorTag(c.getId());           

        return Response.ok().build();
    }

    @POST
    @Consumes(value={"application/json"})
    @Path(value="/v9/project/colortags/{projObjKey: [0-9]+}")
    public List<ColorTag> createOrUpdateProjectColorTags(@PathParam(value="projObjKey") int projObjKey, List<ColorTag> request) {
        List<ColorTag> output = new ArrayList<ColorTag>();
        for(ColorTag c : request) {
            // The path key overwrites whatever objKey each tag carried, so every saved tag belongs
            // to the project in the path.
            c.setObjKey(projObjKey);
            try {
                // An id of 0 marks a new tag. Any other id is treated as an existing tag, and the
                // project's work-item tags are updated before the tag itself.
                if(c.getId() == 0)
                    this.colorTagIF.createColorTag(c);
                else {
                    this.colorTagIF.updateProjectWorkItemColorTag( projObjKey, c);
                    this.colorTagIF.updateColorTag(c);
                }
                // Only tags saved without an exception reach the output, so a request of three
                // tags with one failure returns two, with no error status.
                output.add(c);
            }
            catch (Exception e) {
                _cat.error("Fail to Post ColorTag: ", e);
            }
        }
        return output;
    }

    @DELETE
    @Consumes(value={"application/json"})
    @Path(value="/v9/project/colortags/{projObjKey: [0-9]+}")
    public Response deleteProjectColorTag(@PathParam(value="projObjKey") int projObjKey,@QueryParam(value="id") int id ) {
        try {
            // Work-item references are removed before the tag is deleted. If this call throws, the
            // tag is kept and 500 is returned.
            this.colorTagIF.deleteProjectWorkItemColorTag( projObjKey, id);
            this.colorTagIF.deleteColorTag(id);
            return Response.ok().build();
        }
        catch (Exception e) {
            _cat.error("Fail to Delete ColorTag: ", e);
            return Response.status(500).build();
        } 
    }
   
}
