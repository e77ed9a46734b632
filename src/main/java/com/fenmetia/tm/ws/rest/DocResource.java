/*
 * Serves a JAX-RS JSON resource for a company's documents, document directories, task attachments
 * and photos, handing lookups and writes to service interfaces: docIF, companyIF, userIF,
 * projectIF, taskIF and folderIF come from the base class, while taskFlowIF, attachmentif and
 * udaif are injected by Spring. Search handlers resolve the company and user first and build a
 * fragment of extra WHERE conditions for the service. They then enrich each returned bean with
 * per-user permission flags and workflow state. The v9 handlers upload, save, stream and delete
 * files, reading bytes from directories the company service resolves per project. The resource is
 * a singleton, so handlers share only the injected services and the logger and keep all
 * per-request state in locals.
 */
package com.fenmetia.tm.ws.rest;

import static javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR;
import static javax.ws.rs.core.Response.Status.NOT_IMPLEMENTED;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.AttachmentBaseBean;
import com.fenmetia.tm.data.AttachmentDetailData;
import com.fenmetia.tm.data.CanRevokeProcess;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocBaseBean;
import com.fenmetia.tm.data.DocDirectory;
import com.fenmetia.tm.data.Folder;
import com.fenmetia.tm.data.ModLog;
import com.fenmetia.tm.data.Photo;
import com.fenmetia.tm.data.PhotoBaseBean;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskflowBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.AttachmentIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TMServerUtil;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.UdaIF;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.UriInfo;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Doc Restful Service
 */
@Path("/")
@Produces(MediaType.APPLICATION_JSON)
@Singleton
public class DocResource extends ResourceBase {
  
  /**
   * Shared by every handler; search timings and one audit line per download are written here at
   * info level.
   */
  private static final Logger _cat = LoggerFactory.getLogger(DocResource.class);
  
  /**
   * Workflow service; searchDocs uses it for state names of documents without a process instance,
   * for revoke eligibility and for the finished-or-rejected state.
   */
  @Autowired private TaskFlowIF taskFlowIF;
  /**
   * Attachment service; searchDi loads a project's attachment rows through it, passing the select
   * and where fragments it builds.
   */
  @Autowired private AttachmentIF attachmentif;
  /**
   * Column-definition service; searchDi asks it for the type of each column picked as a unique
   * constraint or default index, and that type decides whether values get trimmed.
   */
  @Autowired private UdaIF udaif;


    /**
     * Returns one document's bean, built with a null user, the same way searchDocs builds folder
     * children; both keys must be digit-only for the path template to match.
     */
    @GET
    @Path("/docs/{company_key: [0-9]*}/{doc_obj_key: [0-9]*}")
    public final DocBaseBean getDocBaseBean(@PathParam("company_key") int companyKey,
                                            @PathParam("doc_obj_key") int docObjKey) {
        Doc d = docIF.getDoc(companyKey, docObjKey);
        DocBaseBean db = d.getDocBaseBean(null);

        return db;
    }


