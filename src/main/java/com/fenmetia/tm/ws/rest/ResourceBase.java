/*
 * Shared base for the REST resources in this package: it holds the injected service and DAO
 * interfaces that subclasses call, and keeps a per-domain cache inside the HTTP session. Every
 * session helper finds that cache by the company's domain id, as a HashMap stored in a session
 * attribute named by that id, so each domain used in one session gets its own key space.
 * getSubSession only reads the map. cachedObject and removeSubSessionKey write it back, which is
 * what creates it on first use.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.MeetingDaoIF;
import com.fenmetia.tm.server.AttachmentIF;
import com.fenmetia.tm.server.CalendarIF;
import com.fenmetia.tm.server.ColorTagIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.DocDeliveryProjCompanyIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.DomainIF;
import com.fenmetia.tm.server.EquipmentIF;
import com.fenmetia.tm.server.EventIF;
import com.fenmetia.tm.server.FolderIF;
import com.fenmetia.tm.server.GanttIF;
import com.fenmetia.tm.server.IssueAppDisplayIF;
import com.fenmetia.tm.server.IterationIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.LicenseIF;
import com.fenmetia.tm.server.MainpageIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.MasterDataIF;
import com.fenmetia.tm.server.MaterialIF;
import com.fenmetia.tm.server.MeetingIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.OrganizationIF;
import com.fenmetia.tm.server.PersonalInfoIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.ResourceReportIF;
import com.fenmetia.tm.server.SearchIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TaskReportIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.WorkSheetIF;
import com.fenmetia.tm.server.WorkSheetIssueIF;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.core.io.ResourceLoader;

@Configurable(autowire = Autowire.BY_TYPE)
public class ResourceBase
{
    private static final Logger logger = LoggerFactory.getLogger(ResourceBase.class);

    @Autowired
    protected ResourceLoader resourceLoader;

    @Autowired
    protected AttachmentIF attachmentIF;

    @Autowired
    protected MarsIF marsIF;

    @Autowired
    protected CompanyIF companyIF;

    @Autowired
    protected DomainIF domainIF;

    @Autowired
    protected DocIF docIF;

    @Autowired
    protected OrganizationIF organizationIF;

    @Autowired
    protected EquipmentIF equipmentIF;

    @Autowired
    protected MaterialIF materialIF;

    @Autowired
    protected ProjectIF projectIF;

    @Autowired
    protected TopicIF topicIF;

    @Autowired
    protected TaskIF taskIF;

    @Autowired
    protected ObjIF objIF;

    @Autowired
    protected UserIF userIF;

    @Autowired
    protected UdaIF udaIF;

    @Autowired
    protected LicenseIF licenseIF;

    @Autowired
    protected TaskFlowIF taskFlowIF;

    @Autowired
    protected ResourceIF resourceIF;

    @Autowired
    protected GanttIF ganttIF;

    @Autowired
    protected IterationIF iterationIF;

    @Autowired
    protected FolderIF folderIF;

    @Autowired
    protected KnowledgeIF knowledgeIF;

    @Autowired
    protected ColorTagIF colorTagIF;

    @Autowired
    protected MainpageIF mainpageIF;

    @Autowired
    protected CalendarIF calendarIF;

    @Autowired
    protected WorkSheetIF workSheetIF;

    @Autowired
    protected MasterDataIF masterDataIF;

    @Autowired
    protected WorkSheetIssueIF workSheetIssueIF;

    @Autowired
    protected DocDeliveryProjCompanyIF docDeliveryProjCompanyIF = null;

    @Autowired
    protected DocDeliveryIF docDeliveryIF;

    @Autowired
    protected NotifierIF notifierIF;
    
    @Autowired
    protected IssueAppDisplayIF issueAppDisplayIF;

    @Autowired
    protected ResourceReportIF resourceReportIF;

    @Autowired
    protected TaskReportIF taskReportIF;

    @Autowired
    protected EventIF eventIF;

    @Autowired
    protected MeetingIF meetingIF;

    @Autowired
    protected MarsDaoIF MarsDao;

    @Autowired
    protected MeetingDaoIF meetingDao;
    
    @Autowired
    protected SearchIF searchIF;
    
    @Autowired
    protected PersonalInfoIF personalInfoIF;

    @Autowired
    protected Application app;

    /**
     * Copies the language stored in the domain's session map onto the cached User. Nothing changes
     * unless both the "Language" and "User" entries exist. The User is changed in place, so the
     * map needs no write-back. When no map is stored yet, both lookups see a fresh empty map and
     * the method does nothing.
     */
    void computeLanguage(HttpServletRequest request, Company compSess)
    {
        HashMap<String, Object> sessionData;
        HttpLanguage language;
        User userSessionObj;

        sessionData = getSubSession(request, compSess);
        language = (HttpLanguage) sessionData.get("Language");

        userSessionObj = (User) getSubSession(request, compSess).get("User");
        if (userSessionObj != null && language != null)
        {
            userSessionObj.setLanguage(language);
        }
    }

    /**
     * Returns the domain's cache map, or a new empty map when the attribute is absent. That new
     * map is not stored, so anything put into it is lost unless the caller sets it back, as
     * cachedObject does. compSess must be non-null, and request.getSession() creates a session if
     * none exists.
     */
    HashMap getSubSession(HttpServletRequest request, Company compSess)
    {
        String domainId = compSess.getDomainId();
        HashMap result = (HashMap) request.getSession().getAttribute(domainId);

        if (result == null)
        {
            result = new HashMap();
        }
        return result;
    }

    /**
     * Puts obj under key and then re-sets the session attribute. The re-set is what saves a map
     * that getSubSession has just created. A repeated key overwrites the earlier value.
     */
    void cachedObject(HttpServletRequest request, Company compSess, String key, Object obj)
    {
        HashMap result = getSubSession(request, compSess);
        result.put(key, obj);
        String domainId = compSess.getDomainId();
        request.getSession().setAttribute(domainId, result);
    }

    /**
     * A null key returns null without touching the session. A missing map and a missing key both
     * also give null.
     */
    Object getCachedObject(HttpServletRequest request, Company compSess, String key)
    {
        if (key == null)
        {
            return null;
        }

        HashMap result = getSubSession(request, compSess);
        return result.get(key);
    }

    /**
     * Removes key and writes the map back. If no map existed yet, this stores an empty map under
     * the domain id.
     */
    void removeSubSessionKey(HttpServletRequest request, Company compSess, String key)
    {
        HashMap hashMap = getSubSession(request, compSess);
        hashMap.remove(key);
        request.getSession().setAttribute(compSess.getDomainId(), hashMap);
    }

    public ResourceBase()
    {
    }
}
