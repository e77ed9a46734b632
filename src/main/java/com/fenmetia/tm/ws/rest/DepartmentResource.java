/*
 * Serves read-only JSON department lookups for a company, each handed to organizationIF, which
 * comes from ResourceBase. The list endpoints take an optional status query parameter that
 * defaults to "N". Any ServerException from the organization layer is logged at warn level and
 * turned into a bare HTTP 500, so clients never see the cause. The class is a stateless singleton
 * apart from its static logger and constant.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Department;

import java.util.List;

import javax.inject.Singleton;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@Path("/")
@Produces({MediaType.APPLICATION_JSON})
public class DepartmentResource extends ResourceBase
{
    private static final Logger _cat = LoggerFactory.getLogger(DepartmentResource.class);

    // Default for the status query parameter. When the request omits status or sends "N", the
    // company-wide endpoint calls the unfiltered getDepartments instead of the status-filtered
    // query.
    private static final String  ORG_STATUS_ALL    = "N";




    public DepartmentResource() {
    }




    /**-------------------------------------------------------------------------
     * 取得單位資訊
     *-------------------------------------------------------------------------
     */
    @Path("/departments/{companykey: [0-9]*}")
    @GET
    public final List<Department> getDepartmentsIsStatus(
            @PathParam("companykey")   int company_key,
            @DefaultValue(ORG_STATUS_ALL) @QueryParam("status") String inputStatus)
    {
        // Comparing from the constant side means a null inputStatus takes the status-filtered
        // branch instead of throwing.
        if (ORG_STATUS_ALL.equals(inputStatus)) {
            try {
                return organizationIF.getDepartments(company_key);
            } catch (ServerException se) {
                // The exception goes only to the log. The response carries just the 500 status
                // with no body detail.
                _cat.warn("get departments failed!", se);
                throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
            }
        }
        else {
            try {
                // Any status other than "N" is passed through unchanged, for example status=Y
                // becomes getDepartmentsIsStatus(key, "Y").
                return organizationIF.getDepartmentsIsStatus(company_key,inputStatus);
            } catch (ServerException se) {
                _cat.warn("get departments failed!", se);
                throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
            }
        }
    }




    /**-------------------------------------------------------------------------
     * 取得單位資訊
     *-------------------------------------------------------------------------
     */
    @Path("/departments/{companykey: [0-9]*}/{parentObjKey: [0-9]*}")
    @GET
    public final List<Department> getDepartments4ParentIsStatus(
            @PathParam("companykey")   int company_key,
            @PathParam("parentObjKey") int parentObjKey,
            @DefaultValue(ORG_STATUS_ALL) @QueryParam("status") String inputStatus)
    {
        // Both branches call getDepartments4Parent with the same argument value, since the "N"
        // branch passes the constant that inputStatus already equals. Unlike the company-wide
        // endpoint, "N" is not mapped to a separate unfiltered method here.
        if (ORG_STATUS_ALL.equals(inputStatus)) {
            try {
                return organizationIF.getDepartments4Parent(company_key,parentObjKey,ORG_STATUS_ALL);
            } catch (ServerException se) {
                _cat.warn("get departments failed!", se);
                throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
            }
        }
        else {
            try {
                return organizationIF.getDepartments4Parent(company_key,parentObjKey,inputStatus);
            } catch (ServerException se) {
                _cat.warn("get departments failed!", se);
                throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
            }
        }
    }




    /**-------------------------------------------------------------------------
     * 取得單位資訊
     *-------------------------------------------------------------------------
     */
    @GET
    @Path("/department/{companykey: [0-9]*}/{departmentkey: [0-9]*}")
    public final Department getDepartment(
            @PathParam("companykey")    int company_key,
            @PathParam("departmentkey") int dept_key)
    {
        try {
            // Looks up a single department by company key and department key. A ServerException is
            // handled the same way as in the list endpoints.
            return organizationIF.getDepartment(company_key, dept_key);
        } catch (ServerException se) {
            _cat.warn("get department failed!", se);
            throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    // Uses the same /department/{companykey} prefix as the lookup above but has only one path
    // segment, so the two routes do not collide. The department is chosen by the orgId query
    // parameter instead of a numeric key. If orgId is omitted it arrives as null and is passed on
    // as null.
    @GET
    @Path("/department/{companykey: [0-9]*}")
    public final Department getDepartmentByOrgId(
            @PathParam("companykey")    int company_key,
            @QueryParam("orgId") String orgId)
    {
        try {
            return organizationIF.getDepartmentByOrgId(company_key, orgId);
        } catch (ServerException se) {
            _cat.warn("get department failed!", se);
            throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
        }
    }
}