    /**
     * Lists documents of a company, narrowed by the raw parent_obj_key or root_obj_key query
     * parameter that findDocs reads from the UriInfo itself; each Doc becomes a bean built with no
     * user.
     */
    @GET
    @Path("/docs/{company_key}/")
    public final List<DocBaseBean> getDocBaseBeansByTaskObjKey(@PathParam("company_key") int companyKey, @Context UriInfo queryInfo) {
        List<DocBaseBean> result = new LinkedList<>();
        // findDocs tries the parent key first, then the root key, and otherwise returns every
        // document of the company.
        List<Doc> docs = findDocs(companyKey, queryInfo);

        for (Doc d : docs) {
            DocBaseBean db = d.getDocBaseBean(null);
            result.add(db);
        }

        return result;
    }
    
    
    /**
     * Builds WHERE conditions from the keys and resolves a ProjectPath for permission checks. Each
     * document is filtered and enriched for the current user, the list is optionally sorted, and
     * the contents of each folder are placed right after the folder's own entry.
     */
    @GET
    @Path("/companies/{company_key: [0-9]*}/docs/search")
    public final List<DocBaseBean> searchDocs(@PathParam("company_key") int companyKey,
                                              @DefaultValue("0") @QueryParam("current_user_key") int currentUserKey,
                                              @DefaultValue("0") @QueryParam("parent_obj_key") int parentObjKey,
                                              @DefaultValue("0") @QueryParam("root_obj_key") int rootObjKey,
                                              @DefaultValue("-1") @QueryParam("uda_set") int udaSet,
                                              @QueryParam("order_by") String orderBy,
                                              @QueryParam("order_in") String orderIn,
                                              @QueryParam("is_archived") String isArchived) {
      // Wall-clock start, logged together with the end time so the duration of each successful
      // search appears in the log.
      long start = System.currentTimeMillis();
      _cat.info("Search doc starts at " + start);
    
    // docBaseBeans holds the top-level matches, subDocBaseBeans is a scratch list reused for one
    // folder at a time, result is the flattened output, and docMap records each Doc seen, by its
    // key.
    List<DocBaseBean> docBaseBeans = new LinkedList<>();
    List<DocBaseBean> subDocBaseBeans = new LinkedList<>();
    List<DocBaseBean> result = new LinkedList<>();
    Map<Integer, Doc> docMap = new HashMap<>();

    try {
      // A positive user with neither a parent nor a root key is rejected with 501 before any
      // lookup. With currentUserKey 0 and both keys 0 this test passes, and the later ProjectPath
      // check fails the request with 500 instead.
      if ((currentUserKey > 0) && (parentObjKey <= 0) && (rootObjKey <= 0)) {
        _cat.warn("Get ProjectPath in searchDoc failed!");
        throw new WebApplicationException(NOT_IMPLEMENTED);
      }

      Company company = companyIF.findCompany(companyKey);
      User currentUser = userIF.getUserByUserKey(company, currentUserKey);
      StringBuilder extraWhere = new StringBuilder();
      ProjectPath pp = null;

      // The root key narrows the query and also anchors the ProjectPath on that project, which
      // takes precedence over the parent key below.
      if (rootObjKey > 0) {
        extraWhere.append(" AND d.root_obj_key = ").append(rootObjKey);
        pp = new ProjectPath(company, currentUser, projectIF.getProject(company, rootObjKey));
      }

      // When only a parent key is positive, the ProjectPath is resolved from that object; when
      // both are positive, both conditions end up in the WHERE fragment.
      if (parentObjKey > 0) {
        extraWhere.append(" AND d.parent_obj_key = ").append(parentObjKey);
        if (pp == null) {
          pp = new ProjectPath(company, currentUser, parentObjKey);
        }
      }
      
      // A non-negative uda_set restricts documents to those whose parent is a task of the root
      // project in that set; the subquery uses rootObjKey as given, even when only a parent key
      // was supplied.
      if(udaSet >=0){
          extraWhere.append(" AND d.parent_obj_key in (");
          extraWhere.append(" SELECT task_obj_key FROM task");
          extraWhere.append(" WHERE proj_obj_key =").append(rootObjKey);
          extraWhere.append(" and uda_set = ").append(udaSet).append(")");
      }

      // Only the exact string Y shows archived documents; null, empty or lowercase y all add the
      // not-archived condition.
      boolean isShowArchivedDoc = (isArchived != null) && isArchived.equals("Y");
      
      if (!isShowArchivedDoc) {
        extraWhere.append(" AND d.is_archived_flag = 'N'");
      }

      // A ProjectPath exists here only if a root or parent key was positive; otherwise the
      // ServerException is turned into a 500 by the catch below.
      if (pp == null) {
        throw new ServerException("Unable to get projectPath");
      }

      // The project supplies the SDA and UDA definitions used for formatting beans and for the
      // required-field check.
      Project project = pp.getProject();
      if (project == null) {
        throw new ServerException("Unable to get project");
      }

      // Both definition lists are fetched once per request and reused for every document and every
      // folder child.
      List<SdaDef> sdaDefs = project.getProjSda().getSdaOrder(5);
      List<UdaDef> udaDefs = project.getProjUda().getUdaOrderByUdaSet(5);

      // The raw query result passes through filterDocs, which, given a ProjectPath and a user,
      // lets the document service apply its visibility rules.
      List<Doc> docs = filterDocs(pp, 
                                  company, 
                                  currentUser, 
                                  docIF.findDocs(companyKey, extraWhere.toString()), 
                                  isShowArchivedDoc);

      if (docs.size() > 0) {
        for (Doc d : docs) {

          int docObjKey = d.getDocObjKey();
          int processInstanceKey = d.getProcessInstanceKey();
          // For a document with no process instance, the latest executed process state, if one
          // exists, supplies the state name; this runs before getDocBaseBean so the name is
          // already set on the Doc when the bean is built.
          if (processInstanceKey == 0) {
            TaskflowBase previousProcessState = taskFlowIF.loadLatestExecutedProcessState(company, docObjKey, processInstanceKey);
            if (previousProcessState != null) {
              d.setStateName(previousProcessState.getStateDisplay());
            }
          }
          
          // Top-level beans are built with the current user, unlike folder children below, which
          // use a null user.
          DocBaseBean dbb = d.getDocBaseBean(currentUser);
          dbb.formatUdaSdaValueForRestful(sdaDefs, udaDefs);

          // Permission and integrity flags are applied on top of the already formatted bean.
          calculateDocDataByUser(company, pp, currentUser, sdaDefs, udaDefs, d, dbb);

          // The process starter key is copied only when the workflow service reports the process
          // as revocable; the keys passed are the ones read from the Doc before the bean was
          // built.
          if (dbb.getProcessInstanceKey() > 0) {
            Optional<CanRevokeProcess> canRevokeProcess = taskFlowIF.canObjectRevokeProcess(docObjKey, processInstanceKey,
                    d.getStateInstanceKey());
            if (canRevokeProcess.isPresent() && canRevokeProcess.get().isCanRevoke()) {
              dbb.setProcessStarterKey(canRevokeProcess.get().getProcessStarterKey());
            }
          }
          
          // A positive state instance key loads that state so the bean can report whether the
          // document reached a finished or rejected state.
          if (dbb.getStateInstanceKey() > 0) {
            StateInstance stateInstance = taskFlowIF.loadStateInstance(companyKey, dbb.getStateInstanceKey());
            dbb.setDocFinishedOrRejected(stateInstance.isFinishedOrRejectedState());
          }
          
          docBaseBeans.add(dbb);
          docMap.put(docObjKey, d);
        }

      }

      // Created once and reused for every folder's children, so both levels sort on the same
      // field.
      DocComparator d = null; 
      // Sorting happens only for a non-empty order_by; order_in desc in any case reverses the
      // ascending result, and any other value or none keeps it ascending.
      if ((orderBy != null) && !orderBy.isEmpty()) {
        d = new DocComparator(orderBy);
        docBaseBeans.sort(d);
        if ((orderIn != null) && (orderIn.equalsIgnoreCase("desc"))) {
          Collections.reverse(docBaseBeans);
        }
      }

      // Flattening pass: each top-level bean is emitted, and a folder entry is followed at once by
      // its filtered children, so a folder with three visible children fills four consecutive
      // slots.
      for (DocBaseBean d1 : docBaseBeans) {
        result.add(d1);

        // folders are followed by their own sub docs
        if (d1.getDocType() == 3) {

          // The scratch list is emptied per folder; without this, one folder's children would
          // repeat after the next folder, since addAll below copies the elements and leaves the
          // list itself unchanged.
          if (subDocBaseBeans.size() != 0) {
            subDocBaseBeans.clear();
          }

          // Children are looked up by the folder's parent key and its own key, then pass the same
          // visibility filter, with the same archive setting, as top-level documents.
          List<Doc> subDocs = filterDocs(pp, 
                                         company, 
                                         currentUser, 
                                         docIF.getDocsByFolderKey(company, d1.getParentObjKey(), d1.getDocObjKey()),
                                         isShowArchivedDoc);

          for (Doc sd : subDocs) {
            // Child beans use a null user and skip the workflow enrichment that top-level
            // documents get, but they do receive the same permission and integrity flags.
            DocBaseBean subDbb = sd.getDocBaseBean(null);
            subDbb.formatUdaSdaValueForRestful(sdaDefs, udaDefs);

            calculateDocDataByUser(company, pp, currentUser, sdaDefs, udaDefs, sd, subDbb);

            subDocBaseBeans.add(subDbb);
            docMap.put(sd.getDocObjKey(), sd);
          }

          // Children are sorted only among themselves, so sorting never moves a child away from
          // its folder.
          if ((orderBy != null) && !orderBy.isEmpty()) {
            subDocBaseBeans.sort(d);
            if ((orderIn != null) && (orderIn.equalsIgnoreCase("desc"))) {
              Collections.reverse(subDocBaseBeans);
            }
          }

          result.addAll(subDocBaseBeans);
        } 

      }

    } catch (ServerException se) {
      // Service failures become 500; the 501 thrown above is a WebApplicationException, not a
      // ServerException, so it passes through unchanged.
      _cat.warn("Search Docs failed!", se);
      throw new WebApplicationException(INTERNAL_SERVER_ERROR);
    }
    
    // Timing is logged only on success, because any exception leaves the method before this point.
    long end = System.currentTimeMillis();
    _cat.info("Search doc ends at " + end);
    _cat.info("Search doc spends " + (end - start) + " milliseconds");
    return result;
    }

