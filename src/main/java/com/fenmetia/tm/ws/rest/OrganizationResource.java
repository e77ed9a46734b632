/*
 * Exposes JAX-RS endpoints that create, edit, move, archive, restore and list a company's
 * organizations. It handles three kinds: internal departments (org type 0), vendors (1) and
 * customers (2). The older JSON endpoints validate an AddDepartmentParameter, build a Department
 * and pass it to organizationIF. Those endpoints signal a rule violation by throwing a 500
 * WebApplicationException, or in batch mode by logging and skipping the item. The v2 endpoints
 * copy form fields into a FormSetting, validate them against the company OBS, and return a JSON
 * string whose "isOK" starts as "N" and turns "Y" only on success. Write paths that succeed drop
 * the cached OBS tree so later tree reads do not serve stale structure.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.AddDepartmentParameter;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CompanyOBS;
import com.fenmetia.tm.data.Customer;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.DocServer;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.Vendor;
import com.fenmetia.tm.data.dao.OrganizationDaoIF;
import com.fenmetia.tm.server.FileIF;
import com.fenmetia.tm.server.OrganizationIF;
import com.fenmetia.tm.server.SearchIF;
import com.fenmetia.tm.server.batchprocess.BatchTemplateReader;
import com.fenmetia.tm.server.batchprocess.DepartmentBatchCreateTemplateParser;
import com.fenmetia.tm.server.batchprocess.DepartmentBatchCreator;
import com.fenmetia.tm.server.batchprocess.DepartmentBatchUpdateTemplateParser;
import com.fenmetia.tm.server.batchprocess.ExternalOrganizationBatchCreateTemplateParser;
import com.fenmetia.tm.server.batchprocess.ExternalOrganizationBatchUpdateTemplateParser;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;

@Path("/")
@Singleton
public class OrganizationResource extends ResourceBase
{
    /**
     * Shared by the public static helpers below, which log through it before they fill a response.
     */
    private static final Logger _cat = LoggerFactory.getLogger(OrganizationResource.class);

    /**
     * Service for department, vendor and customer creation and updates, org-ID lookups and
     * full-text index builds.
     */
    @Autowired
    private OrganizationIF organizationIF;

    /**
     * Direct data access, used to list all organizations, load a department by key, list child
     * keys and archive single rows.
     */
    @Autowired
    private OrganizationDaoIF organizationDao;

    /**
     * Used only to delete an organization's search index before it is rebuilt after an edit or
     * batch update.
     */
    @Autowired
    private SearchIF searchIF = null;

    /**
     * Turns the multipart upload of the Excel import into temporary files, enforcing a size limit.
     */
    @Autowired
    private FileIF fileIF;

    /**
     * Creates one department under addDepParam's parent for the org type in the path. Four checks
     * run first: ID and name are non-empty, the ID matches the allowed pattern, the ID is unused
     * in the company, and the parent exists without status "S". Each failure logs its message key
     * and throws a 500 WebApplicationException. The new department's sequence number is one past
     * getMaxSeq for that parent and type. The response is reloaded by ID after the insert.
     */
    @POST
    @Consumes("application/json")
    @Produces("application/json;charset=utf-8")
    @Path("/companies/{company_key: [0-9]*}/{org_type: [0-9]*}/organization/create")
    public Department createDepartment(AddDepartmentParameter addDepParam, @PathParam("company_key") int companyKey, @PathParam("org_type") int orgType) throws ServerException
    {
        // getId() and getName() are dereferenced directly, so both must be present in the body; an
        // empty string on either rejects the request.
        if (addDepParam.getId().isEmpty() || addDepParam.getName().isEmpty())
        {
            WebApplicationException e = new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
            _cat.error("msg.validation.organization.name.and.id.is.required", e);
            throw e;
        }
        // Letters, digits, hyphen and underscore are allowed; the * would also match an empty ID,
        // but that case is already rejected above.
        if (!addDepParam.getId().matches("[-_A-Za-z0-9]*"))
        {
            WebApplicationException e = new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
            _cat.error("msg.validation.rm_obs_organization_id_rule_wrong", e);
            throw e;
        }
        // getOrgId returns the IDs already stored for the company, and contains compares whole
        // strings, so "A01" and "a01" are not treated as the same ID.
        if (organizationIF.getOrgId(companyKey).contains(addDepParam.getId()))
        {
            WebApplicationException e = new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
            _cat.error("msg.validation.rm_obs_organization_id_repeated", e);
            throw e;
        }

        try
        {
            // A parent key with no row surfaces as EmptyResultDataAccessException, which the catch
            // below turns into the same 500 response with its own message key.
            OrganizationBase parentOrg = organizationIF.getOrganizationBase(companyKey, addDepParam.getParentObjKey());
            // The log key for this branch names the parent an archived organization; the archive
            // paths in this class set the same "S" status.
            if (parentOrg.getStatus().equals("S"))
            {
                WebApplicationException e = new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
                _cat.error("msg.validation.rm_obs_organization_archive_organization", e);
                throw e;
            }
        }
        catch (EmptyResultDataAccessException ne)
        {
            WebApplicationException e = new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
            _cat.error("msg.validation.rm_obs_organization_parent_object_key_not_exist", e);
            throw e;
        }

        // findCompany and getMaxSeq come from inherited service fields. The max is pre-incremented
        // into the new sequence number, so a result of 7 gives the new department 8.
        Company company = companyIF.findCompany(companyKey);
        int maxSeq = resourceIF.getMaxSeq(companyKey, addDepParam.getParentObjKey(), orgType);
        // A one-element list, because createDepartmentsForStatus takes a list and returns one key
        // per inserted department.
        List depts = new ArrayList();
        int orgObjKey = addDepParam.getOrgObjKey();
        int parentObjKey = addDepParam.getParentObjKey();
        String id = addDepParam.getId();
        String name = addDepParam.getName();
        // Optional text fields become empty strings instead of null before they reach the
        // Department constructor.
        String shortName = addDepParam.getShortName() == null ? "" : addDepParam.getShortName();
        String docServerId = addDepParam.getDocServerId() == null ? "" : addDepParam.getDocServerId();
        String docServerName = addDepParam.getDocServerName() == null ? "" : addDepParam.getDocServerName();
        String note = addDepParam.getNote() == null ? "" : addDepParam.getNote();

        // The two directed-by list arguments are blank. Status defaults to "A" when the body gives
        // none, and the orgType path value becomes the department's type.
        Department dep = new Department(
                orgObjKey
                , companyKey
                , parentObjKey, id, name, shortName, docServerId, docServerName, note, ++maxSeq, addDepParam.getDirectedBy()
                , addDepParam.getDirectedByID() == null ? "" : addDepParam.getDirectedByID()
                , ""
                , ""
                , addDepParam.getStatus() == null ? "A" : addDepParam.getStatus()
                , addDepParam.getLdapCN() == null ? "" : addDepParam.getLdapCN()
                , addDepParam.getLdapOU() == null ? "" : addDepParam.getLdapOU()
                , addDepParam.getLdapID() == null ? "" : addDepParam.getLdapID()
                , orgType
        );

        depts.add(dep);
        // Each returned key gets its own full-text index entry so the new department can be found
        // by search.
        List<Integer> departmentKeys = organizationIF.createDepartmentsForStatus(depts, companyKey, 100);

        for (int orgKey : departmentKeys)
        {
            organizationIF.createOrgFulltextSearchIndex(company, orgKey);
        }
        // The cached tree is dropped only for this org type, and the update time is stamped so the
        // change is visible to later tree reads.
        resourceIF.removeCachedObsTree(company.getCompanyKey(), orgType);
        resourceIF.setCachedOBSUpdateTime();

        // The department is read back by ID instead of returning dep, so the response carries the
        // key that was assigned on insert.
        return organizationIF.getDepartmentByOrgId(companyKey, addDepParam.getId());
    }
    /**
     * Bulk form of createDepartment with the same rules checked per item. A failing item is logged
     * and skipped instead of aborting the request, so the result can be shorter than the input.
     * The list must hold at least one item, because the first item's parent seeds the sequence
     * counter before the loop. All accepted items share that one counter, whatever their parents.
     * For example, if the first parent's max is 3 and three items pass, they get 4, 5 and 6.
     */
    @POST
    @Consumes("application/json")
    @Produces("application/json;charset=utf-8")
    @Path("/companies/{company_key: [0-9]*}/{org_type: [0-9]*}/organization/batchcreate")
    public List<Department> batchCreateDepartment(List<AddDepartmentParameter> addDepParam, @PathParam("company_key") int companyKey, @PathParam("org_type") int orgType) throws ServerException
    {
        List depts = new ArrayList();
        List<Department> returnDepts = new ArrayList<Department>();
        Company company = companyIF.findCompany(companyKey);
        int maxSeq = resourceIF.getMaxSeq(companyKey, addDepParam.get(0).getParentObjKey(), orgType);
        // oldOrgIdList holds the IDs already stored. newOrgIdList holds the IDs accepted earlier
        // in this request, so when two items share a new ID only the first is created.
        List oldOrgIdList = organizationIF.getOrgId(companyKey);
        List newOrgIdList = new ArrayList();

        for (AddDepartmentParameter adp : addDepParam)
        {
            if (adp.getId().isEmpty() || adp.getName().isEmpty())
            {
                _cat.error("msg.validation.organization.name.and.id.is.required");
                continue;
            }
            if (!adp.getId().matches("[-_A-Za-z0-9]*"))
            {
                _cat.error("msg.validation.rm_obs_organization_id_rule_wrong");
                continue;
            }

            if (oldOrgIdList.contains(adp.getId()) || newOrgIdList.contains(adp.getId()))
            {
                _cat.error("msg.validation.rm_obs_organization_id_repeated: " + adp.getId());
                continue;
            }
            try
            {
                OrganizationBase parentOrg = organizationIF.getOrganizationBase(companyKey, adp.getParentObjKey());
                if (parentOrg.getStatus().equals("S"))
                {
                    _cat.error("msg.validation.rm_obs_organization_archive_organization");
                    continue;
                }
            }
            catch (EmptyResultDataAccessException ne)
            {
                _cat.error("msg.validation.rm_obs_organization_parent_object_key_not_exist");
                continue;
            }
            // The ID is recorded only after every check has passed, so a rejected item does not
            // block a later item that uses the same ID.
            newOrgIdList.add(adp.getId());
            int orgObjKey = adp.getOrgObjKey();
            int parentObjKey = adp.getParentObjKey();
            String id = adp.getId();
            String name = adp.getName();
            String shortName = adp.getShortName() == null ? "" : adp.getShortName();
            String docServerId = adp.getDocServerId() == null ? "" : adp.getDocServerId();
            String docServerName = adp.getDocServerName() == null ? "" : adp.getDocServerName();
            String note = adp.getNote() == null ? "" : adp.getNote();

            Department dep = new Department(
                    orgObjKey
                    , companyKey
                    , parentObjKey, id, name, shortName, docServerId, docServerName, note, ++maxSeq, adp.getDirectedBy()
                    , adp.getDirectedByID() == null ? "" : adp.getDirectedByID()
                    , ""
                    , ""
                    , adp.getStatus() == null ? "A" : adp.getStatus()
                    , adp.getLdapCN() == null ? "" : adp.getLdapCN()
                    , adp.getLdapOU() == null ? "" : adp.getLdapOU()
                    , adp.getLdapID() == null ? "" : adp.getLdapID()
                    , orgType
            );
            depts.add(dep);
        }
        // Only accepted items reach this call. The returned keys drive both the index build and
        // the reload of each department for the response.
        List<Integer> departmentKeys = organizationIF.createDepartmentsForStatus(depts, companyKey, 100);
        for (int orgKey : departmentKeys)
        {
            organizationIF.createOrgFulltextSearchIndex(company, orgKey);
            returnDepts.add(organizationDao.loadDepartment(companyKey, orgKey));
        }
        resourceIF.removeCachedObsTree(company.getCompanyKey(), orgType);
        resourceIF.setCachedOBSUpdateTime();

        return returnDepts;
    }
    /**
     * Rewrites the department at org_obj_key. Parent, ID, name, short name, doc server ID and note
     * come from the body. Sequence, directors, doc server name, status, LDAP fields and type are
     * kept from the stored record. Validation matches createDepartment, except that the
     * duplicate-ID check runs only when the trimmed ID differs from the stored one, so saving a
     * department under its own ID passes.
     */
    @PUT
    @Consumes("application/json")
    @Produces("application/json;charset=utf-8")
    @Path("/companies/{company_key: [0-9]*}/{org_obj_key: [0-9]*}/organization/update")
    public Department updateDepartment(AddDepartmentParameter addDepParam, @PathParam("company_key") int companyKey, @PathParam("org_obj_key") int orgObjKey) throws ServerException
    {
        if (addDepParam.getId().isEmpty() || addDepParam.getName().isEmpty())
        {
            WebApplicationException e = new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
            _cat.error("msg.validation.organization.name.or.id.is.required", e);
            throw e;
        }

        if (!addDepParam.getId().matches("[-_A-Za-z0-9]*"))
        {
            WebApplicationException e = new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
            _cat.error("msg.validation.rm_obs_organization_id_rule_wrong", e);
            throw e;
        }

        // The parent check uses the body's parentObjKey as given, before the fallback to the
        // stored parent below; a body with 0 is therefore looked up as key 0 here.
        try
        {
            OrganizationBase parentOrg = organizationIF.getOrganizationBase(companyKey, addDepParam.getParentObjKey());
            if (parentOrg.getStatus().equals("S"))
            {
                WebApplicationException e = new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
                _cat.error("msg.validation.rm_obs_organization_archive_organization", e);
                throw e;
            }
        }
        catch (EmptyResultDataAccessException ne)
        {
            WebApplicationException e = new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
            _cat.error("msg.validation.rm_obs_organization_parent_object_key_not_exist", e);
            throw e;
        }

        // Loaded after validation; the stored record supplies every field that the body does not
        // replace.
        Department oldDep = organizationIF.getDepartment(companyKey, orgObjKey);

        // IDs are compared after trimming, but the lookup inside uses the body's untrimmed ID.
        if (!addDepParam.getId().trim().equals(oldDep.getId().trim()))
        {
            if (organizationIF.getOrgId(companyKey).contains(addDepParam.getId()))
            {
                WebApplicationException e = new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
                _cat.error("msg.validation.rm_obs_organization_id_repeated", e);
                throw e;
            }
        }

        // A parentObjKey of 0 keeps the current parent. Short name, doc server ID and note are
        // passed as given, without the empty-string defaults used on create.
        Department newDepartment = new Department(
                orgObjKey
                , companyKey
                , addDepParam.getParentObjKey() == 0 ? oldDep.getParentObjKey() : addDepParam.getParentObjKey()
                , addDepParam.getId()
                , addDepParam.getName()
                , addDepParam.getShortName()
                , addDepParam.getDocServerId()
                , oldDep.getDocServerName()
                , addDepParam.getNote()
                , oldDep.getSeqNO()
                , oldDep.getDirectedBy()
                , oldDep.getDirectedByID()
                , oldDep.getDirectedByList()
                , oldDep.getExtDirectedByList()
                , oldDep.getStatus()
                , oldDep.getLdapCN()
                , oldDep.getLdapOU()
                , oldDep.getLdapID()
                , oldDep.getType()
        );

        organizationIF.updateDepartment(newDepartment);
        // The cache key uses the stored department's type, because this endpoint has no org_type
        // path value.
        resourceIF.removeCachedObsTree(companyKey, oldDep.getType());
        resourceIF.setCachedOBSUpdateTime();
        // The locally built object is returned, not a reload, so it reflects exactly what was
        // passed to updateDepartment.
        return newDepartment;
    }

    /**
     * Applies updateDepartment's rules to each item, logging and skipping failures, and also lets
     * an item change its status. Going from "A" to "S" first checks the org-type-0 tree for active
     * personnel under the department. If there are none, each key from getOrgObjKeys is archived
     * through the DAO before the item's own row is rewritten with status "S". An item whose stored
     * status is already "S" keeps it whatever the item asks for. Only the successfully written
     * departments are returned.
     */
    @PUT
    @Consumes("application/json")
    @Produces("application/json;charset=utf-8")
    @Path("/companies/{company_key: [0-9]*}/organization/batchupdate")
    public List<Department> batchUpdateDepartment(List<AddDepartmentParameter> addDepParam, @PathParam("company_key") int companyKey, @QueryParam("check_person") boolean checkPerson) throws ServerException
    {
        List<Department> depts = new ArrayList();
        List oldOrgIdList = organizationIF.getOrgId(companyKey);
        List newOrgIdList = new ArrayList();

        for (AddDepartmentParameter adp : addDepParam)
        {
            // The stored department is loaded before any check; its status is the default when the
            // item omits one.
            Department oldDep = organizationIF.getDepartment(companyKey, adp.getOrgObjKey());

            String oldStatus = oldDep.getStatus();
            String newStatus = oldDep.getStatus();

            if (adp.getStatus() != null)
                newStatus = adp.getStatus();
            if (adp.getId().isEmpty() || adp.getName().isEmpty())
            {
                _cat.error("msg.validation.organization.name.or.id.is.required");
                continue;
            }

            if (!adp.getId().matches("[-_A-Za-z0-9]*"))
            {
                _cat.error("msg.validation.rm_obs_organization_id_rule_wrong");
                continue;
            }

            try
            {
                OrganizationBase parentOrg = organizationIF.getOrganizationBase(companyKey, adp.getParentObjKey());
                if (parentOrg.getStatus().equals("S"))
                {
                    _cat.error("msg.validation.rm_obs_organization_archive_organization");
                    continue;
                }
            }
            catch (EmptyResultDataAccessException ne)
            {
                _cat.error("msg.validation.rm_obs_organization_parent_object_key_not_exist");
                continue;
            }

            if (!adp.getId().trim().equals(oldDep.getId().trim()))
            {
                if (oldOrgIdList.contains(adp.getId()) || newOrgIdList.contains(adp.getId()))
                {
                    _cat.error("msg.validation.rm_obs_organization_id_repeated: " + adp.getId());
                    continue;
                }
            }

            // Only the A-to-S transition triggers the personnel check and the cascade; any other
            // status change is written directly.
            if (newStatus.equals("S") && oldStatus.equals("A"))
            {

                List checkList = new LinkedList();

                checkList.add(adp.getOrgObjKey());

                companyIF.findCompany(companyKey);
                // The personnel check walks the tree for org type 0, whatever the department's own
                // type.
                OBSRoot archiveOrgTree = resourceIF.getOBSTree(companyKey, 0);
                List unpassedOrgs = new LinkedList();
                List archivedPersons = new LinkedList();
                // hasActivePersonnels also fills unpassedOrgs and archivedPersons as
                // out-parameters. Only its boolean result matters here: true skips the item before
                // anything is archived or updated.
                if (resourceIF.hasActivePersonnels(checkList, archiveOrgTree, unpassedOrgs, archivedPersons))
                {
                    _cat.error("ErrorMsg.validation.rm_obs_active_personnels_exist");
                    continue;
                }

                // Each key returned here is archived individually through the DAO before the
                // department row itself is rewritten below.
                List childOrgObjKeys = organizationDao.getOrgObjKeys(companyKey, adp.getOrgObjKey(), 0);

                for (int childKey : (List<Integer>) childOrgObjKeys)
                {
                    organizationDao.archiveOrganization(childKey, companyKey);
                }
            }
            // The ID is recorded only after the status handling, so an item skipped by the
            // personnel check does not reserve its ID for later items.
            newOrgIdList.add(adp.getId());

            // An already archived department cannot be reactivated through this endpoint;
            // restoring is handled by the unArchiveDepartments endpoint.
            if (oldStatus.equals("S"))
                newStatus = oldStatus;
            Department newDepartment = new Department(
                    adp.getOrgObjKey()
                    , companyKey
                    , adp.getParentObjKey() == 0 ? oldDep.getParentObjKey() : adp.getParentObjKey()
                    , adp.getId()
                    , adp.getName()
                    , adp.getShortName()
                    , adp.getDocServerId()
                    , oldDep.getDocServerName()
                    , adp.getNote()
                    , oldDep.getSeqNO()
                    , oldDep.getDirectedBy()
                    , oldDep.getDirectedByID()
                    , oldDep.getDirectedByList()
                    , oldDep.getExtDirectedByList()
                    , newStatus
                    , oldDep.getLdapCN()
                    , oldDep.getLdapOU()
                    , oldDep.getLdapID()
                    , oldDep.getType()
            );

            organizationIF.updateDepartment(newDepartment);
            depts.add(newDepartment);
        }

        // The cache is dropped for org type 0 only, the same tree that the personnel check reads.
        resourceIF.removeCachedObsTree(companyKey, 0);
        resourceIF.setCachedOBSUpdateTime();
        return depts;
    }

    /**
     * Archives a department and everything below it in the org-type-0 tree. It refuses with a 500
     * error when hasActivePersonnels finds active personnel under the department. getAllChildOrgs
     * expands the single key into the full list that archiveOrganizations processes. The reply's
     * "msg" is the message key itself, not a translated text.
     */
    @DELETE
    @Produces("application/json;charset=utf-8")
    @Path("/companies/{company_key: [0-9]*}/{org_obj_key: [0-9]*}/organization/archiveDepartment")
    public String archiveDepartment(@PathParam("company_key") int companyKey, @PathParam("org_obj_key") int orgObjKey) throws ServerException, JSONException
    {
        List checkList = new LinkedList();
        checkList.add(orgObjKey);

        Company company = companyIF.findCompany(companyKey);
        OBSRoot archiveOrgTree = resourceIF.getOBSTree(companyKey, 0);
        List unpassedOrgs = new LinkedList();
        List archivedPersons = new LinkedList();
        if (resourceIF.hasActivePersonnels(checkList, archiveOrgTree, unpassedOrgs, archivedPersons))
        {
            WebApplicationException e = new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
            _cat.error("ErrorMsg.validation.rm_obs_active_personnels_exist", e);
            throw e;
        }

        // getAllChildOrgs fills toArchivedOrgs from the same tree the personnel check used, so
        // both steps see the same structure.
        List toArchivedOrgs = new LinkedList();
        resourceIF.getAllChildOrgs(checkList, archiveOrgTree, toArchivedOrgs);
        resourceIF.archiveOrganizations(toArchivedOrgs, company);
        resourceIF.removeCachedObsTree(company.getCompanyKey(), 0);
        resourceIF.setCachedOBSUpdateTime();

        JSONObject obj = new JSONObject();
        obj.put("msg", "msg.archive_organization");
        return obj.toString();
    }

    /**
     * Restores the archived departments listed in the JSON array body for the given org type.
     * Failures inside the try do not raise: a body that is not a JSON array, or any error from
     * unArchiveDepartments, is logged. It is then reported as "isOK" = "N" with a translated
     * failure message.
     */
    @POST
    @Consumes("application/json")
    @Produces("application/json")
    @Path("/companies/{company_key: [0-9]*}/{org_type: [0-9]*}/organization/unArchiveDepartments")
    public String unArchiveDepartment(@PathParam("company_key") int companyKey, @PathParam("org_type") int orgType, String jsonBody)
    {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");

        Company company = companyIF.findCompany(companyKey);
        // Messages come from the company's resource bundle, while the v2 endpoints below use the
        // requesting user's bundle.
        CtuResourceBundle rb = company.getResourceBundle();

        try
        {
            JSONArray all = new JSONArray(jsonBody);
            organizationIF.unArchiveDepartments(companyKey, orgType, all);
            // clear cached obs tree
            resourceIF.removeCachedObsTree(companyKey, orgType);

            // Both the message and the "Y" flag are set only after the restore and the cache
            // removal have returned without error.
            response.put("msg", rb.getString("msg.success.rm_obs_undelete"));
            response.put("isOK", "Y");
        }
        catch (Exception e)
        {
            _cat.error("fail to unArchive departments", e);
            response.put("msg", rb.getString("msg.error.rm_obs_undelete_failed"));
        }
        return response.toString();
    }

    /**
     * Lists the company's organizations, filtered by org_type: 0 keeps internal ones, 1 vendors
     * and 2 customers. The default -1, or any other value, returns them all. Any exception is
     * logged and answered with an empty list, so a failure looks the same as a company without
     * organizations.
     */
    @GET
    @Produces("application/json")
    @Path("/companies/{company_key: [0-9]+}/organizations")
    public List<OrganizationBase> getCompanyOrganizations(
            @PathParam("company_key") int companyKey,
            @DefaultValue("-1")
            @QueryParam("org_type") int orgType
    )
    {
        try
        {
            List<OrganizationBase> result;
            if (orgType == 0)
                result = organizationDao.loadAllOrganizations(companyKey)
                        .stream()
                        .filter(OrganizationBase::isInternal)
                        .collect(Collectors.toList());
            else if (orgType == 1)
                result = organizationDao.loadAllOrganizations(companyKey)
                        .stream()
                        .filter(OrganizationBase::isVendor)
                        .collect(Collectors.toList());
            else if (orgType == 2)
                result = organizationDao.loadAllOrganizations(companyKey)
                        .stream()
                        .filter(OrganizationBase::isCustomer)
                        .collect(Collectors.toList());
            else
                result = organizationDao.loadAllOrganizations(companyKey);
            return result;
        }
        catch (Exception e)
        {
            _cat.error("fail to get organizations", e);
            return new ArrayList<>();
        }
    }

