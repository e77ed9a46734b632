/*
 * Exposes one JSON GET endpoint that takes a company key and a project key and returns a newly
 * created empty list of BOM items on each call.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.BomItem;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

@Path("/")
@Produces("application/json")
@Singleton
public class BomResource extends ResourceBase {
    public BomResource() {
    }

    /**
     * Both segments must match [0-9]*, so non-digit values are rejected by the routing instead of
     * reaching this method.
     */
    @GET
    @Path("/bomitems/{companykey: [0-9]*}/{projobjkey: [0-9]*}")
    public final List<BomItem> getBomItems(@PathParam(value="companykey") int companykey, @PathParam(value="projobjkey") int projobjkey) throws ServerException {
        ArrayList<BomItem> bomItems = new ArrayList<BomItem>();
        return bomItems;
    }
}