    /**
     * Without a ProjectPath or a user, only the archive flag applies, and archived documents are
     * removed in place from the given list, which must therefore be modifiable; with both present,
     * the document service applies its own rules.
     */
    private List<Doc> filterDocs(ProjectPath pp, Company company, User currentUser, List<Doc> docs, boolean tmpIsArchived) {
    List<Doc> result = new ArrayList<>();

    if (pp == null || currentUser == null) {
      if (!tmpIsArchived) {
        for (Iterator<Doc> it = docs.iterator(); it.hasNext();) {
          Doc d = it.next();
          if (d.isArchived()) {
            it.remove();
          }
        }
      }
      // In this branch the caller's own list is returned, not a copy.
      result = docs;
    } else {
      result = docIF.filterDocs(pp, company, currentUser, docs, tmpIsArchived);
    }

    return result;
  }

    /**
     * root_obj_key -1, the default, gathers the directories of every project in the company; any
     * non-negative key loads that project's directories; a value below -1 matches neither branch
     * and yields an empty list.
     */
    @GET
    @Path("/companies/{company_key: [0-9]*}/docDirectories/search")
    public final List<DocDirectory> searchDocDirectory(@PathParam("company_key") int companyKey,
                                                       @DefaultValue("-1") @QueryParam("root_obj_key") int rootObjKey,
                                                       @QueryParam("is_archived") String isArchived) {
        List<DocDirectory> docDirectoryBeans = new ArrayList<>();

        try {
            if (rootObjKey == -1) {
                List<ProjectBase> projects = projectIF.getProjects(companyKey);
                for (ProjectBase p : projects) {
                    docDirectoryBeans.addAll(docIF.loadDocDirectories(companyKey, p.getProjObjKey()));
                }
            } else if (rootObjKey >= 0) {
                // This replaces the list with the one the service returned, and the archive filter
                // below may then remove entries from it in place.
                docDirectoryBeans = docIF.loadDocDirectories(companyKey, rootObjKey);
            }

            // Archived directories are removed only when is_archived is present, non-empty and not
            // Y. An absent or empty value keeps them, the opposite of searchDocs, where absence
            // hides archived documents.
            if (isArchived != null && !isArchived.isEmpty() && !isArchived.equals("Y")) {
                if (docDirectoryBeans.size() > 0) {
                    for(Iterator<DocDirectory> it = docDirectoryBeans.iterator(); it.hasNext();) {
                        DocDirectory d = it.next();
                        if (d.getIsArchivedFlag().equals("Y")) {
                            it.remove();
                        }
                    }
                }
            }


            return docDirectoryBeans;
        } catch (ServerException se) {
            _cat.warn("Search DocDirectories failed!", se);
            throw new WebApplicationException(INTERNAL_SERVER_ERROR);
        }
    }
  
