/*
 * REST endpoints that read material categories and material instances through materialIF and
 * return them for JSON serialization. Lookups by key pass the path parameters straight through.
 * The two search endpoints copy the query string into a FormSetting, hand it to searchMaterial,
 * and turn a ServerException into HTTP 500. The published search then filters that result, making
 * one count call per material found.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.MaterialCategory;
import com.fenmetia.tm.data.MaterialInstance;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@Path("/")
@Produces("application/json")
public class MaterialResource extends ResourceBase {
    /**
     * Records search failures before they are rethrown as HTTP 500.
     */
    private final static Logger _cat = LoggerFactory.getLogger(MaterialResource.class);

    @Path("/materialCategories/{companykey: [0-9]*}")
    @GET
    public final List<MaterialCategory> getMaterialCategories(@PathParam("companykey") int companyKey) {
        return materialIF.getAllCategories(companyKey);
    }

    @GET
    @Path("/materialCategory/{companykey: [0-9]*}/{categorykey: [0-9]*}")
    public final MaterialCategory getMaterialCategory(@PathParam("companykey") int companyKey,
                                                      @PathParam("categorykey") int categoryKey) {
        // companyKey is not passed to the lookup; the category is found by categoryKey alone, and
        // a null result becomes 404.
        MaterialCategory result = null;
        result = materialIF.getCategory(categoryKey);

        if (result == null) {
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }

        return result;
    }

    @GET
    @Path("/materials")
    public final List<MaterialInstance> searchMaterials(
            @QueryParam("company_key") Integer companyKey,
            @Context UriInfo ui) {
        // Checked before the query string is read, so a missing company_key yields 400 and no
        // search runs.
        if (companyKey == null) {
            throw new WebApplicationException("parameter 'company_key' is required", Response.Status.BAD_REQUEST);
        }
        // Passing true decodes the values. Only the first value of a repeated parameter is kept,
        // and company_key itself is copied into the FormSetting too.
        MultivaluedMap<String, String> queryParams = ui.getQueryParameters(true);
        FormSetting input = new FormSetting();
        for (String key : queryParams.keySet()) {
            input.put(key, queryParams.getFirst(key));
        }

        try {
            return materialIF.searchMaterial(companyKey, input);
        } catch (ServerException se) {
            _cat.warn("Fail to search materials", se);
            throw new WebApplicationException(se, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    @Path("/materials/{companyKey: [0-9]*}/{categoryKey: [0-9]*}")
    @GET
    public final List<MaterialInstance> getMaterialsByCategoryKey(@PathParam("companyKey") int companyKey,
                                                                  @PathParam("categoryKey") int categoryKey) {
        return materialIF.loadMaterialInstanceByCategory(companyKey, categoryKey);
    }

    @Path("/material/{companyKey: [0-9]*}/{materialKey: [0-9]*}")
    @GET
    public final MaterialInstance getMaterialInstance(@PathParam("companyKey") int companyKey,
                                                      @PathParam("materialKey") int materialKey) {
        // Returns the material's current instance, not its other versions.
        return materialIF.getMaterial(companyKey, materialKey).getCurrentInstance();
    }

    @GET
    @Path("/publishedMaterials")
    public final List<MaterialInstance> searchHasBeenPublishedMaterials(
            @QueryParam("company_key") Integer companyKey,
            @Context UriInfo ui) {
        if (companyKey == null) {
            throw new WebApplicationException("parameter 'company_key' is required", Response.Status.BAD_REQUEST);
        }
        MultivaluedMap<String, String> queryParams = ui.getQueryParameters(true);
        FormSetting input = new FormSetting();
        for (String key : queryParams.keySet()) {
            input.put(key, queryParams.getFirst(key));
        }

        // Filled in search order with the materials that pass the filter.
        List<MaterialInstance> results = new ArrayList();
        try {
            List<MaterialInstance> materialList = materialIF.searchMaterial(companyKey, input);
            for (MaterialInstance mi : materialList) {
                // Issues one count query per search hit, so the cost grows with the number of
                // materials found.
                int instancesCount = materialIF.countInstancesOfMaterial(companyKey, mi.getMaterialKey());
                // 保留 1. 有超過一版的資料，或 2. 當前版已發行
                if (instancesCount <= 1 && !mi.isPublished()) {
                    // For example, a count of 1 with an unpublished current version is skipped. A
                    // count of 2 that is unpublished, or a count of 1 that is published, is added.
                    continue;
                }
                results.add(mi);
            }
            return results;
        } catch (ServerException se) {
            _cat.warn("Fail to get has been published materials", se);
            throw new WebApplicationException(se, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }
}