////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////
//////////////                unify organization API               /////////////
////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////

    private OBSRoot<?> getOrgTree(int companyKey, int orgType, String isLdap) throws ServerException
    {
        // Passes true as getOBSTree's flag only when isLdap equals "Y" ignoring case; every other
        // value, including the "N" default the endpoints use, passes false.
        return resourceIF.getOBSTree(companyKey, orgType, isLdap.equalsIgnoreCase("Y"));
    }

    private void clearCacheOBSTree(int companyKey, int orgType)
    {
        // Drops the cached tree of one org type. Most v2 write endpoints call it right after
        // setCachedOBSUpdateTime.
        resourceIF.removeCachedObsTree(companyKey, orgType);
    }

    private void clearCachePersonnel(int companyKey)
    {
        // Drops the company's cached user list through the inherited userIF.
        userIF.removeCachedCompanyUsers(companyKey);
    }

    private void putOrgTreeIntoJSON(int companyKey, int orgType, String isLdap, JSONObject response) throws ServerException
    {
        // Builds an object keyed by each organization's key as a string; for example, key 42
        // appears under "42". This differs from the plain array that getCompanyOrganizationsV2
        // returns.
        JSONObject orgTree = new JSONObject();
        for (Organization organization : getOrgTree(companyKey, orgType, isLdap).getAllOrganizations())
        {
            OrganizationBase orgBase = organization.getOrgBase();
            JSONObject content;
            // Department, Vendor and Customer provide their own toJSONObject. Any other
            // OrganizationBase falls back to org.json's bean constructor, which reads its public
            // getters.
            if (orgBase instanceof Department)
            {
                content = ((Department) orgBase).toJSONObject();
            }
            else if (orgBase instanceof Vendor)
            {
                content = ((Vendor) orgBase).toJSONObject();
            }
            else if (orgBase instanceof Customer)
            {
                content = ((Customer) orgBase).toJSONObject();
            }
            else
            {
                content = new JSONObject(orgBase);
            }
            orgTree.put(
                    Integer.toString(organization.getOrgObjKey())
                    , content
            );
        }
        response.put("orgTree", orgTree);
    }

    /**
     * Logs the exception under the caller's message and exposes only the exception's own message
     * as "errMsg". "isOK" is left as the caller set it, so callers that start it at "N" report
     * failure.
     */
    public static void putStandardServerExceptionIntoResponse(ServerException se, JSONObject response, String message)
    {
        _cat.error(message, se);
        response.put("errMsg", se.getMessage());
    }

    /**
     * Translates every validation message through rb. When a message has a non-blank field name,
     * it is prefixed with the translated field name and a full-width colon. So field F and key K
     * become translate(F) + "： " + translate(K). When the exception holds no messages, its own
     * message is used instead of an empty list.
     */
    public static void putStandardValidationExceptionIntoResponse(ValidationException ve, JSONObject response, CtuResourceBundle rb)
    {
        _cat.error("Validation Error", ve);
        List errMsg = Arrays.stream(ve.getMessages())
                .map(msg -> {
                    return (
                            (msg.getFieldName() == null || msg.getFieldName().isBlank()) ? "" : rb.getString(msg.getFieldName()) + "： "
                    ) + rb.getString(msg.getMessage());
                })
                .collect(Collectors.toList());

        response.put("errMsg", errMsg.size() > 0 ? errMsg : ve.getMessage());
    }

    /**
     * Returns every organization of the tree for org_type and isLdap as a JSON array under
     * "orgTree", serialised the same way as putOrgTreeIntoJSON. "isOK" becomes "Y" only after the
     * whole array is built. A ServerException from the tree lookup leaves it "N" with "errMsg".
     */
    @GET
    @Path("/organization/v2/{company_key: [0-9]+}/organizations/get")
    public String getCompanyOrganizationsV2(
            @PathParam("company_key") int companyKey,
            @DefaultValue("-1")
            @QueryParam("org_type") int orgType,
            @DefaultValue("N")
            @QueryParam("isLdap") String isLdap
    )
    {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");

        try
        {
            JSONArray orgTree = new JSONArray();
            // org_type goes to getOBSTree unchanged, including the default -1.
            for (Organization organization : getOrgTree(companyKey, orgType, isLdap).getAllOrganizations())
            {
                OrganizationBase orgBase = organization.getOrgBase();
                JSONObject content;
                if (orgBase instanceof Department)
                {
                    content = ((Department) orgBase).toJSONObject();
                }
                else if (orgBase instanceof Vendor)
                {
                    content = ((Vendor) orgBase).toJSONObject();
                }
                else if (orgBase instanceof Customer)
                {
                    content = ((Customer) orgBase).toJSONObject();
                }
                else
                {
                    content = new JSONObject(orgBase);
                }
                orgTree.put(content);
            }
            response.put("orgTree", orgTree);

            response.put("isOK", "Y");
        }
        catch (ServerException se)
        {
            putStandardServerExceptionIntoResponse(se, response, "Unable to get organizations");
        }
        return response.toString();
    }

    /**
     * Finds the organization whose key equals org_key by scanning the whole tree, and returns it
     * under "organization". An unknown key, including the default -1, still answers "isOK" = "Y"
     * but has no "organization" field, so callers must check for the field.
     */
    @GET
    @Path("/organization/v2/{company_key: [0-9]+}/base/get")
    public String getOrganizationBaseV2(
            @PathParam("company_key") int companyKey,
            @DefaultValue("-1")
            @QueryParam("org_type") int orgType,
            @DefaultValue("-1")
            @QueryParam("org_key") int orgKey,
            @DefaultValue("N")
            @QueryParam("isLdap") String isLdap
    )
    {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");

        try
        {
            for (Organization organization : getOrgTree(companyKey, orgType, isLdap).getAllOrganizations())
            {
                OrganizationBase orgBase = organization.getOrgBase();
                if (orgBase.getOrgObjKey() != orgKey)
                    continue;

                JSONObject content;
                if (orgBase instanceof Department)
                {
                    content = ((Department) orgBase).toJSONObject();
                }
                else if (orgBase instanceof Vendor)
                {
                    content = ((Vendor) orgBase).toJSONObject();
                }
                else if (orgBase instanceof Customer)
                {
                    content = ((Customer) orgBase).toJSONObject();
                }
                else
                {
                    content = new JSONObject(orgBase);
                }
                response.put("organization", content);
                // Stops at the first match; the rest of the tree is not scanned.
                break;
            }
            response.put("isOK", "Y");
        }
        catch (ServerException se)
        {
            putStandardServerExceptionIntoResponse(se, response, "Unable to get organization");
        }
        return response.toString();
    }

    /**
     * Returns only the direct children of org_key, meaning organizations whose parent key equals
     * it; grandchildren are left out. With the default -1, the array is empty unless some
     * organization has parent key -1.
     */
    @GET
    @Path("/organization/v2/{company_key: [0-9]+}/subordinate/get")
    public String getSubordinateOrganizationsV2(
            @PathParam("company_key") int companyKey,
            @DefaultValue("-1")
            @QueryParam("org_type") int orgType,
            @DefaultValue("-1")
            @QueryParam("org_key") int orgKey,
            @DefaultValue("N")
            @QueryParam("isLdap") String isLdap
    )
    {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");

        try
        {
            JSONArray orgTree = new JSONArray();
            for (Organization organization : getOrgTree(companyKey, orgType, isLdap).getAllOrganizations())
            {
                OrganizationBase orgBase = organization.getOrgBase();
                if (orgBase.getParentObjKey() == orgKey)
                {
                    JSONObject content;
                    if (orgBase instanceof Department)
                    {
                        content = ((Department) orgBase).toJSONObject();
                    }
                    else if (orgBase instanceof Vendor)
                    {
                        content = ((Vendor) orgBase).toJSONObject();
                    }
                    else if (orgBase instanceof Customer)
                    {
                        content = ((Customer) orgBase).toJSONObject();
                    }
                    else
                    {
                        content = new JSONObject(orgBase);
                    }
                    orgTree.put(content);
                }
            }
            response.put("orgTree", orgTree);

            response.put("isOK", "Y");
        }
        catch (ServerException se)
        {
            putStandardServerExceptionIntoResponse(se, response, "Unable to get organizations");
        }
        return response.toString();
    }

    /**
     * Flattens the tree into grid rows, one per organization in getAllOrganizations order. Each
     * row carries its depth ("TreeLevel") and the chain of keys from the top level down to it
     * ("TreeData"). The chain comes from a running array indexed by level, which gives correct
     * ancestors only when parents are listed before their children. Rows are marked "isChecked"
     * when the organization is among the supervisor's external directed org keys.
     */
    @GET
    @Path("/organization/v2/{company_key: [0-9]+}/{user_key: [0-9]+}/{supervisor_user_key: [-]?[0-9]+}/grid/get")
    public String getOrganizationsInGridV2(
            @PathParam("company_key") int companyKey,
            @PathParam("user_key") int userKey,
            @PathParam("supervisor_user_key") int supervisorUserKey,
            @DefaultValue("-1")
            @QueryParam("org_type") int orgType,
            @DefaultValue("N")
            @QueryParam("isLdap") String isLdap,
            @DefaultValue("")
            @QueryParam("onlyManager") String onlyManager,
            @DefaultValue("")
            @QueryParam("containObsAdmin") String containObsAdminStr
    )
    {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");

        Company company;
        User u;
        User supervisor; // user whose external directed orgs are marked as checked
        try
        {
            company = companyIF.findCompany(companyKey);
            u = userIF.getUserByUserKey(company, userKey);
            // The path pattern allows an optional minus sign so -1 can mean "no supervisor", which
            // leaves every row unchecked.
            supervisor = (supervisorUserKey != -1) ? userIF.getUserByUserKey(company, supervisorUserKey) : null;
        }
        catch (ServerException se)
        {
            putStandardServerExceptionIntoResponse(se, response, "Unable to get user with userKey " + userKey + ", " + supervisorUserKey);
            return response.toString();
        }

        try
        {
            OBSRoot moveOrgTree = getOrgTree(companyKey, orgType, isLdap);
            List<Organization> showOrgs = moveOrgTree.getAllOrganizations();

            Map<Integer, Integer> moveOrgTreeLayers = new HashMap<>();
            // With a non-blank onlyManager on the internal tree, layers are recorded from the key
            // list that getHigherOrgKeyList derives from the user's managed organizations. A
            // non-blank containObsAdmin passes true to getManagedOrgList. Otherwise every
            // organization in the tree is layered.
            if (!onlyManager.isBlank() && orgType == 0)
            {
                List<Organization> managedOrgList = resourceIF.getManagedOrgList(company, u, !containObsAdminStr.isBlank());
                List<Integer> higherOrgKeyList = resourceIF.getHigherOrgKeyList(moveOrgTree, orgType, managedOrgList.stream().map(Organization::getOrgObjKey).collect(Collectors.toList()));
                resourceIF.recordTreeLayerByOrgKeyList(moveOrgTree, higherOrgKeyList, moveOrgTreeLayers);
            }
            else
            {
                resourceIF.recordTreeLayer(moveOrgTreeLayers, moveOrgTree);
            }

            // Finds the deepest layer shown. Every shown organization needs an entry in the layer
            // map, because the Integer is unboxed here and again below.
            int i = 0;
            for (final Organization showOrg : showOrgs)
            {
                i = Integer.max(i, moveOrgTreeLayers.get(showOrg.getKey()));
            }

            // Sized deepest layer + 1 and filled with zeros, so any level written below already
            // has a slot.
            List<Object> treeData = new ArrayList<>(Collections.nCopies(i + 1, 0));
            JSONArray organizationsInGrid = new JSONArray();

            // A missing supervisor, or one whose key list is null or empty, leaves every row
            // unchecked.
            List<Integer> extDirectedOrgKeys = (supervisor != null ? supervisor.getExtDirectedOrgKeys() : new ArrayList<>());
            boolean isExtDirectedOrgKeysNonEmpty = extDirectedOrgKeys != null && !extDirectedOrgKeys.isEmpty();

            for (final Organization showOrg : showOrgs)
            {
                JSONObject node = new JSONObject();
                int treeLevel = moveOrgTreeLayers.get(showOrg.getKey());
                // Overwrites slot L and then copies slots 0..L. For example, after keys 10, 11 and
                // 12 at levels 0, 1 and 2, treeData is [10,11,12]; a following key 20 at level 1
                // sets slot 1 and yields TreeData [10,20].
                treeData.set(treeLevel, showOrg.getOrgObjKey());
                JSONArray orgData = new JSONArray();
                IntStream.rangeClosed(0, treeLevel).forEach(j -> orgData.put(treeData.get(j)));
                int nodeKey = showOrg.getKey();

                node.put("TreeData", orgData);
                node.put("TreeLevel", treeLevel);
                node.put("NodeName", showOrg.getName());
                // NodeID is the tree's serial number for the node, while NodeKey is the
                // organization key itself.
                node.put("NodeID", moveOrgTree.getSerialNumberByNodeKey(nodeKey));
                node.put("NodeKey", nodeKey);
                node.put("Status", showOrg.getOrgBase().getStatus());
                node.put("isChecked", isExtDirectedOrgKeysNonEmpty && extDirectedOrgKeys.contains(nodeKey));

                organizationsInGrid.put(node);
            }

            response.put("organizationsInGrid", organizationsInGrid);

            response.put("isOK", "Y");
        }
        catch (ServerException se)
        {
            putStandardServerExceptionIntoResponse(se, response, "Unable to get organizations");
        }
        return response.toString();
    }

    /**
     * Creates internal departments under parentKey from a form with five numbered rows, reading
     * rows 1 to rowNum. Every row is validated before anything is written. A row with a name or an
     * ID must have both, the ID must be well formed, and it must be unused in the company OBS and
     * by earlier rows. Any failure returns translated messages and creates nothing.
     */
    @POST
    @Path("/organization/v2/{company_key: [0-9]+}/{user_key: [0-9]+}/internalOrg/add/do")
    public String doAddInternalOrgV2(
            @PathParam("company_key") int companyKey,
            @PathParam("user_key") int userKey,
            @DefaultValue("0")
            @FormDataParam("org_type") int orgType,
            @DefaultValue("0")
            @FormDataParam("parentKey") int parentKey,
            @DefaultValue("0")
            @FormDataParam("maxSeq") int maxSeq,
            @DefaultValue("5")
            @FormDataParam("rowNum") int rowNum,
            @DefaultValue("")
            @FormDataParam("org_name_1") String orgName1,
            @DefaultValue("")
            @FormDataParam("org_name_2") String orgName2,
            @DefaultValue("")
            @FormDataParam("org_name_3") String orgName3,
            @DefaultValue("")
            @FormDataParam("org_name_4") String orgName4,
            @DefaultValue("")
            @FormDataParam("org_name_5") String orgName5,
            @DefaultValue("")
            @FormDataParam("org_id_1") String orgId1,
            @DefaultValue("")
            @FormDataParam("org_id_2") String orgId2,
            @DefaultValue("")
            @FormDataParam("org_id_3") String orgId3,
            @DefaultValue("")
            @FormDataParam("org_id_4") String orgId4,
            @DefaultValue("")
            @FormDataParam("org_id_5") String orgId5,
            @DefaultValue("")
            @FormDataParam("doc_server_id_1") String docServerId1,
            @DefaultValue("")
            @FormDataParam("doc_server_id_2") String docServerId2,
            @DefaultValue("")
            @FormDataParam("doc_server_id_3") String docServerId3,
            @DefaultValue("")
            @FormDataParam("doc_server_id_4") String docServerId4,
            @DefaultValue("")
            @FormDataParam("doc_server_id_5") String docServerId5
    )
    {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        // Collects messages across all rows instead of stopping at the first problem, so one reply
        // reports every faulty row.
        ValidationException ve = new ValidationException();

        Company c;
        CtuResourceBundle rb;
        try
        {
            c = companyIF.findCompany(companyKey);
            User u = userIF.getUserByUserKey(c, userKey);
            rb = u.getResourceBundle();
        }
        catch (ServerException se)
        {
            putStandardServerExceptionIntoResponse(se, response, "Unable to get user with userKey " + userKey);
            return response.toString();
        }

        // The values go into a FormSetting so the row loops can read them by numbered key; int
        // values are stored as one-element arrays.
        FormSetting fs = new FormSetting();
        fs.put("orgType", new int[]{orgType});
        fs.put("parentKey", new int[]{parentKey});

        fs.put("maxSeq", new int[]{maxSeq});

        fs.put("rowNum", new int[]{rowNum});
        fs.put("org_name_1", orgName1);
        fs.put("org_name_2", orgName2);
        fs.put("org_name_3", orgName3);
        fs.put("org_name_4", orgName4);
        fs.put("org_name_5", orgName5);
        fs.put("org_id_1", orgId1);
        fs.put("org_id_2", orgId2);
        fs.put("org_id_3", orgId3);
        fs.put("org_id_4", orgId4);
        fs.put("org_id_5", orgId5);
        fs.put("doc_server_id_1", docServerId1);
        fs.put("doc_server_id_2", docServerId2);
        fs.put("doc_server_id_3", docServerId3);
        fs.put("doc_server_id_4", docServerId4);
        fs.put("doc_server_id_5", docServerId5);

        try
        {
            // 檢查org_name和org_id
            boolean containsAnyData = false;
            Set<String> parsedId = new HashSet<>();
            // Loaded once before the loop and used only for the collision check against IDs
            // already in the company.
            CompanyOBS obs = resourceIF.getCompanyOBS(companyKey);
            for (int i = 1; i <= rowNum; i++)
            {
                String nameKey = "org_name_" + i;
                String name = fs.getValue(nameKey);
                String idKey = "org_id_" + i;
                String id = fs.getValue(idKey);
                // A row with neither name nor ID counts as blank and is skipped, so a form that
                // fills only rows 1 and 3 is accepted.
                boolean containsNameOrId = !name.isEmpty() || !id.isEmpty();
                containsAnyData |= containsNameOrId;
                if (containsNameOrId)
                {
                    if (name.isEmpty())
                    {
                        fs.markLabel(nameKey);
                        ve.addMessage("msg.validation.organization.name.is.required");
                    }
                    if (id.isEmpty())
                    {
                        fs.markLabel(idKey);
                        ve.addMessage("msg.validation.organization.id.is.required");
                    }
                    else if (!id.matches("[-_A-Za-z0-9]*"))
                    {
                        fs.markLabel(idKey);
                        ve.addMessage("msg.validation.rm_obs_organization_id_rule_wrong");
                    }
                    else
                    {
                        if (parsedId.contains(id) || obs.containsOrganization(id))
                        {
                            fs.markLabel(idKey);
                            ve.addMessage("msg.validation.rm_obs_organization_id_repeated");
                        }
                        // The ID is recorded even after a collision, so a third row with the same
                        // ID is flagged as well.
                        parsedId.add(id);
                    }
                }
            }
            // A form whose every read row is blank fails with this message, even though no single
            // row was invalid.
            if (!containsAnyData)
            {
                ve.addMessage("msg.validation.at_least_one_value_required");
            }
            if (ve.hasMessage())
            {
                putStandardValidationExceptionIntoResponse(ve, response, rb);
                return response.toString();
            }

            // 產生新的部門列表並建立
            List<Department> orgsToAdd = new ArrayList<>();
            if (rowNum > 0)
            {
                // Sequence numbers continue from the form's maxSeq. With maxSeq 4 and two valid
                // rows, the new departments get 5 and 6.
                int nonFinalMaxSeq = fs.getInt("maxSeq", 0);
                for (int i = 1; i <= rowNum; i++)
                {
                    // This pass trims name and ID, whereas validation checked the untrimmed
                    // values.
                    String name = fs.getValue("org_name_" + i).trim();
                    String id = fs.getValue("org_id_" + i).trim();
                    if (!name.isEmpty() && !id.isEmpty())
                    {
                        // Only org type 0 builds departments; for any other type the list stays
                        // empty and nothing is created.
                        if (orgType == 0)
                        {
                            // New departments get key 0, status "A", type 0, and blank director,
                            // doc server name and LDAP fields; createDepartments returns the keys
                            // of the stored rows.
                            orgsToAdd.add(
                                    new Department(
                                            0,
                                            companyKey,
                                            parentKey,
                                            id,
                                            name,
                                            fs.getValue("org_short_name_" + i),
                                            fs.getValue("doc_server_id_" + i),
                                            "",
                                            fs.getValue("note_" + i),
                                            ++nonFinalMaxSeq,
                                            0,
                                            "",
                                            "",
                                            "",
                                            "A",
                                            "",
                                            "",
                                            "",
                                            0
                                    )
                            );
                        }
                    }
                }
            }
            List<Integer> createdOrgKeys = new ArrayList<>();
            // Each returned key is collected for the response and indexed at once.
            organizationIF.createDepartments(orgsToAdd, companyKey, userKey)
                    .forEach(orgKey ->
                    {
                        createdOrgKeys.add(orgKey);
                        organizationIF
                                .createOrgFulltextSearchIndex(c, orgKey);
                    });
            resourceIF.setCachedOBSUpdateTime();

            clearCacheOBSTree(companyKey, orgType);

            // The reply carries the created keys and echoes parentKey alongside them.
            response.put("createdOrgKeys", new JSONArray(createdOrgKeys));
            response.put("DoneMsg", rb.getString("msg.done.add_organization"));
            response.put("parentKey", parentKey);

            response.put("isOK", "Y");
        }
        catch (ServerException se)
        {
            putStandardServerExceptionIntoResponse(se, response, "Unable to create internal organization");
        }
        return response.toString();
    }

    /**
     * Creates a single vendor (org_type 1) or customer (org_type 2) once validateExternalOrg
     * accepts the form. Any other type returns "Unknown orgType" without touching storage. Vendors
     * take the address field. Customers instead take the business and invoice addresses and zip
     * codes plus the department in charge. The new record gets parent key 0, status "A", sequence
     * maxSeq + 1 and a type equal to org_type.
     */
    @POST
    @Path("/organization/v2/{company_key: [0-9]+}/{user_key: [0-9]+}/externalOrg/add/do")
    public String doAddExternalOrgV2(
            @PathParam("company_key") int companyKey,
            @PathParam("user_key") int userKey,
            @DefaultValue("0")
            @FormDataParam("org_type") int orgType,
            @DefaultValue("")
            @FormDataParam("org_id") String orgId,
            @DefaultValue("")
            @FormDataParam("org_name") String orgName,
            @DefaultValue("")
            @FormDataParam("org_short_name") String orgShortName,
            @DefaultValue("")
            @FormDataParam("industry") String industry,
            @DefaultValue("")
            @FormDataParam("vat_number") String vatNumber,
            @DefaultValue("")
            @FormDataParam("department_in_charge") String departmentInCharge,
            @DefaultValue("")
            @FormDataParam("responsible_person") String responsiblePerson,
            @DefaultValue("")
            @FormDataParam("address") String address,
            @DefaultValue("")
            @FormDataParam("business_address") String businessAddress,
            @DefaultValue("")
            @FormDataParam("business_zipcode") String businessZipcode,
            @DefaultValue("")
            @FormDataParam("invoice_address") String invoiceAddress,
            @DefaultValue("")
            @FormDataParam("invoice_zipcode") String invoiceZipcode,
            @DefaultValue("")
            @FormDataParam("phone") String phone,
            @DefaultValue("")
            @FormDataParam("fax") String fax,
            @DefaultValue("")
            @FormDataParam("email") String email,
            @DefaultValue("")
            @FormDataParam("contact") String contact,
            @DefaultValue("")
            @FormDataParam("contact_info") String contactInfo,
            @DefaultValue("0")
            @FormDataParam("agent_key") int agentKey,
            @DefaultValue("")
            @FormDataParam("agent_display_name") String agentDisplayName,
            @DefaultValue("")
            @FormDataParam("doc_server_id") String docServerId,
            @DefaultValue("")
            @FormDataParam("note") String note,
            @DefaultValue("0")
            @FormDataParam("maxSeq") int maxSeq
    )
    {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");

        Company c;
        CtuResourceBundle rb;
        try
        {
            c = companyIF.findCompany(companyKey);
            User u = userIF.getUserByUserKey(c, userKey);
            rb = u.getResourceBundle();
        }
        catch (ServerException se)
        {
            putStandardServerExceptionIntoResponse(se, response, "Unable to get user with userKey " + userKey);
            return response.toString();
        }

        // The FormSetting mirrors the form for validateExternalOrg, which receives null as the old
        // organization because nothing is stored yet.
        FormSetting fs = new FormSetting();
        fs.put("org_type", new int[]{orgType});
        fs.put("org_id", orgId);
        fs.put("org_name", orgName);
        fs.put("org_short_name", orgShortName);
        fs.put("industry", industry);
        fs.put("vat_number", vatNumber);
        fs.put("department_in_charge", departmentInCharge);
        fs.put("responsible_person", responsiblePerson);
        fs.put("business_address", businessAddress);
        fs.put("business_zipcode", businessZipcode);
        fs.put("invoice_address", invoiceAddress);
        fs.put("invoice_zipcode", invoiceZipcode);
        fs.put("phone", phone);
        fs.put("fax", fax);
        fs.put("email", email);
        fs.put("contact", contact);
        fs.put("contact_info", contactInfo);
        fs.put("agent_key", new int[]{agentKey});
        fs.put("agent_display_name", agentDisplayName);
        fs.put("doc_server_id", docServerId);
        fs.put("note", note);
        fs.put("maxSeq", new int[]{maxSeq});

        // The only path that keeps 0 is the unknown-type branch, which returns before the key is
        // used.
        int externalOrgKey = 0;
        try
        {
            if (orgType == 1)
            { // normal vendor
                organizationIF.validateExternalOrg(c, fs, rb, null);

                Vendor vendor = new Vendor(
                        0,
                        companyKey,
                        0,
                        orgId,
                        orgName,
                        orgShortName,
                        industry,
                        vatNumber,
                        responsiblePerson,
                        contact,
                        contactInfo,
                        agentKey,
                        "",
                        "",
                        address,
                        phone,
                        fax,
                        email,
                        docServerId,
                        "",
                        note,
                        maxSeq + 1,
                        "A",
                        1
                );

                // Agent name and ID are passed blank; only agentKey from the form is stored on
                // create.
                externalOrgKey = organizationIF
                        .createVendor(vendor, companyKey, userKey);
            }
            else if (orgType == 2)
            { // normal customer
                organizationIF.validateExternalOrg(c, fs, rb, null);

                Customer customer = new Customer(
                        0,
                        companyKey,
                        0,
                        orgId,
                        orgName,
                        orgShortName,
                        industry,
                        vatNumber,
                        departmentInCharge,
                        responsiblePerson,
                        contact,
                        contactInfo,
                        agentKey,
                        "",
                        "",
                        businessAddress,
                        businessZipcode,
                        invoiceAddress,
                        invoiceZipcode,
                        phone,
                        fax,
                        email,
                        docServerId,
                        "",
                        note,
                        maxSeq + 1,
                        "A",
                        2
                );

                externalOrgKey = organizationIF
                        .createCustomer(customer, companyKey, userKey);
            }
            else
            {
                response.put("errMsg", "Unknown orgType " + orgType);
                return response.toString();
            }
            // Runs only after createVendor or createCustomer has returned a key, so a validation
            // failure leaves the index untouched.
            organizationIF.createOrgFulltextSearchIndex(c, externalOrgKey);
            resourceIF.setCachedOBSUpdateTime();

            clearCacheOBSTree(companyKey, orgType);

            response.put("createdOrgKey", externalOrgKey);

            response.put("isOK", "Y");
        }
        catch (ValidationException ve)
        {
            // Validation errors are translated with the requesting user's bundle, which was loaded
            // before the form was built.
            putStandardValidationExceptionIntoResponse(ve, response, rb);
        }
        catch (ServerException se)
        {
            putStandardServerExceptionIntoResponse(se, response, "Unable to create external organization");
        }
        return response.toString();
    }

    /**
     * Edits rowNum rows of departments (org_type 0), vendors (1) or customers (2). Rows come from
     * the orgInfoArray JSON string, whose objects supply numbered keys such as org_name_1 and
     * org_key_1. If validation fails, the response carries what is needed to show the form again.
     * That means the org tree, the doc servers when the company has the distributed doc service
     * module, every FormSetting entry, and the errors. On success, the type-specific
     * make…ListFromFsForUpdate builds the records, and their indexes are rebuilt.
     */
    @POST
    @Path("/organization/v2/{company_key: [0-9]+}/{user_key: [0-9]+}/internalOrg/edit/do")
    public String doEditInternalOrgV2(
            @PathParam("company_key") int companyKey,
            @PathParam("user_key") int userKey,
            @DefaultValue("0")
            @FormDataParam("org_type") int orgType,
            @DefaultValue("0")
            @FormDataParam("parentKey") int parentKey,
            @DefaultValue("1")
            @FormDataParam("rowNum") int rowNum,
            @DefaultValue("")
            @FormDataParam("inQueryStep") String inQueryStep,
            @DefaultValue("N")
            @FormDataParam("isLdap") String isLdap,
            @DefaultValue("")
            @FormDataParam("orgInfoArray") String orgInfoArrayString
    )
    {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        ValidationException ve = new ValidationException();

        Company c;
        CtuResourceBundle rb;
        try
        {
            c = companyIF.findCompany(companyKey);
            User u = userIF.getUserByUserKey(c, userKey);
            rb = u.getResourceBundle();
        }
        catch (ServerException se)
        {
            putStandardServerExceptionIntoResponse(se, response, "Unable to get user with userKey " + userKey);
            return response.toString();
        }

        FormSetting fs = new FormSetting();
        fs.put("orgType", new int[]{orgType});
        fs.put("parentKey", new int[]{parentKey});

        fs.put("rowNum", new int[]{rowNum});

        // Parsed outside the try, so a malformed array propagates out of the method instead of
        // producing "isOK" = "N". When the same key appears in several objects, the later one
        // wins.
        JSONArray orgInfoArray = new JSONArray(orgInfoArrayString);
        for (Object o : orgInfoArray)
        {
            JSONObject json = (JSONObject) o;
            for (String key : json.keySet())
            {
                // Keys starting with org_key_ or org_seq_ are stored as ints, so fs.getInt can
                // read them during the ID check and record building.
                if (key.startsWith("org_key_") || key.startsWith("org_seq_"))
                {
                    fs.put(key, new int[]{json.getInt(key)});
                }
                else
                {
                    fs.put(key, json.getString(key));
                }
            }
        }

        try
        {
            response.put("inQueryStep", inQueryStep);

            // 檢查org_name和org_id
            Set<String> parsedId = new HashSet<>();
            for (int i = 1; i <= rowNum; i++)
            {
                String nameKey = "org_name_" + i;
                // The missing-name and missing-ID messages differ between internal organizations
                // and vendors or customers.
                if (fs.getValue(nameKey).isEmpty())
                {
                    fs.markLabel(nameKey);
                    ve.addMessage(
                            orgType == 0
                                    ? "msg.validation.organization.name.is.required"
                                    : "msg.validation.vendor.customer.name.is.required"
                    );
                }
                String idKey = "org_id_" + i;
                String id = fs.getValue(idKey);
                if (id.isEmpty())
                {
                    fs.markLabel(idKey);
                    ve.addMessage(
                            orgType == 0
                                    ? "msg.validation.organization.id.is.required"
                                    : "msg.validation.vendor.customer.id.is.required"
                    );
                }
                else if (!id.matches("[-_A-Za-z0-9]*"))
                {
                    fs.markLabel(idKey);
                    ve.addMessage("msg.validation.rm_obs_organization_id_rule_wrong");
                }
                else
                {
                    // An existing ID is allowed when it belongs to the row's own org_key_i, so a
                    // row that keeps its ID passes. Without an org_key_i the comparison uses -1,
                    // and any existing owner counts as a clash.
                    Organization org = resourceIF.getCompanyOBS(companyKey).getOrganizationByOrgId(id);
                    if (parsedId.contains(id) || (org != null && org.getOrgObjKey() != fs.getInt("org_key_" + i, -1)))
                    {
                        fs.markLabel(idKey);
                        ve.addMessage("msg.validation.rm_obs_organization_id_repeated");
                    }
                    parsedId.add(id);
                    // A given VAT number must be exactly eight digits. It is checked only for rows
                    // whose ID passed the format check.
                    String vatKey = "vat_number_" + i;
                    String vat = fs.getValue(vatKey);
                    if (!vat.isEmpty() && !vat.matches("\\d{8}"))
                    {
                        fs.markLabel(vatKey);
                        ve.addMessage("msg.validation.vat_number_is_wrong");
                    }
                }
            }

            if (ve.hasMessage())
            {
                // isEdit "Y" is put into fs, which is copied into the response below, so it
                // travels back together with the submitted values.
                fs.put("isEdit", "Y");
                response.put("orgType", orgType);
                putOrgTreeIntoJSON(companyKey, orgType, isLdap, response);
                if (c.hasDistributedDocServiceModule())
                {
                    response.put("hasDocServer", c.hasDistributedDocServiceModule());
                    response.put("docServers", new JSONArray(docIF.loadDocServers(c).stream().map(DocServer::toJSONObject).collect(
                            Collectors.toList())));
                }
                // Copies every form entry to the top level of the response, including int values
                // stored as one-element arrays.
                fs.keySet().forEach(key -> response.put((String) key, fs.get(key)));
                putStandardValidationExceptionIntoResponse(ve, response, rb);
                return response.toString();
            }
            else
            {
                // 產生機構並更新
                List updateOrgKeys = new ArrayList<>();
                // For an org_type other than 0, 1 or 2, no branch runs, so nothing is updated or
                // re-indexed before the success reply.
                if (orgType == 0)
                { // internal org
                    List<Department> departments = organizationIF.makeDepartmentListFromFsForUpdate(fs, c);
                    departments.forEach(d -> updateOrgKeys.add(d.getOrgObjKey()));
                    organizationIF.updateDepartments(departments);
                }
                else if (orgType == 1)
                { // external vendor
                    List<Vendor> vendors = organizationIF.makeVendorListFromFsForUpdate(fs, c);
                    vendors.forEach(v -> updateOrgKeys.add(v.getOrgObjKey()));
                    organizationIF.updateVendors(vendors);
                }
                else if (orgType == 2)
                { // external customer
                    List<Customer> customers = organizationIF.makeCustomerListFromFsForUpdate(fs, c);
                    customers.forEach(customer -> updateOrgKeys.add(customer.getOrgObjKey()));
                    organizationIF.updateCustomers(customers);
                }
                // Each key's index is deleted and then rebuilt, so search reflects the edited
                // values.
                for (int orgKey : (List<Integer>) updateOrgKeys)
                {
                    searchIF.deleteSearchIndex(c, orgKey, 22);
                    organizationIF.createOrgFulltextSearchIndex(c, orgKey);
                }
                resourceIF.setCachedOBSUpdateTime();

                clearCacheOBSTree(companyKey, orgType);

                response.put("DoneMsg", rb.getString("msg.done.edit_organization"));
                response.put("isOK", "Y");
            }
        }
        catch (ServerException se)
        {
            putStandardServerExceptionIntoResponse(se, response, "Unable to edit internal organization");
        }
        return response.toString();
    }

    /**
     * Edits one vendor or customer identified by org_key. The stored record comes from the tree
     * for org_type and isLdap. Each editable field is read with fs.getValue(key, stored value).
     * Key, company, parent, agent name and ID, doc server name, sequence, status and type are
     * always copied from the stored record. The default org_key of -1 is rejected before any
     * lookup. An organization that is neither vendor nor customer skips both updates but is still
     * re-indexed.
     */
    @POST
    @Path("/organization/v2/{company_key: [0-9]+}/{user_key: [0-9]+}/externalOrg/edit/do")
    public String doEditExternalOrgV2(
            @PathParam("company_key") int companyKey,
            @PathParam("user_key") int userKey,
            @DefaultValue("-1")
            @FormDataParam("org_key") int orgKey,
            @DefaultValue("0")
            @FormDataParam("org_type") int orgType,
            @DefaultValue("")
            @FormDataParam("org_id") String orgId,
            @DefaultValue("")
            @FormDataParam("org_name") String orgName,
            @DefaultValue("")
            @FormDataParam("org_short_name") String orgShortName,
            @DefaultValue("")
            @FormDataParam("industry") String industry,
            @DefaultValue("")
            @FormDataParam("vat_number") String vatNumber,
            @DefaultValue("")
            @FormDataParam("department_in_charge") String departmentInCharge,
            @DefaultValue("")
            @FormDataParam("responsible_person") String responsiblePerson,
            @DefaultValue("")
            @FormDataParam("address") String address,
            @DefaultValue("")
            @FormDataParam("business_address") String businessAddress,
            @DefaultValue("")
            @FormDataParam("business_zipcode") String businessZipcode,
            @DefaultValue("")
            @FormDataParam("invoice_address") String invoiceAddress,
            @DefaultValue("")
            @FormDataParam("invoice_zipcode") String invoiceZipcode,
            @DefaultValue("")
            @FormDataParam("phone") String phone,
            @DefaultValue("")
            @FormDataParam("fax") String fax,
            @DefaultValue("")
            @FormDataParam("email") String email,
            @DefaultValue("")
            @FormDataParam("contact") String contact,
            @DefaultValue("")
            @FormDataParam("contact_info") String contactInfo,
            @DefaultValue("0")
            @FormDataParam("agent_key") int agentKey,
            @DefaultValue("")
            @FormDataParam("agent_display_name") String agentDisplayName,
            @DefaultValue("")
            @FormDataParam("doc_server_id") String docServerId,
            @DefaultValue("")
            @FormDataParam("note") String note,
            @DefaultValue("0")
            @FormDataParam("maxSeq") int maxSeq,
            @DefaultValue("N")
            @FormDataParam("isLdap") String isLdap
    )
    {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");

        Company c;
        CtuResourceBundle rb;
        try
        {
            c = companyIF.findCompany(companyKey);
            User u = userIF.getUserByUserKey(c, userKey);
            rb = u.getResourceBundle();
        }
        catch (ServerException se)
        {
            putStandardServerExceptionIntoResponse(se, response, "Unable to get user with userKey " + userKey);
            return response.toString();
        }

        FormSetting fs = new FormSetting();
        fs.put("org_key", new int[]{orgKey});
        fs.put("org_type", new int[]{orgType});
        fs.put("org_id", orgId);
        fs.put("org_name", orgName);
        fs.put("org_short_name", orgShortName);
        fs.put("industry", industry);
        fs.put("vat_number", vatNumber);
        fs.put("department_in_charge", departmentInCharge);
        fs.put("responsible_person", responsiblePerson);
        fs.put("address", address);
        fs.put("business_address", businessAddress);
        fs.put("business_zipcode", businessZipcode);
        fs.put("invoice_address", invoiceAddress);
        fs.put("invoice_zipcode", invoiceZipcode);
        fs.put("phone", phone);
        fs.put("fax", fax);
        fs.put("email", email);
        fs.put("contact", contact);
        fs.put("contact_info", contactInfo);
        fs.put("agent_key", new int[]{agentKey});
        fs.put("agent_display_name", agentDisplayName);
        fs.put("doc_server_id", docServerId);
        fs.put("note", note);
        fs.put("maxSeq", new int[]{maxSeq});

        // Checked after fs is filled but before the tree is read, so a missing org_key never
        // reaches getOrganization.
        if (orgKey == -1)
        {
            response.put("errMsg", "Unable to get orgKey");
            return response.toString();
        }

        try
        {
            // org_key must belong to the tree chosen by org_type and isLdap, because the stored
            // record is read from that tree.
            OrganizationBase ob = getOrgTree(companyKey, orgType, isLdap).getOrganization(orgKey).getOrgBase();

            if (ob.isVendor())
            { // normal vendor
                Vendor oldVendor = (Vendor) ob;
                // Unlike on create, the stored vendor is passed as the existing record, so
                // validation can take the organization being edited into account.
                organizationIF.validateExternalOrg(c, fs, rb, oldVendor);
                Vendor v = new Vendor(
                        oldVendor.getOrgObjKey(),
                        oldVendor.getCompanyKey(),
                        oldVendor.getParentObjKey(),
                        fs.getValue("org_id", oldVendor.getId()),
                        fs.getValue("org_name", oldVendor.getName()),
                        fs.getValue("org_short_name", oldVendor.getShortName()),
                        fs.getValue("industry", oldVendor.getIndustry()),
                        fs.getValue("vat_number", oldVendor.getVatNumber()),
                        fs.getValue("responsible_person", oldVendor.getResponsiblePerson()),
                        fs.getValue("contact", oldVendor.getContact()),
                        fs.getValue("contact_info", oldVendor.getContactInfo()),
                        fs.getInt("agent_key", oldVendor.getAgentKey()),
                        oldVendor.getAgentName(),
                        oldVendor.getAgentID(),
                        fs.getValue("address", oldVendor.getAddress()),
                        fs.getValue("phone", oldVendor.getPhone()),
                        fs.getValue("fax", oldVendor.getFax()),
                        fs.getValue("email", oldVendor.getEmail()),
                        fs.getValue("doc_server_id", oldVendor.getDocServerId()),
                        oldVendor.getDocServerName(),
                        fs.getValue("note", oldVendor.getNote()),
                        oldVendor.getSeqNO(),
                        oldVendor.getStatus(),
                        oldVendor.getType()
                );
                organizationIF.updateVendor(v);
            }
            else if (ob.isCustomer())
            { // normal customer
                Customer oldCustomer = (Customer) ob;
                organizationIF.validateExternalOrg(c, fs, rb, oldCustomer);
                Customer c2 = new Customer(
                        oldCustomer.getOrgObjKey(),
                        oldCustomer.getCompanyKey(),
                        oldCustomer.getParentObjKey(),
                        fs.getValue("org_id", oldCustomer.getId()),
                        fs.getValue("org_name", oldCustomer.getName()),
                        fs.getValue("org_short_name", oldCustomer.getShortName()),
                        fs.getValue("industry", oldCustomer.getIndustry()),
                        fs.getValue("vat_number", oldCustomer.getVatNumber()),
                        fs.getValue("department_in_charge", oldCustomer.getDepartmentInCharge()),
                        fs.getValue("responsible_person", oldCustomer.getResponsiblePerson()),
                        fs.getValue("contact", oldCustomer.getContact()),
                        fs.getValue("contact_info", oldCustomer.getContactInfo()),
                        fs.getInt("agent_key", oldCustomer.getAgentKey()),
                        oldCustomer.getAgentName(),
                        oldCustomer.getAgentID(),
                        fs.getValue("business_address", oldCustomer.getBusinessAddress()),
                        fs.getValue("business_zipcode", oldCustomer.getBusinessZipcode()),
                        fs.getValue("invoice_address", oldCustomer.getInvoiceAddress()),
                        fs.getValue("invoice_zipcode", oldCustomer.getInvoiceZipcode()),
                        fs.getValue("phone", oldCustomer.getPhone()),
                        fs.getValue("fax", oldCustomer.getFax()),
                        fs.getValue("email", oldCustomer.getEmail()),
                        fs.getValue("doc_server_id", oldCustomer.getDocServerId()),
                        oldCustomer.getDocServerName(),
                        fs.getValue("note", oldCustomer.getNote()),
                        oldCustomer.getSeqNO(),
                        oldCustomer.getStatus(),
                        oldCustomer.getType()
                );
                organizationIF.updateCustomer(c2);
            }
            // The index is rebuilt for whichever branch ran, with the old entry deleted first.
            searchIF.deleteSearchIndex(c, orgKey, 22);
            organizationIF.createOrgFulltextSearchIndex(c, orgKey);
            resourceIF.setCachedOBSUpdateTime();

            clearCacheOBSTree(companyKey, orgType);

            response.put("isOK", "Y");
        }
        catch (ValidationException ve)
        {
            putStandardValidationExceptionIntoResponse(ve, response, rb);
        }
        catch (ServerException se)
        {
            putStandardServerExceptionIntoResponse(se, response, "Unable to edit external organization");
        }
        return response.toString();
    }

    /**
     * Imports departments, vendors or customers from an uploaded Excel template. It creates new
     * records unless isUpdate is "Y", in which case it updates existing ones. The upload must be
     * exactly one file named .xls or .xlsx; otherwise every temporary file is deleted and a
     * validation message is returned. BatchTemplateReader reads the file, and a create or update
     * parser for the org type turns its rows into records. The affected keys are then re-indexed
     * and returned, and the temporary file is deleted in finally.
     */
    @POST
    @Path("/organization/v2/{company_key: [0-9]+}/{user_key: [0-9]+}/batch/upload")
    public String importOrganizationDataFromExcelV2(
            @Context HttpServletRequest request,
            @PathParam("company_key") int companyKey,
            @PathParam("user_key") int userKey,
            @DefaultValue("-1")
            @FormDataParam("org_type") int orgType,
            @DefaultValue("N")
            @FormDataParam("isLdap") String isLdap,
            @DefaultValue("N")
            @FormDataParam("isUpdate") String isUpdate,
            @FormDataParam("file") InputStream fileInputStream,
            @FormDataParam("file") FormDataBodyPart fileContent,
            @FormDataParam("file") FormDataContentDisposition fileMetaData
    )
    {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        ValidationException ve = new ValidationException();

        Company c;
        CtuResourceBundle rb;
        try
        {
            c = companyIF.findCompany(companyKey);
            User u = userIF.getUserByUserKey(c, userKey);
            rb = u.getResourceBundle();
        }
        catch (ServerException se)
        {
            putStandardServerExceptionIntoResponse(se, response, "Unable to get user with userKey " + userKey);
            return response.toString();
        }

        // The type is checked before the upload is read, so an unknown type returns without
        // touching the request body.
        if (!(orgType == 0 || orgType == 1 || orgType == 2))
        {
            response.put("errMsg", "Unknown orgType " + orgType);
            return response.toString();
        }

        // Any isUpdate other than "Y" ignoring case, including the "N" default, means create.
        boolean isCreate = !isUpdate.equalsIgnoreCase("Y");

        UploadedFile f = null;
        Map<String, UploadedFile> uploadedFileMap;
        try
        {
            // A size-limit breach is reported with its own message, separate from other upload
            // failures.
            uploadedFileMap = fileIF.getUploadedFileWithFileSizeLimit(companyKey, request, fileInputStream, fileContent, fileMetaData);
        }
        catch (ServerException se)
        {
            putStandardServerExceptionIntoResponse(se, response, "There's something wrong with the uploaded file");
            return response.toString();
        }
        catch (FileSizeLimitException fsle)
        {
            _cat.error("The size of the uploaded file is too big", fsle);
            response.put("errMsg", fsle.getMessage());
            return response.toString();
        }

        // endsWith is case-sensitive, so a file named "data.XLSX" is rejected.
        if (uploadedFileMap.size() == 1)
        {
            String uploadedFileName = new ArrayList<>(uploadedFileMap.keySet()).get(0);
            f = uploadedFileMap.get(uploadedFileName);
            if (!(uploadedFileName.endsWith(".xls") || uploadedFileName.endsWith(".xlsx")))
            {
                ve.addMessage("msg.validation.not_legal_org_excel_file");
            }
        }
        else
        {
            ve.addMessage("msg.validation.not_legal_org_excel_file");
        }

        if (ve.hasMessage())
        {
            // On rejection, every uploaded temp file is removed here, because f stays null and the
            // finally block below would not see it.
            for (UploadedFile uploaded : uploadedFileMap.values())
            {
                try
                {
                    Files.deleteIfExists(uploaded.getFile().toPath());
                }
                catch (IOException ioe)
                {
                    _cat.error("Unable to delete tmp file", ioe);
                }
            }
            putStandardValidationExceptionIntoResponse(ve, response, rb);
            return response.toString();
        }

        try
        {
            if (f != null)
            {
                File file = f.getFile();

                Set<Integer> affectedKeys = new HashSet<>();

                CompanyOBS companyOBS = resourceIF.getCompanyOBS(companyKey);
                BatchTemplateReader reader = new BatchTemplateReader(9, 11);
                // The reader's column numbers and template rows feed whichever parser runs below.
                reader.read(file);

                if (orgType == 0)
                { // internal department
                    if (isCreate)
                    {
                        DepartmentBatchCreateTemplateParser parser = new DepartmentBatchCreateTemplateParser(companyOBS);
                        Map<String, Department> parseResult = parser.parse(reader.getColumnNumbers(), reader.getTemplateRows());
                        // The creator receives the internal OBS and the parsed departments keyed
                        // by string; create() returns the keys of the new departments.
                        DepartmentBatchCreator creator = new DepartmentBatchCreator(app, companyOBS.getInternalOBS(), userKey, parseResult);
                        // the call to create() is wrapped by TransRetryAspect
                        List<Integer> newOrgKeys = creator.create();
                        newOrgKeys.forEach(orgKey -> {
                            affectedKeys.add(orgKey);
                            organizationIF.createOrgFulltextSearchIndex(c, orgKey);
                        });
                    }
                    else
                    {
                        // The update parsers return records with existing keys; each is updated in
                        // one call and then re-indexed, as doEditInternalOrgV2 does.
                        DepartmentBatchUpdateTemplateParser parser = new DepartmentBatchUpdateTemplateParser(companyOBS);
                        List<Department> departments = parser.parse(reader.getColumnNumbers(), reader.getTemplateRows());
                        organizationIF.updateDepartments(departments);
                        for (Department d : departments)
                        {
                            int orgObjKey = d.getOrgObjKey();
                            affectedKeys.add(orgObjKey);
                            searchIF.deleteSearchIndex(c, orgObjKey, 22);
                            organizationIF.createOrgFulltextSearchIndex(c, orgObjKey);
                        }
                    }

                }
                else if (orgType == 1)
                {
                    if (isCreate)
                    {
                        ExternalOrganizationBatchCreateTemplateParser parser = new ExternalOrganizationBatchCreateTemplateParser(companyOBS);
                        List<Vendor> vendors = parser.parseVendors(reader.getColumnNumbers(), reader.getTemplateRows());
                        List<Integer> newOrgKeys = organizationIF.createVendors(vendors, companyKey, userKey);
                        newOrgKeys.forEach(newOrgKey -> {
                            affectedKeys.add(newOrgKey);
                            organizationIF.createOrgFulltextSearchIndex(c, newOrgKey);
                        });
                    }
                    else
                    {
                        ExternalOrganizationBatchUpdateTemplateParser parser = new ExternalOrganizationBatchUpdateTemplateParser(companyOBS);
                        List<Vendor> vendors = parser.parseVendors(reader.getColumnNumbers(), reader.getTemplateRows());
                        organizationIF.updateVendors(vendors);
                        for (Vendor v : vendors)
                        {
                            int orgObjKey = v.getOrgObjKey();
                            affectedKeys.add(orgObjKey);
                            searchIF.deleteSearchIndex(c, orgObjKey, 22);
                            organizationIF.createOrgFulltextSearchIndex(c, orgObjKey);
                        }
                    }
                }
                else
                {
                    // Only org type 2 can reach here, because every other value was rejected at
                    // the start.
                    if (isCreate)
                    {
                        ExternalOrganizationBatchCreateTemplateParser parser = new ExternalOrganizationBatchCreateTemplateParser(companyOBS);
                        List<Customer> customers = parser.parseCustomers(reader.getColumnNumbers(), reader.getTemplateRows());
                        List<Integer> newOrgKeys = organizationIF.createCustomers(customers, companyKey, userKey);
                        newOrgKeys.forEach(newOrgKey -> {
                            affectedKeys.add(newOrgKey);
                            organizationIF.createOrgFulltextSearchIndex(c, newOrgKey);
                        });
                    }
                    else
                    {
                        ExternalOrganizationBatchUpdateTemplateParser parser = new ExternalOrganizationBatchUpdateTemplateParser(companyOBS);
                        List<Customer> customers = parser.parseCustomers(reader.getColumnNumbers(), reader.getTemplateRows());
                        organizationIF.updateCustomers(customers);
                        for (Customer customer : customers)
                        {
                            int orgObjKey = customer.getOrgObjKey();
                            affectedKeys.add(orgObjKey);
                            searchIF.deleteSearchIndex(c, orgObjKey, 22);
                            organizationIF.createOrgFulltextSearchIndex(c, orgObjKey);
                        }
                    }
                }
                clearCacheOBSTree(companyKey, orgType);

                // affectedKeys is a HashSet, so the order of the returned keys is not the creation
                // order.
                response.put("affectedKeys", new JSONArray(affectedKeys));
                response.put("isOK", "Y");
            }
            else
            {
                response.put("errMsg", "uploadedFile is null");
            }
        }
        catch (ServerException se)
        {
            putStandardServerExceptionIntoResponse(se, response, "Unable to handle Excel");
        }
        catch (ValidationException v)
        {
            // Excel validation errors get their own formatting: each message is translated, then
            // its first argument replaces {0}. For example, "row {0} is wrong" with argument "12"
            // becomes "row 12 is wrong". An argument that parses as an integer is re-rendered, so
            // "007" becomes "7".
            _cat.error("Something's wrong with Excel", v);
            List errMsgs = new ArrayList();
            for (ValidationMessage msg : v.getMessages())
            {
                String fieldName = (msg.getFieldName() == null || msg.getFieldName().isBlank()) ? "" : rb.getString(msg.getFieldName());
                String message = rb.getString(msg.getMessage());
                Object[] arguments = msg.getArguments();
                int argument0 = -1;
                if (arguments != null && arguments.length > 0)
                {
                    try
                    {
                        argument0 = Integer.parseInt(arguments[0].toString());
                    }
                    catch (Exception ignored) {}
                }
                if (message.contains("{0}"))
                {
                    if (argument0 >= 0)
                    {
                        message = message.replaceAll("\\{0}", Integer.toString(argument0));
                    }
                    else
                    {
                        message = message.replaceAll("\\{0}", msg.getArguments()[0].toString());
                    }
                }
                errMsgs.add(
                        (
                                fieldName.isBlank() ?
                                        ""
                                        : fieldName + "： "
                        ) + message
                );
            }

            response.put("errMsg", errMsgs.size() > 0 ? errMsgs : v.getMessage());
        }
        catch (Exception e)
        {
            // Any other failure, such as a runtime error from a parser, reports the raw exception
            // message.
            _cat.error("Unable to import data", e);
            response.put("errMsg", e.getMessage());
        }
        finally
        {
            // f is set only when exactly one file was uploaded, so this covers every path that got
            // past the file check.
            if (f != null)
            {
                try
                {
                    Files.deleteIfExists(f.getFile().toPath());
                }
                catch (IOException ioe)
                {
                    _cat.error("Unable to delete tmp file", ioe);
                }
            }
        }
        return response.toString();
    }

    /**
     * Moves the selected organizations under the organization keyed moveTo in the org_type tree.
     * selectedOrgBaseKeys may be a JSON array such as [3,5] or a comma-separated list such as 3,5.
     * With the comma form, keys before a bad entry are kept, so "3,x,5" moves only 3. A value that
     * yields no key returns the please_check message.
     */
    @POST
    @Path("/organization/v2/{company_key: [0-9]+}/{user_key: [0-9]+}/move/do")
    public String doMoveOrganizationsV2(
            @PathParam("company_key") int companyKey,
            @PathParam("user_key") int userKey,
            @DefaultValue("N")
            @FormDataParam("isLdap") String isLdap,
            @DefaultValue("-1")
            @FormDataParam("org_type") int orgType,
            @DefaultValue("0")
            @FormDataParam("parentKey") int parentKey,
            @DefaultValue("0")
            @FormDataParam("moveTo") int moveTo,
            @DefaultValue("")
            @FormDataParam("selectedOrgBaseKeys") String selectedOrgBaseKeys
    )
    {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        ValidationException ve = new ValidationException();

        CtuResourceBundle rb;
        {
            try
            {
                Company c = companyIF.findCompany(companyKey);
                User u = userIF.getUserByUserKey(c, userKey);
                rb = u.getResourceBundle();
            }
            catch (ServerException se)
            {
                putStandardServerExceptionIntoResponse(se, response, "Unable to get user with userKey " + userKey);
                return response.toString();
            }
        }

        Set<Integer> orgBaseKeysToMove = new HashSet<>();
        try
        {
            new JSONArray(selectedOrgBaseKeys)
                    .forEach(o -> orgBaseKeysToMove.add((int) o));
        }
        catch (Exception e)
        {
            try
            {
                Arrays.stream(selectedOrgBaseKeys.split(","))
                        .forEach(key -> orgBaseKeysToMove.add(Integer.parseInt(key)));
            }
            catch (Exception ignored) {}
        }

        // Reached with an empty set both when the field is blank and when neither format parses.
        if (orgBaseKeysToMove.isEmpty())
        {
            ve.addMessage("msg.validation.rm_obs_organization_please_check");
            putStandardValidationExceptionIntoResponse(ve, response, rb);
            return response.toString();
        }

        // Each key is resolved to its OrganizationBase before the move. This step is outside any
        // try, so a failed lookup or move propagates from the endpoint instead of returning "isOK"
        // = "N".
        resourceIF.moveOrganizationsV2(
                orgBaseKeysToMove
                        .stream()
                        .map(key -> organizationIF.getOrganizationBase(companyKey, key))
                        .collect(Collectors.toList())
                , companyKey
                , moveTo
                , orgType
        );

        resourceIF.setCachedOBSUpdateTime();

        clearCacheOBSTree(companyKey, orgType);

        // The reply reuses the edit-done message key.
        response.put("DoneMsg", rb.getString("msg.done.edit_organization"));

        response.put("isOK", "Y");
        return response.toString();
    }

    /**
     * Archives the selected organizations and all their descendants after checking OBS
     * authentication and active personnel. Keys are parsed the same two ways as in
     * doMoveOrganizationsV2. When inQueryStep is not "Y", the user must first pass the check for
     * parentKey. Each selected key is then checked against its own parent. If hasActivePersonnels
     * reports any, nothing is archived and the error lists each blocking organization as name(ID).
     */
    @POST
    @Path("/organization/v2/{company_key: [0-9]+}/{user_key: [0-9]+}/archive/do")
    public String doArchiveOrganizationsV2(
            @PathParam("company_key") int companyKey,
            @PathParam("user_key") int userKey,
            @DefaultValue("N")
            @FormDataParam("isLdap") String isLdap,
            @DefaultValue("-1")
            @FormDataParam("org_type") int orgType,
            @DefaultValue("0")
            @FormDataParam("parentKey") int parentKey,
            @DefaultValue("N")
            @FormDataParam("inQueryStep") String inQueryStepStr,
            @DefaultValue("")
            @FormDataParam("selectedOrgBaseKeys") String selectedOrgBaseKeys
    )
    {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        ValidationException ve = new ValidationException();

        Company c;
        CtuResourceBundle rb;
        User u;
        try
        {
            c = companyIF.findCompany(companyKey);
            u = userIF.getUserByUserKey(c, userKey);
            rb = u.getResourceBundle();
        }
        catch (ServerException se)
        {
            putStandardServerExceptionIntoResponse(se, response, "Unable to get user with userKey " + userKey);
            return response.toString();
        }

        Set<Integer> orgBaseKeysToArchive = new HashSet<>();
        try
        {
            new JSONArray(selectedOrgBaseKeys)
                    .forEach(o -> orgBaseKeysToArchive.add((int) o));
        }
        catch (Exception e)
        {
            try
            {
                Arrays.stream(selectedOrgBaseKeys.split(","))
                        .forEach(key -> orgBaseKeysToArchive.add(Integer.parseInt(key)));
            }
            catch (Exception ignored) {}
        }

        if (orgBaseKeysToArchive.isEmpty())
        {
            ve.addMessage("msg.validation.rm_obs_organization_please_check");
            putStandardValidationExceptionIntoResponse(ve, response, rb);
            return response.toString();
        }

        try
        {
            boolean inQueryStep = inQueryStepStr.equalsIgnoreCase("Y");

            OBSRoot archiveOrgTree = getOrgTree(companyKey, orgType, isLdap);

            // The parentKey check is skipped when inQueryStep is "Y"; the per-key check below runs
            // in both cases.
            if (!inQueryStep)
                resourceIF.checkOBSAuthentication(c, u, archiveOrgTree, parentKey);

            List checkList = new LinkedList();
            for (int orgBaseKey : orgBaseKeysToArchive)
            {
                // Each selected key must exist in the chosen tree, because its parent key is read
                // from there before the check.
                resourceIF.checkOBSAuthentication(c, u, archiveOrgTree, archiveOrgTree.getOrganization(orgBaseKey).getOrgBase().getParentObjKey());
                checkList.add(orgBaseKey);
            }

            List unPassedOrgs = new LinkedList();
            List archivedPeople = new LinkedList();
            if (resourceIF.hasActivePersonnels(checkList, archiveOrgTree, unPassedOrgs, archivedPeople))
            {
                // Builds one message string: the translated prefix followed by " name(ID)" for
                // each blocking organization, for example prefix + " Dept A(A1) Dept B(B2)".
                StringBuilder sb = new StringBuilder(rb.getString("msg.validation.rm_obs_active_personnels_exist"));
                for (Organization organization : (List<Organization>) unPassedOrgs)
                {
                    OrganizationBase ob = organization.getOrgBase();
                    sb
                            .append(" ")
                            .append(ob.getName())
                            .append("(")
                            .append(ob.getId())
                            .append(")");
                }
                ve.addMessage(sb.toString());
                // Unlike putStandardValidationExceptionIntoResponse, the messages are not passed
                // through the bundle again, because the text is already translated.
                List errMsg = Arrays.stream(ve.getMessages())
                        .map(ValidationMessage::getMessage)
                        .collect(Collectors.toList());

                response.put("errMsg", errMsg.size() > 0 ? errMsg : ve.getMessage());
            }
            else
            {
                // The descendants are collected from the same tree used for the personnel check,
                // so everything below each selected key is archived with it.
                List toArchivedOrgs = new LinkedList();
                resourceIF.getAllChildOrgs(checkList, archiveOrgTree, toArchivedOrgs);
                resourceIF.archiveOrganizations(toArchivedOrgs, c);
                resourceIF.setCachedOBSUpdateTime();

                clearCacheOBSTree(companyKey, orgType);

                response.put("DoneMsg", rb.getString("msg.done.archive_organization"));
                response.put("isOK", "Y");
            }
        }
        catch (ServerException se)
        {
            putStandardServerExceptionIntoResponse(se, response, "Unable to archive organizations");
        }

        return response.toString();
    }
}