   /**
    * Lists attachments of a project's tasks with up to three columns named as a unique constraint,
    * or a single default-index column when no constraint is set. The column aliases are passed to
    * the attachment service, and values of columns typed 4 or 5 lose their first and last
    * characters.
    */
   @GET
   @Path("/companies/{company_key: [0-9]*}/di/search")
   public final List<AttachmentDetailData> searchDi(@PathParam("company_key") int companyKey,
                        @DefaultValue("0") @QueryParam("current_user_key") int currentUserKey,
                        @DefaultValue("0") @QueryParam("parent_obj_key") int parentObjKey,
                        @DefaultValue("0") @QueryParam("root_obj_key") int rootObjKey,
                        @DefaultValue("0") @QueryParam("project_Key") int projectKey,
                        @DefaultValue("-1") @QueryParam("uda_set") int udaSet,
                        @QueryParam("is_archived") String isArchived) {

    List<AttachmentDetailData>  attachmentBaseBeans = new LinkedList<>();
    try {
      Company company = companyIF.findCompany(companyKey);
      User currentUser = userIF.getUserByUserKey(company, currentUserKey);
      StringBuilder extraWhere = new StringBuilder();
      StringBuilder extraWhereFiled = new StringBuilder();
      StringBuilder extraWhereDefaultFiled = new StringBuilder();
      StringBuilder  extraWhereOfunique = new StringBuilder();
      StringBuilder  extraWhereOfdefault = new StringBuilder();
      StringBuilder extraWhereFild = new StringBuilder();
      // Stays -1 when no uda_set is given, and is passed to the attachment service as a string
      // either way.
      String diNumber ="-1";
      // A uda_set both filters tasks by set and names the constraint column to read; for example,
      // uda_set 2 produces udaset2_unique_constraint.
      if(udaSet >=0){
           diNumber = String.valueOf(udaSet);
          extraWhere.append (" AND t.uda_set =" +diNumber);
          extraWhereOfunique.append(" udaset"+diNumber+ "_unique_constraint ");
      }
     String uniqueStr ="";
     // The stored constraint is a comma-separated list of column numbers; a null or blank result
     // falls through to the default-index branch.
     uniqueStr = projectIF.loadUniqueConstraint(company.getCompanyKey(), projectKey, extraWhereOfunique.toString());
     // One type per constraint slot; unused slots stay 0, which never counts as a trimming type
     // below.
     int[] colsType = new int[3];
     boolean isUda = false; 
     boolean isUseDefaultIndex = false;
    if( uniqueStr !=null && !uniqueStr.trim().isEmpty()) {
         String[] uniqueArray = new String[3];
         // Tokens fill the slots in order, and slots past the token count stay null and are
         // skipped by the loop below.
         String [] tokens = uniqueStr.split("\\,");
        for(int t = 0; t < tokens.length; t++){
            uniqueArray[t]= tokens[t];
            }
      String numLabel ="";
        // Each filled slot becomes one aliased select column, named unique_constraint_first,
        // _second or _third by its position.
        for(int i=0; i < uniqueArray.length; i++)  {
           if(uniqueArray[i] !=null){
               if(i==0)
               numLabel ="first";
               if(i==1)
               numLabel ="second";
               if(i==2)
               numLabel ="third";
              // Tokens of 10000 and above select an SDA column numbered by the characters after
              // the first three. For example, 10012 gives 12, which is at least 10, so t.sda12;
              // 10005 gives 05, which is below 10, so the fifth character onward, 5, gives t.sda5.
              int num =Integer.valueOf(uniqueArray[i]);
            if(num >=10000){
                isUda=false;
                num =Integer.valueOf(uniqueArray[i].substring(3));
                if(num >=10){
                 uniqueArray[i]= uniqueArray[i].substring(3);
               }else{
               uniqueArray[i]= uniqueArray[i].substring(4);
               }
                extraWhereFiled.append("t.sda"+ uniqueArray[i]+" as unique_constraint_"+numLabel);
                if(!"-1".equals(uniqueArray[i]))
                colsType[i] = udaif.loadEnabledColumnsType(projectKey, udaSet , Integer.valueOf(uniqueArray[i]),isUda);
                else
                colsType[i] =-1;
              }else{
                // Values below 10000 are used directly as the UDA column number, so token 7
                // selects t.uda7; a token of -1 skips the type lookup and records type -1.
                isUda=true;
                extraWhereFiled.append("t.uda"+ uniqueArray[i]+" as unique_constraint_"+numLabel);
                if(!"-1".equals(uniqueArray[i]))
                 colsType[i] =udaif.loadEnabledColumnsType(projectKey, udaSet, Integer.valueOf(uniqueArray[i]),isUda);
                else
                colsType[i] =-1;
              }
              // A separator is added only when the next slot is filled, so the fragment never ends
              // in a comma; the last slot has no check because nothing follows it.
              if(i==0 && uniqueArray[i+1] != null )
                extraWhereFiled.append(", \n");
              if(i==1 && uniqueArray[i+1] != null)
                extraWhereFiled.append(", \n");

           }

              }
      } else{
          String numStr ="";
          
          // With no constraint, uda_set picks the project's default-index field: 2, 3, 4, 6 and 7
          // map to the second through sixth fields, and any other set, -1 included, reads the
          // unprefixed task_key_index; uda_set 6, for example, gives p.fifth_task_key_index.
          switch (udaSet) {
                            case 2:
                                numStr ="second";
                                break;
                            case 3:
                                numStr ="third";
                                break;
                             case 4:
                                numStr ="fourth";
                                break;
                             case 6:
                                numStr ="fifth";
                                break;
                             case 7:
                                numStr ="sixth";
                                break;
                            default: 
                                break;
         }
               extraWhereOfdefault.append("p." + (numStr.isEmpty() ? "" : numStr + "_") + "task_key_index");
               String indexStr = projectIF.loadDefaultIndex(company.getCompanyKey(), projectKey, extraWhereOfdefault.toString());
                // Uses the same numbering as the constraint tokens: 10000 and above selects an SDA
                // column, any other value except -1 a UDA column, and -1 falls back to the task
                // id.
                int index = Integer.valueOf(indexStr);
                 if(index >=10000){
                     isUda=false;
                     index = Integer.valueOf(indexStr);
                     if(Integer.valueOf(indexStr.substring(3))>=10){
                     indexStr = indexStr.substring(3);
                     }else {
                     indexStr = indexStr.substring(4);
                     }
                   extraWhereDefaultFiled.append("t.sda"+ indexStr+" as default_index");
                   if(indexStr !="-1")
                   colsType[0] = udaif.loadEnabledColumnsType(projectKey, udaSet, Integer.valueOf(indexStr),isUda);
                   else
                   colsType[0] =-1;
                 }else if(index != -1){
                     isUda=true;
                   extraWhereDefaultFiled.append("t.uda"+ indexStr+" as default_index");
                   if(indexStr !="-1")
                   colsType[0] = udaif.loadEnabledColumnsType(projectKey, udaSet, Integer.valueOf(indexStr),isUda);
                    else
                   colsType[0] =-1;
                 }else{
                 // With index -1 the task id serves as the default index, and no column type
                 // applies.
                 extraWhereDefaultFiled.append("t.task_id as default_index");
                  colsType[0] = -1;  
                 }
                // Tells the trimming loop to edit default_index rather than
                // unique_constraint_first.
                isUseDefaultIndex =true;
      }
         // Each flag marks a slot whose column type is 4 or 5; only those slots have their values
         // trimmed.
         boolean typeOfSelections1 =false;
         boolean typeOfSelections2 =false;
         boolean typeOfSelections3 =false;
      for(int p=0; p < colsType.length; p++){
          // The emptiness test always passes for an int, so the type comparison alone decides;
          // colsType {5, 0, 4} sets the first and third flags.
          if(!String.valueOf(colsType[p]).isEmpty() && ( colsType[p] ==5 ||  colsType[p] ==4) ){
               
          if((p+1)  == 1){
              typeOfSelections1 =true;
          }
         if((p+1)  == 2){
              typeOfSelections2 =true;
          }
         if((p+1)  == 3){
              typeOfSelections3 =true;
          }
          }
      }
      // The task filter goes in first, then the constraint columns and the default-index column,
      // and at most one of those last two fragments is non-empty.
      List<AttachmentBaseBean> attachmentList = attachmentif.loadDiAttachment( company.getCompanyKey(), projectKey, diNumber, 
              extraWhere.toString(), extraWhereFiled.toString(), extraWhereDefaultFiled.toString());
      // Index of the bean just added, so the trimming below edits that bean; this holds because
      // every attachment adds exactly one bean.
      int i = 0;
      for(AttachmentBaseBean attachmentBase:attachmentList){
      // The download permission, and for tasks in a workflow whether the current user is the
      // appointed executor, come from the attachment's parent task.
      TaskBase DItaskBase = taskIF.getTaskBase(companyKey,attachmentBase.getParentObjKey());
          attachmentBase.setCanDownload(DItaskBase .canDownloadAttachment(currentUser));
          if(DItaskBase.getStateInstanceKey()>0){
          attachmentBase.setWorkFlowExecutor(DItaskBase.isAppointedTo(currentUser.getUserID()));
          }
         
           attachmentBaseBeans.add(attachmentBase.getAttachmentBaseBean()); 
          // Slot one holds the default index when no constraint exists, and the first constraint
          // value otherwise; substring(1, length-1) drops the first and last characters, so a
          // five-character value keeps its middle three.
          if(typeOfSelections1){
              if(!isUseDefaultIndex){
                 if(!attachmentBaseBeans.get(i).getUniqueConstraintFirst().isEmpty()){
                 attachmentBaseBeans.get(i).setUniqueConstraintFirst(
                     attachmentBaseBeans.get(i).getUniqueConstraintFirst().substring(1, attachmentBaseBeans.get(i).getUniqueConstraintFirst().length()-1));
                 }
              }else{
                   if(!attachmentBaseBeans.get(i).getDefaultIndex().isEmpty()){
                     attachmentBaseBeans.get(i).setDefaultIndex(
                     attachmentBaseBeans.get(i).getDefaultIndex().substring(1,attachmentBaseBeans.get(i).getDefaultIndex().length()-1));
                   }
              }
          }
           // Slots two and three exist only for constraints; in default-index mode their types
           // stay 0, so these flags stay false.
           if(typeOfSelections2){
               if(!attachmentBaseBeans.get(i).getUniqueConstraintSecond().isEmpty()){
          attachmentBaseBeans.get(i).setUniqueConstraintSecond(
               attachmentBaseBeans.get(i).getUniqueConstraintSecond().substring(1, attachmentBaseBeans.get(i).getUniqueConstraintSecond().length()-1));
               }
          }
           if(typeOfSelections3){
               if(!attachmentBaseBeans.get(i).getUniqueConstraintThird().isEmpty()){
          attachmentBaseBeans.get(i).setUniqueConstraintThird(
                 attachmentBaseBeans.get(i).getUniqueConstraintThird().substring(1, attachmentBaseBeans.get(i).getUniqueConstraintThird().length()-1));
               }
          }
          i++;
      }

    } catch (NullPointerException ne) {
      _cat.warn("company, user or project not found !", ne);
    }catch (ServerException se) {
      _cat.warn("find tasks failed!", se);
      throw new WebApplicationException(INTERNAL_SERVER_ERROR);
    }
    
    return attachmentBaseBeans;
  }

  /**
   * Reads the raw query parameters itself; the pattern [0-9]* also matches an empty string, which
   * Integer.parseInt rejects with a NumberFormatException.
   */
  private List<Doc> findDocs(int companyKey, UriInfo queryInfo) {
    String parentObjKey = queryInfo.getQueryParameters().getFirst("parent_obj_key");
    String rootObjKey = queryInfo.getQueryParameters().getFirst("root_obj_key");

    // The parent key wins when both are present; a non-numeric parent falls through to the root
    // check rather than failing.
    if (parentObjKey != null && parentObjKey.matches("[0-9]*")) {
      return getDocsByParentObjKey(companyKey, Integer.parseInt(parentObjKey));
    } else if (rootObjKey != null && rootObjKey.matches("[0-9]*")) {
      return getDocsByRootObjKey(companyKey, Integer.parseInt(rootObjKey));
    } else {
      return getDocsByCompanyKey(companyKey);
    }
  }


    /**
     * Any failure, a missing company included, is logged and turned into a 500.
     */
    private List<Doc> getDocsByCompanyKey(int companyKey) {

        Company company = null;
        List<Doc> result = new LinkedList<>();

        try {
            company = companyIF.findCompany(companyKey);
            result = docIF.getDocsByCompanyKey(company);
        } catch (Exception e) {
            _cat.warn("get all docs by company failed!", e);
            throw new WebApplicationException(INTERNAL_SERVER_ERROR);
        }
        return result;
    }

    /**
     * Only the company lookup is guarded here; exceptions from the document query itself propagate
     * unchanged.
     */
    private List<Doc> getDocsByParentObjKey(int companyKey, int parentObjKey) {

        Company company = null;

        try {
            company = companyIF.findCompany(companyKey);
        } catch (Exception e) {
            _cat.warn("find company failed!", e);
            throw new WebApplicationException(INTERNAL_SERVER_ERROR);
        }
        return docIF.getAllDocsByParentKey(company, parentObjKey);
    }


    private List<Doc> getDocsByRootObjKey(int companyKey, int rootObjKey) {
        Company company = null;
        List<Doc> result = new LinkedList<>();

        try {
            company = companyIF.findCompany(companyKey);
            result = docIF.getDocsByRootKey(company, rootObjKey, "");
        } catch (Exception e) {
            _cat.warn("get docs by root object key fails ! ", e);
            throw new WebApplicationException(INTERNAL_SERVER_ERROR);
        }

        return result;
    }

    /**
     * Flags are only ever set, to N for permissions or to Y for markers, never reset, so a check
     * that passes leaves whatever value the bean already held.
     */
    private void calculateDocDataByUser(Company company, 
                                        ProjectPath pp, 
                                        User currentUser,
                                        List<SdaDef> sdaDefs,
                                        List<UdaDef> udaDefs, 
                                        Doc d, 
                                        DocBaseBean dbb) {
        // Class-level access to the document center is computed once and fed to both the edit and
        // the update checks; with no user it is false.
        boolean externalUsersCanAccess = currentUser != null && company
               .checkDocCenterAccessByUserClassLevel(currentUser.getClassLevel());
        // pp must be non-null here; both calls in searchDocs come after the ProjectPath null
        // check.
        boolean isDocHolder = pp.isCrossProjDocHolder();
        if (currentUser != null) {

             // Is doc external doc
            if (d.isExternalDoc(currentUser.getDocServerId())) {
              dbb.setIsExternalDoc("Y");
            }
            
            // Can be edited
            if (!d.canBeEditedBy(currentUser, pp.canManage(), pp.canWork(),
                                 externalUsersCanAccess, isDocHolder)) {
                dbb.setCanBeEdited("N");
            }

              // Can be updated
            if (!d.canBeUpdatedBy(currentUser, pp.canManage(), pp.canWork(),
                                  externalUsersCanAccess, isDocHolder)
                     || d.isLocked()) {
              // Update is also denied for a locked document, even when the permission check allows
              // it.
              dbb.setCanBeUpdated("N");
            }

            // Doc can be downloaded
            if (!d.canBeDownloadedBy(currentUser, pp.canManage(), pp.canWork(), isDocHolder)) {
              dbb.setCanBeDownloaded("N");
            }
            
            // Can be done other things
            if (!d.canBeDoneOtherThingsBy(currentUser, pp.canManage(), pp.canWork(), isDocHolder)) {
                dbb.setCanBeDoneOtherThings("N");
            }
        }

        // Runs for every document regardless of user, marking beans that leave a required SDA or
        // UDA value empty.
        if (!checkDocDataIntegrity(sdaDefs, udaDefs, d)) {
          dbb.setHasInvalidSdaOrUda("Y");
        }
        
        if (d.isUnfinished()) {
          dbb.setIsUnfinished("Y");
        }
    }

    /**
     * Returns false at the first required definition whose value on the document is empty,
     * checking SDAs before UDAs; empty definition lists count as valid.
     */
    private boolean checkDocDataIntegrity(List<SdaDef> sdaDefs, 
                                           List<UdaDef> udaDefs, 
                                           Doc d) {
        for (SdaDef sda : sdaDefs) {
          if (sda.isRequired() && d.getSdaValue(sda.getRefNo()).isEmpty()) {
            return false;
          }
        }

        for (UdaDef uda : udaDefs) {
          if (uda.isRequired() && d.getUdaValue(uda.getRefNo()).isEmpty()) {
            return false;
          }
        }

        return true;
    }
    
    /**
     * The user lookup's return value is not used. When both keys are positive, the parent-key
     * query replaces the root-key result, and when neither is positive the list stays empty.
     */
    @GET
    @Path("/companies/{company_key: [0-9]*}/photos/search")
    public final List<PhotoBaseBean> searchPhotos(@PathParam("company_key") int companyKey,
                                              @DefaultValue("0") @QueryParam("current_user_key") int currentUserKey,
                                              @DefaultValue("0") @QueryParam("parent_obj_key") int parentObjKey,
                                              @DefaultValue("0") @QueryParam("root_obj_key") int rootObjKey,
                                              @DefaultValue("-1") @QueryParam("uda_set") int udaSet,
                                              @QueryParam("is_photo_deleted") String showDeletedPhoto) {
    
    List<PhotoBaseBean> photoBaseBeans = new LinkedList<>();
    List<Photo> photos = new LinkedList<>();
    try {

      Company company = companyIF.findCompany(companyKey);
      userIF.getUserByUserKey(company, currentUserKey);
      StringBuilder extraWhere = new StringBuilder();
      ProjectPath pp = null;

      // Deleted photos are hidden unless is_photo_deleted is exactly Y.
      boolean isShowDeletedPhoto = (showDeletedPhoto != null) && showDeletedPhoto.equals("Y");
      
      if (!isShowDeletedPhoto) {
        extraWhere.append(" AND p.is_photo_deleted = 'N'");
      }


      if (rootObjKey > 0) {
        photos = docIF.findPhotos(companyKey, rootObjKey, extraWhere.toString());
      }

      if (parentObjKey > 0) {
        photos = docIF.findPhotosByParentKey(companyKey, parentObjKey, extraWhere.toString());
      }
      
      if (photos.isEmpty()) {
        _cat.debug("photo is null");
      }

      for (Photo p : photos) {
        PhotoBaseBean dbb = p.getPhotoBaseBean();
        photoBaseBeans.add(dbb);
      }

    } catch (ServerException se) {
      _cat.warn("Search Docs failed!", se);
      throw new WebApplicationException(INTERNAL_SERVER_ERROR);
    }
    return photoBaseBeans;
    }
 
    /**
     * Returns a JSON array string with folders first, each tagged isFolder true, then the photos
     * under the same parent; the isPhotoDeleted flag governs both archived folders and deleted
     * photos.
     */
    @GET
    @Path("/v9/{company_key: [0-9]+}/photos/search")
    public final String getPhotosAndFoldersByParentObjKey(@PathParam("company_key") int companyKey,
                                                           @DefaultValue("0") @QueryParam("userKey") int userKey,
                                                           @DefaultValue("0") @QueryParam("projObjKey") int projObjKey,
                                                           @DefaultValue("0") @QueryParam("parentObjKey") int parentObjKey,
                                                           @QueryParam("isPhotoDeleted") String showDeletedPhoto){
        JSONArray data = new JSONArray();
        
        
        try {
            
            Company company = companyIF.findCompany(companyKey);
            userIF.getUserByUserKey(company, userKey);
            
            boolean isShowDeletedPhoto = (showDeletedPhoto != null) && showDeletedPhoto.equals("Y");
            
            // get folders
            List<Folder> folders = folderIF.getFoldersByParent(companyKey, userKey, projObjKey, parentObjKey, "Photo",0);
            for (Folder f: folders) {
                if (f.isArchived() && !isShowDeletedPhoto) {
                    continue;
                }
                // isFolder tells folder entries apart from the photo entries, which this method
                // leaves without that key.
                JSONObject fj = folderIF.serialize(f);
                fj.put("isFolder", true);
                data.put(fj);
            }
            
            //get photos
            StringBuilder extraWhere = new StringBuilder();

            if (!isShowDeletedPhoto) {
              extraWhere.append(" AND p.is_photo_deleted = 'N'");
            }
            List<Photo> photos = docIF.findPhotosByParentKey(companyKey, parentObjKey, extraWhere.toString());
            for (Photo ph: photos) {
                PhotoBaseBean p = ph.getPhotoBaseBean();
                data.put(docIF.serialize(p));
            }
        }         
        catch (ServerException se) {
            // ServerException and JSONException are caught ahead of the general Exception so each
            // gets its own log message; all three end in 500.
            _cat.warn("Search Photo fails", se);
            throw new WebApplicationException(INTERNAL_SERVER_ERROR);
        }catch (JSONException e){
            _cat.error("Fail to parse data into JSON: ", e);
            throw new WebApplicationException(INTERNAL_SERVER_ERROR);
        }
        catch (Exception e){
            _cat.warn("Failed: ", e);
            throw new WebApplicationException(INTERNAL_SERVER_ERROR);
        }
        
        return data.toString();
    }
    
    
    /**
     * The multipart filename arrives decoded as ISO-8859-1, so re-reading its bytes as UTF-8
     * restores a UTF-8 name: é sent as two bytes shows up as two Latin-1 characters, and getBytes
     * returns those same two bytes, which decode back to é.
     */
    @Path("/v9/doc/upload/{companyKey: [0-9]+}/{userKey: [0-9]+}/{projObjKey: [0-9]+}/{parentObjKey: [0-9]+}")
    @POST
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public DocBaseBean uploadDocFile(@PathParam("companyKey") int companyKey, 
                                     @PathParam("userKey") int userKey, 
                                     @PathParam("projObjKey") int projObjKey, 
                                     @PathParam("parentObjKey") int parentObjKey, 
                                     @QueryParam("docObjKey") int docObjKey, 
                                     @FormDataParam("file") InputStream fileInputStream,
                                     @FormDataParam("file") FormDataBodyPart fileContent, 
                                     @FormDataParam("file") FormDataContentDisposition fileMetaData) {
        
        try {   
        
            String fileName = new String(fileMetaData.getFileName().getBytes("ISO-8859-1"), "UTF-8");            
            // docObjKey comes from the query string and is 0 when absent; what 0 means is left to
            // the document service.
            return  docIF.uploadDocFile(companyKey, userKey, projObjKey, parentObjKey, docObjKey,
                                        fileName, fileInputStream, fileContent);

        } catch (Exception e) {
            _cat.error("Fail to upload file error: ", e);
        }
        
        // Reached only after a logged failure, since a successful upload returns from inside the
        // try.
        throw new WebApplicationException(INTERNAL_SERVER_ERROR);
    }
    
    /**
     * Variant for clients that send the project, parent and document keys and the filename as
     * separate form fields; the filename is used as sent, without the re-decoding that
     * uploadDocFile applies.
     */
    @Path("/v9/doc/appupload/{companyKey: [0-9]+}/{userKey: [0-9]+}")
    @POST
    @Consumes(javax.ws.rs.core.MediaType.MULTIPART_FORM_DATA)
    public DocBaseBean appUploadDocFile(@PathParam("companyKey") int companyKey, 
                                     @PathParam("userKey") int userKey, 
                                     @FormDataParam("projObjKey") int projObjKey, 
                                     @FormDataParam("parentObjKey") int parentObjKey,
                                     @FormDataParam("docObjKey") int docObjKey, 
                                     @FormDataParam("fileName") String fileName,
                                     @FormDataParam("file") InputStream fileInputStream,
                                     @FormDataParam("file") FormDataBodyPart fileContent, 
                                     @FormDataParam("file") FormDataContentDisposition fileMetaData) {
        
        try {   
            return  docIF.uploadDocFile(companyKey, userKey, projObjKey, parentObjKey, docObjKey,
                                        fileName, fileInputStream, fileContent);

        } catch (Exception e) {
            _cat.error("Fail to upload file error: ", e);
        }
        
        throw new WebApplicationException(INTERNAL_SERVER_ERROR);
    }
    

        /**
         * Batch save: a positive docObjKey updates, zero or negative creates. A failed item is
         * logged and left out, so the reply lists only the beans saved, in request order.
         */
        @Path("/v9/doc/{companyKey: [0-9]+}/{userKey: [0-9]+}")
        @POST
        @Consumes(MediaType.APPLICATION_JSON)
        public List<DocBaseBean> postDoc(@PathParam("companyKey") int companyKey,
                                         @PathParam("userKey") int userKey,
                                         List<DocBaseBean> request) {
            List<DocBaseBean> output = new ArrayList<>();
            
            for (DocBaseBean d: request) {
                if (d.getDocObjKey() > 0) {
                    try { 
                            docIF.updateDoc(companyKey, userKey, d);
                    } 
                    catch (Exception e){
                        _cat.warn("fail to update doc : " + e.toString());
                        continue;
                    }
                } 
                else { // create
                    try { 
                            docIF.createDoc(companyKey, userKey, d);
                    } 
                    catch (Exception e) {
                        _cat.warn("fail to create new doc : " + e.toString());
                        continue;
                    }                  
                }
                output.add(d);
            }
            
            return output;
        }
       
        /**
         * Builds a ProjectPath from the document and answers 403 when the user may not download
         * it, then streams the stored file; any exception, a missing file included, is logged and
         * answered with 404.
         */
        @Path("/v9/doc/{companyKey: [0-9]+}/{userKey: [0-9]+}/{projObjKey: [0-9]+}")
        @Consumes("application/json")
        @Produces(MediaType.APPLICATION_OCTET_STREAM)
        @GET
        public Response downloadDoc(@PathParam("companyKey") int companyKey, 
                                  @PathParam("userKey") int userKey,
                                  @PathParam("projObjKey") int projObjKey,
                                  @QueryParam("docObjKey") int docObjKey) {
          
          try {
          
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);
            Doc doc = docIF.getDoc(company, docObjKey);
            DocBaseBean d = doc.getDocBaseBean(user);
            
            ProjectPath pp = new ProjectPath(company, user, doc);
            if (!doc.canBeDownloadedBy(user, pp.canManage(), pp.canWork(), pp.isCrossProjDocHolder())) {
              return Response.status(Response.Status.FORBIDDEN).build();
            }
            
            // File full path on file system
            String fsPath = Paths.get(companyIF.getProjectDocDir(company, projObjKey), String.valueOf(docObjKey)).toString();
            // a File object to represent the filename
            File file = new File(fsPath);  

            // prepare a response
            byte[] fileContent = Files.readAllBytes(file.toPath());;
            ResponseBuilder builder = Response.ok((Object) fileContent);
            
            // utf-8 encoding
            String fileName = URLEncoder.encode(d.getAppLongData(), "UTF-8").replaceAll("\\+", "%20");
            _cat.info("User " + user.getUserID() + " download: " + fileName);
            builder.header("Content-Disposition", "attachment; filename=" + fileName);
            
            // Response with a file
            return builder.build();
          } catch(Exception e) {
            _cat.warn("Fail to get download file on file system: " + e.toString());
          }
              
          return Response.status(404).build();      
        }
        
        /**
         * Streams the thumbnail stored as the document key plus .jpg in the project's photo
         * thumbnail directory, using the document's display name for the header; any exception
         * gives 404.
         */
        @Path("/v9/doc/preview/{companyKey: [0-9]+}/{userKey: [0-9]+}/{projObjKey: [0-9]+}")
        @Consumes("application/json")
        @Produces("image/jpeg")
        @GET
        public Response previewDoc(@PathParam("companyKey") int companyKey, 
                                  @PathParam("userKey") int userKey,
                                  @PathParam("projObjKey") int projObjKey,
                                  @QueryParam("docObjKey") int docObjKey) {
          
          try {
          
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);
            Doc doc = docIF.getDoc(company, docObjKey);
            DocBaseBean d = doc.getDocBaseBean(user);
            
            // File full path on file system
            String thumbnailPath = companyIF.getProjectPhotoThumbnailDir(company, projObjKey) + "/" + doc.getDocObjKey()  + ".jpg";
            
            _cat.info("thumbnailPath: " + thumbnailPath);

            // a File object to represent the filename
            File file = new File(thumbnailPath);  

            // prepare a response
            byte[] fileContent = Files.readAllBytes(file.toPath());;
            ResponseBuilder builder = Response.ok((Object) fileContent);
            
            // utf-8 encoding
            String fileName = URLEncoder.encode(d.getAppLongData(), "UTF-8").replaceAll("\\+", "%20");
            _cat.info("User " + user.getUserID() + " download: " + fileName);
            builder.header("Content-Disposition", "attachment; filename=" + fileName);
            
            // Response with a file
            return builder.build();
          } catch(Exception e) {
            _cat.warn("Fail to get download thumbnail on file system: " + e.toString());
          }
              
          return Response.status(404).build();      
        }
        
        
        /**
         * Any failure yields an empty list with a normal response, so callers cannot tell an error
         * apart from a document with no history.
         */
        @Path("/v9/doc/logs/{companyKey: [0-9]+}/{userKey: [0-9]+}")
        @Consumes(MediaType.APPLICATION_JSON)
        @GET
        public List<ModLog> getDocLogs(@PathParam("companyKey") int companyKey,
                                           @PathParam("userKey") int userKey,
                                           @QueryParam("docObjKey") int docObjKey){ 
          
          try { 
            return docIF.loadModLog(companyKey, userKey, docObjKey);
          } catch (Exception e) {
            _cat.warn("Fail to get logs for " + docObjKey);
          }
          return new ArrayList<>();
        }
        
        // load doc log for access list
        @Path("/v9/doc/logs/accessList/{companyKey: [0-9]+}/{userKey: [0-9]+}")
        @Consumes(MediaType.APPLICATION_JSON)
        @GET
        public List<ModLog> getDocAccessListLogs(@PathParam("companyKey") int companyKey,
                                           @PathParam("userKey") int userKey,
                                           @QueryParam("docObjKey") int docObjKey){ 
          
          // Same fallback as getDocLogs: a failure is logged with the document key and answered
          // with an empty list.
          try { 
            return docIF.loadAccessListModLog(companyKey, userKey, docObjKey);
          } catch (Exception e) {
            _cat.warn("Fail to get access list logs for " + docObjKey);
          }
          return new ArrayList<>();
        }
        
        /**
         * Hands the raw filename metadata to the document service; unlike uploadDocFile, no
         * re-decoding is done here, and any failure ends in 500.
         */
        @Path("/v9/photo/upload/{companyKey: [0-9]+}/{userKey: [0-9]+}/{projObjKey: [0-9]+}/{parentObjKey: [0-9]+}")
        @POST
        @Consumes(MediaType.MULTIPART_FORM_DATA)
        public PhotoBaseBean uploadPhotoFile(@PathParam("companyKey") int companyKey, 
                                     @PathParam("userKey") int userKey, 
                                     @PathParam("projObjKey") int projObjKey, 
                                     @PathParam("parentObjKey") int parentObjKey, 
                                     @FormDataParam("file") InputStream fileInputStream,
                                     @FormDataParam("file") FormDataBodyPart fileContent, 
                                     @FormDataParam("file") FormDataContentDisposition fileMetaData) {
            
        try {
            return docIF.uploadPhoto(companyKey, userKey, projObjKey, parentObjKey, fileInputStream, fileContent, fileMetaData); 
        } catch (Exception e) {
            _cat.warn("Fail to upload file");
            _cat.warn("error: " + e.toString());
            _cat.error("error: ", e);
        }
        
        throw new WebApplicationException(INTERNAL_SERVER_ERROR);
        
    }
    
    /**
     * Photos are stored under the project's photo directory by key alone, and the file name from
     * the photo record goes into the header.
     */
    @Path("/v9/photo/{companyKey: [0-9]+}/{userKey: [0-9]+}/{projObjKey: [0-9]+}")
    @Consumes("application/json")
    @Produces({"image/png", "image/jpeg", "image/gif", "image/svg+xml", "image/tiff", "image/webp", "image/bmp", "image/tiff"})
    @GET
    public Response downloadPhoto(@PathParam("companyKey") int companyKey, 
                                  @PathParam("userKey") int userKey,
                                  @PathParam("projObjKey") int projObjKey,
                                  @QueryParam("photoObjKey") int photoObjKey) {
      
      try {
      
        Company company = companyIF.findCompany(companyKey);
        User user = userIF.getUserByUserKey(company, userKey);
        Photo photo = docIF.getPhoto(companyKey, photoObjKey);
        PhotoBaseBean p = photo.getPhotoBaseBean();
        
        // File full path on file system
        String fsPath = Paths.get(companyIF.getProjectPhotoDir(company, projObjKey), String.valueOf(photoObjKey)).toString();
        // a File object to represent the filename
        File file = new File(fsPath);  

        // prepare a response
        byte[] fileContent = Files.readAllBytes(file.toPath());;
        ResponseBuilder builder = Response.ok((Object) fileContent);
        
        // utf-8 encoding
        String fileName = URLEncoder.encode(p.getFileName(), "UTF-8").replaceAll("\\+", "%20");
        _cat.info("User " + user.getUserID() + " download: " + fileName);
        builder.header("Content-Disposition", "attachment; filename=" + fileName);
        
        // Response with a file
        return builder.build();
      } catch(Exception e) {
        _cat.warn("Fail to get download file on file system: " + e.toString());
        _cat.error("error:", e);
      }
          
      return Response.status(404).build();      
    }

    /**
     * Only beans with a positive photo key are processed; other beans and failed updates are left
     * out of the reply without an error status.
     */
    @Path("/v9/photo/update/{companyKey: [0-9]+}/{userKey: [0-9]+}")
    @Consumes("application/json")
    @POST
    public List<PhotoBaseBean> updatePhoto(@PathParam("companyKey") int companyKey,
                                           @PathParam("userKey") int userKey,
                                           List<PhotoBaseBean> request) {
        List<PhotoBaseBean> output = new ArrayList<>();

        for (PhotoBaseBean photo : request) {
            if (photo.getPhotoObjKey() > 0) {
                try {
                    docIF.updatePhoto(companyKey, userKey, photo);
                    output.add(photo);
                }catch (Exception e) {
                    _cat.error("fail to update photo", e);
                }
            }
        }

        return output;
    }

    /**
     * Reads the thumbnail named by the photo key plus .jpg; unlike the other downloads, the
     * filename header is set without URL encoding.
     */
    @Path("/v9/photo/preview/{companyKey: [0-9]+}/{userKey: [0-9]+}/{projObjKey: [0-9]+}")
    @Consumes("application/json")
    @Produces("image/jpeg")
    @GET
    public Response getPreviewPhoto(@PathParam("companyKey") int companyKey,
                                  @PathParam("userKey") int userKey,
                                  @PathParam("projObjKey") int projObjKey,
                                  @QueryParam("photoObjKey") int photoObjKey) {

        try {

            Company company = companyIF.findCompany(companyKey);
            userIF.getUserByUserKey(company, userKey);
            Photo photo = docIF.getPhoto(companyKey, photoObjKey);
            PhotoBaseBean p = photo.getPhotoBaseBean();

            // File full path on file system
            String fsPath = Paths.get(companyIF.getProjectPhotoThumbnailDir(company, projObjKey), String.valueOf(photoObjKey)+".jpg").toString();
            // a File object to represent the filename
            File file = new File(fsPath);

            // prepare a response
            byte[] fileContent = Files.readAllBytes(file.toPath());
            ResponseBuilder builder = Response.ok((Object) fileContent);

            builder.header("Content-Disposition", "attachment; filename=" + p.getFileName());

            // Response with a file
            return builder.build();
        } catch(Exception e) {
            _cat.warn("Fail to get preview image on file system: " + e.toString());
            _cat.error("error:", e);
        }

        return Response.status(404).build();
    }

    /**
     * Any failure from the service, not only a missing photo, is reported as 404.
     */
    @Path("/v9/photo/{companyKey: [0-9]+}/{userKey: [0-9]+}")
    @Consumes("application/json")
    @DELETE
    public Response deletePhoto(@PathParam("companyKey") int companyKey,
                                    @PathParam("userKey") int userKey,
                                    @QueryParam("photoObjKey") int photoObjKey) {

        try {

            docIF.deletePhoto(companyKey, userKey, photoObjKey);
            ResponseBuilder builder = Response.ok();
            return builder.build();
        } catch(Exception e) {
            _cat.warn("Fail to get preview image on file system: " + e.toString());
            _cat.error("error:", e);
        }

        return Response.status(404).build();
    }

    /**
     * Failures are logged with the photo key and replaced by an empty list.
     */
    @Path("/v9/photo/logs/{companyKey: [0-9]+}/{userKey: [0-9]+}")
    @Consumes("application/json")
    @GET
    public List<ModLog> getPhotoLogs(@PathParam("companyKey") int companyKey,
                                      @PathParam("userKey") int userKey,
                                      @QueryParam("photoObjKey") int photoObjKey){

        try {
            return docIF.loadPhotoModLog(companyKey, userKey, photoObjKey);
        } catch (Exception e) {
            _cat.error("Fail to get access list logs for " + photoObjKey, e);
        }
        return new ArrayList<>();
    }

    /**
     * Orders beans by the string value of the field named by order_by, read through
     * TMServerUtil.getValueByClassField; values compare as strings, so 10 sorts before 9.
     */
    private class DocComparator implements Comparator<DocBaseBean> {
        private String _orderBy = "";
        public DocComparator(String orderBy) {
            _orderBy = orderBy;
        }

        @Override
        public int compare(DocBaseBean d1, DocBaseBean d2) {
            // compare cannot throw checked exceptions, so a ServerException becomes a 500 that
            // escapes the sort and ends the request.
            try {
                return compareDocs(_orderBy, d1, d2);
            } catch (ServerException e) {
                _cat.warn("Comparator failed while server sorting !", e);
                throw new WebApplicationException(INTERNAL_SERVER_ERROR);
            }
        }

        private int compareDocs(String orderBy, DocBaseBean d1, DocBaseBean d2) throws ServerException{
            String d1Value = TMServerUtil.getValueByClassField(d1, orderBy);
            String d2Value = TMServerUtil.getValueByClassField(d2, orderBy);

            // Equal values keep their list order because List.sort is stable; after the reverse
            // for desc, ties come out in reversed order.
            return d1Value.compareTo(d2Value);
        }
    }
    
}
