package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocConfidentiality;
import com.fenmetia.tm.data.DocVersionDef;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.ProjDocVersionMapping;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TaskflowBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.DocSecurityIF;
import com.fenmetia.tm.server.DocVersionIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.List;
import java.util.Map;

import net.fortuna.ical4j.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Spring controller for project document pages (code documents, hyperlink documents and folders).
 * Each handler fills the WebMacro context and picks the template, or a JSON response for two-tier
 * and popup views.
 */
@Controller
public class ProjectDocWIF
{

  private static final Logger _cat = LoggerFactory.getLogger( ProjectDocWIF.class );
  @Autowired
  private VirtualSession session;
  @Autowired
  @Qualifier("ASP")
  private RequestDispatchManager rm;

  @Autowired
  private DocIF docIF = null;
  @Autowired
  private DocSecurityIF docSecurityIF = null;
  @Autowired
  private NotifierIF _notifierIF = null;
  @Autowired
  private DocVersionIF _docVersionIF = null;
  @Autowired
  private TaskFlowIF _taskFlowIF = null;
  @Autowired
  private ProjectIF projectIF = null;
  @Autowired
  private KnowledgeIF knowledgeIF;
  @Autowired
  private UdaIF udaIF = null;

  ////////// Service Methods //////////
  private void viewCodoc( WebContext cont, Doc doc, boolean isTwoTier ) throws ServerException
  {
    Company company = TMWMUtil.getCompany( cont );
    DocConfidentiality docConf = docSecurityIF.getDocConfidentialityById( null, company.getCompanyKey(), doc.getConfidentialityKey() );
    cont.put( "DocConf", docConf );
    cont.put( "Doc", doc );
    cont.put( "LongData", doc.getAppLongData() );
    if ( isTwoTier )
    {
      putDIParameterForTwoTierDoc( cont, company, doc );
      displayTwoTierDoc( cont, "pd_management_k_detail" );
    }
    else
      displayDoc( cont, "pd_view_doc" );
  }

  /**
   * Same as the other overload, but also exposes the sub-documents as SubDocs.
   */
  private void viewCodoc( WebContext cont, Doc doc, List subDocs, boolean isTwoTier ) throws ServerException
  {
    Company company = TMWMUtil.getCompany( cont );
    DocConfidentiality docConf = docSecurityIF.getDocConfidentialityById( null, company.getCompanyKey(), doc.getConfidentialityKey() );
    cont.put( "DocConf", docConf );
    cont.put( "Doc", doc );
    cont.put( "SubDocs", subDocs );
    cont.put( "LongData", doc.getAppLongData() );
    if ( isTwoTier )
    {
      putDIParameterForTwoTierDoc( cont, company, doc );
      displayTwoTierDoc( cont, "pd_management_k_detail" );
    }
    else
      displayDoc( cont, "pd_view_doc" );
  }

  private void quickViewCodoc( WebContext cont ) throws ServerException
  {
    Company company = TMWMUtil.getCompany( cont );
    User user = TMWMUtil.getUser( cont );
    FormSetting fs = new FormSetting( cont.getRequest() );
    // This resolves the document from the form. Only the two arguments shown select the lookup.
    Doc doc = computeCodoc( company, fs, 5, 6 );

    // Short data that is blank or only whitespace counts as empty, so the document shows its
    // stored long data instead.
    String shortDate = doc.getAppShortData().trim();
    boolean isDocHolder = projectIF.isProjADocHolder( company.getCompanyKey(), doc.getProjObjKey() );
    // For document-holder projects, users whose class level lacks doc-center access get a warning
    // page. Nothing about the document is put in the context.
    if ( isDocHolder && !company.checkDocCenterAccessByUserClassLevel( user.getClassLevel() ) )
    {
      TMWMUtil.setWarning( cont, "msg.access_violation" );
      TMWMUtil.setDisplay( cont, null, null, "warning" );
      return;
    }
    _cat.debug( "AppConstants.DOC_TYPE_CODOC5" );
    // Only type 5 documents with non-blank short data are parsed from the form. All others display
    // their stored long data.
    if ( doc.getDocType() == 5 && !shortDate.equals( "" ) )
    {
      String docLongData = docIF.parserCodoc( company, fs, doc );
      cont.put( "Doc", doc );
      cont.put( "LongData", docLongData );
      _cat.debug( "LongData" + docLongData );
    }
    else
    {
      cont.put( "Doc", doc );
      cont.put( "LongData", doc.getAppLongData() );
    }
    TMWMUtil.setMainPage( cont, "main-simple" );
    TMWMUtil.setDisplay( cont, "main-simple", "pd_qv_codoc", "pd_qv_codoc" );
  }

  private void addHref( WebContext cont ) throws ServerException
  {
    User user = TMWMUtil.getUser( cont );
    FormSetting fs = new FormSetting( cont.getRequest() );
    boolean isDocBase = isDocBase( cont );
    ProjectPath pp = ProjectPath.getCachedProjectPath( cont, session, true, isDocBase );
    if ( !pp.canWork() )
      throw new AccessViolationServerException( "user " + user.getUserKey() + " cannot work on project " + pp.getProjObjKey() );
    addHref( cont, fs, pp );
  }

  private void addHref( WebContext cont, FormSetting<FormBean> fs, ProjectPath pp ) throws ServerException
  {
    Company company = TMWMUtil.getCompany( cont );
    List<Doc> l = getCurrentFolders( cont, pp );
    cont.put( "Folders", l );
    List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet( company, 0, 3 );
    cont.put( "sda_order", sdaDefs );
    String names = "";
    // The area access list is always empty on the add form.
    cont.put( "area_access_list", names );
    TMWMUtil.setFormSetting( cont, fs );
    // Non-SP two-tier projects and popups use the two-tier detail template. Others get the add
    // page under the document management menu.
    if ( pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool( "is_popup" ) )
      displayTwoTierDoc( cont, "pd_management_k_detail" );
    else
    {
      String menuTag = getDocManagementMenu( cont );
      TMWMUtil.setDisplay( cont, null, menuTag, "pd_add_href" );
    }
  }

  private void doAddHref( WebContext cont ) throws ServerException, SkipTemplateException
  {
    Company company = TMWMUtil.getCompany( cont );
    User user = TMWMUtil.getUser( cont );
    FormSetting<FormBean> fs = new FormSetting<>( cont.getRequest(), false );
    boolean isDocBase = isDocBase( cont );
    String redirCmd = getRedirectMenuTag( cont );
    ProjectPath pp;
    boolean isTwoTier = fs.getBool( "is_two_tier" );
    // Two-tier requests name the project by the objKey parameter rather than the session-cached
    // path. A missing objKey defaults to -1 and is rejected, as is any negative value.
    if ( isTwoTier )
    {
      int objKey = fs.getInt( "objKey", -1 );
      if ( objKey < 0 )
        throw new InvalidParameterServerException( "miss objKey." );
      pp = new ProjectPath( company, user, objKey, isDocBase );
    }
    else
    {
      pp = ProjectPath.getCachedProjectPath( cont, session, true, isDocBase );
    }
    Project project = pp.getProject();
    // The category is stored in the session under the project key followed by "doc_category". For
    // example, project 42 reads "42doc_category".
    cont.put( "DocCategory", session.getAttribute( cont, company.getDomainId(), pp.getProjObjKey() + "doc_category" ) );
    // Cancel is handled before the permission check. A cancelling user is forwarded to the
    // redirect menu whatever their rights.
    if ( isCancel( cont ) )
    {
      rm.forwardRequest( cont, redirCmd );
      return;
    }
    // Access is granted if the user can work on the project. It is also granted if the project is
    // a document holder and the user's class level has doc-center access.
    if ( !pp.canWork() && !(pp.getProject().getProjBase().isDocHolder() && company.checkDocCenterAccessByUserClassLevel( user.getClassLevel() )) )
      throw new AccessViolationServerException( "user " + user.getUserKey() + " cannot manage project " + pp.getProjObjKey() );

    int[] aryMultiUDAParameters = processMultiUDAParameters( cont, pp, company, fs );
    // Only the second element of the multi-UDA result is used. It becomes the key passed to
    // createProjHref.
    int nObjKey = aryMultiUDAParameters[1];

    try
    {
      int docObjKey = docIF.createProjHref( user, company, pp.getProjObjKey(), nObjKey, fs, pp );
      String notify = fs.getValue( "notification_flag", "N" );
      // Notification is sent only when the flag is exactly "Y". A missing flag defaults to "N".
      if ( notify.equals( "Y" ) )
      {
        // By this point the hyperlink already exists. Any mail failure is logged and swallowed so
        // the request still reports success.
        try
        {
          String emailTo = fs.getValue( "mail_to", "" );
          String extraEmailTo = fs.getValue( "extra_email_list", "" );
          String hiddenExtraEmailTo = fs.getValue( "hidden_extra_email_list", "" );
          String emailSubject = fs.getValue( "subject", "" );
          String emailContents = fs.getValue( "email_contents", "" );

          Doc doc = docIF.getDoc( company, docObjKey );
          _cat.info( "ProjectDocWIF: 3101" );
          _notifierIF.emailDocTwo( company, user, pp, doc, emailTo, emailSubject, emailContents, extraEmailTo, 3, hiddenExtraEmailTo, TMWMUtil.getLanguage( cont ), String.valueOf( 0 ) );
        }
        catch ( Exception e )
        {
          _cat.warn( "fail to send email notification for new url" );
        }
      }
      cont.put( "done_msg", "msg.done.add_doc_href" );
      // The done button carries doc_type "1" so the continue page reopens the same document type.
      fs.put( "doc_type", Integer.toString( 1 ) );
      TMWMUtil.setFormSetting( cont, fs );
      // Non-SP two-tier projects and popups get a JSON reply marked isNew instead of the done
      // page.
      if ( project.getProjBase().isNonSPTwoTier() || fs.getBool( "is_popup" ) )
      {
        cont.put( "isNew", "Y" );
        TMWMUtil.setResponseDataToJSONType( cont, null );
      }
      else
      {
        String menuTag = getDocManagementMenu( cont );
        TMWMUtil.setDoneButton( cont, 1, "button.continue", menuTag, "doc_type", Integer.toString( 1 ) );
        TMWMUtil.setDoneMessage( cont, "msg.done.add_doc_href" );
        TMWMUtil.setDisplay( cont, null, redirCmd, null );
      }
    }
    catch ( ValidationException e )
    {
      // Only non-SP two-tier projects get validation errors as JSON. Popups fall through to a full
      // redisplay of the add form, so every list that form needs is rebuilt below.
      if ( project.getProjBase().isNonSPTwoTier() )
      {
        TMWMUtil.setResponseDataToJSONType( cont, e );
      }
      else
      {
        TMWMUtil.setValidationMessages( cont, e.getMessages() );
        List l = getCurrentFolders( cont, pp );
        cont.put( "Folders", l );
        dealWithProcessStateFlowOfOneDoc( cont, fs.getValue( "process_url" ), null );
        docIF.putDocAuthenticationParameters( project, cont, fs, null, isDocBase( cont ) );
        KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot( company );
        cont.put( "treeRoot", kr );
        List knowledgeKeyList = getKnowledgeKeyList( cont, company, pp );
        cont.put( "knowledgeKeyList", knowledgeKeyList );
        // Version lists are loaded only when the project has document versioning enabled. The
        // template must cope with their absence.
        if ( pp.getProject().getProjBase().isDocVersionEnabled() )
        {
          List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs( company );
          List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping( company, pp.getProjObjKey(), allDocVersionDefs );
          Map<String, String> versionDefsKeyNameMap = _docVersionIF.getAllDocVersionDefKeyToNameMapping( allDocVersionDefs );
          cont.put( "allProjDocVersionMapping", allProjDocVersionMapping );
          cont.put( "versionDefsKeyNameMap", versionDefsKeyNameMap );
          cont.put( "defaultVersionDefs", allDocVersionDefs );
        }
        List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet( company, 0, 3 );
        cont.put( "sda_order", sdaDefs );
        TMWMUtil.setFormSetting( cont, fs );
        TMWMUtil.setDisplay( cont, null, redirCmd, "pd_add_href" );
      }
    }
  }

  private void updateHref( WebContext cont ) throws ServerException, SkipTemplateException
  {
    boolean isDocBase = isDocBase( cont );
    String redirCmd = getRedirectMenuTag( cont );
    // Cancel is checked before the document is loaded or any permission is tested.
    if ( isCancel( cont ) )
    {
      rm.forwardRequest( cont, redirCmd );
      return;
    }

    Company company = TMWMUtil.getCompany( cont );
    User user = TMWMUtil.getUser( cont );
    FormSetting fs = new FormSetting( cont.getRequest() );
    Doc doc = computeDoc( company, fs, 1 );

    ProjectPath pp = new ProjectPath( company, user, doc );
    Project project = pp.getProject();
    ValidationException ve = new ValidationException();

    // The edit check combines manage and work rights, doc-center access by class level, and
    // cross-project doc-holder status.
    if ( !doc.canBeEditedBy( user, pp.canManage(), pp.canWork(), company.checkDocCenterAccessByUserClassLevel( user.getClassLevel() ), pp.isCrossProjDocHolder() ) )
    {
      String msg = String.format( "User %d cannot manage project %d", user.getUserKey(), pp.getProjObjKey() );
      throw new AccessViolationServerException( msg );
    }

    // The path is cached only after the permission check. A refused request leaves the previously
    // cached path untouched.
    ProjectPath.cacheProjectPath( cont, session, pp, isDocBase );

    List folders = docIF.getDocFoldersWithAuthentication( pp, company, user, doc.getParentObjKey(), 0 );
    cont.put( "Folders", folders );
    multiUDAProcess( cont, doc );
    String processUrl = "pd_upd_href";
    dealWithProcessStateFlowOfOneDoc( cont, processUrl, doc );
    doc.toFormSetting( fs );
    cont.put( "Doc", doc );
    List<DocConfidentiality> docConfidentialityList = docSecurityIF.loadDocConfidentialities( null, company );
    cont.put( "docConfidentialityList", docConfidentialityList );
    cont.put( "uda_set", fs.getValue( "uda_set" ) );
    cont.put( "objKey", fs.getValue( "objKey" ) );
    docIF.putDocAuthenticationParameters( project, cont, fs, doc, isDocBase( cont ) );
    KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot( company );
    cont.put( "treeRoot", kr );
    List knowledgeKeyList = getKnowledgeKeyList( cont, company, pp );
    cont.put( "knowledgeKeyList", knowledgeKeyList );

    // if doc versioning is enabled, put additional information to context
    if ( pp.getProject().getProjBase().isDocVersionEnabled() )
    {
      docIF.putDocVersionOptions( cont, project, doc.getKnowledgeTypes(), doc.getCurrVersion(), doc.getPrevVersion() );

      List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs( company );
      List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping( company, pp.getProjObjKey(), allDocVersionDefs );
      Map<String, String> versionDefsKeyNameMap = _docVersionIF.getAllDocVersionDefKeyToNameMapping( allDocVersionDefs );

      cont.put( "allProjDocVersionMapping", allProjDocVersionMapping );
      cont.put( "versionDefsKeyNameMap", versionDefsKeyNameMap );
      cont.put( "defaultVersionDefs", allDocVersionDefs );
    }
    if ( !checkProcessAvailable( cont ) )
      return;

    TaskflowBase preVersionProcessState = _taskFlowIF.loadLatestExecutedProcessStateForDocFile( company, doc );
    cont.put( "preVersionProcessState", preVersionProcessState );
    if ( ve.hasMessage() )
      TMWMUtil.setValidationMessages( cont, ve.getMessages() );
    List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet( company, 0, 3 );
    cont.put( "sda_order", sdaDefs );

    // The presence of doc_is_update, not its value, decides whether the two-tier parameters are
    // added. Its boolean value is passed on as is_update.
    if ( fs.containsKey( "doc_is_update" ) )
    {
      cont.put( "pp", pp );
      cont.put( "is_update", fs.getBool( "doc_is_update" ) );
      cont.put( "doc_type", Strings.valueOf( Integer.valueOf( 1 ) ) );
      putDIParameterForTwoTierDoc( cont, company, doc );
    }
    prepareAccessListContext( cont, doc );
    TMWMUtil.setFormSetting( cont, fs );
    if ( pp.getProject().getProjBase().isNonSPTwoTier() || fs.getBool( "is_popup" ) )
      displayTwoTierDoc( cont, "pd_management_k_detail" );
    else
      displayDoc( cont, "pd_upd_href" );
  }

  private void doUpdateHref( WebContext cont ) throws ServerException, SkipTemplateException
  {
    boolean isDocBase = isDocBase( cont );
    String redirCmd = getRedirectMenuTag( cont );
    if ( isCancel( cont ) )
    {
      rm.forwardRequest( cont, redirCmd );
      return;
    }

    Company company = TMWMUtil.getCompany( cont );
    User user = TMWMUtil.getUser( cont );
    FormSetting fs = new FormSetting( cont.getRequest(), false );
    Doc doc = computeDoc( company, fs, 1 );

    ProjectPath pp = new ProjectPath( company, user, doc );
    Project project = pp.getProject();

    // A process-only update checks canBeEditedBy and returns after updateProcessOfDoc. It never
    // reaches the creator-name rule below.
    if ( fs.getValue( "updateContent" ).equals( "process" ) )
    {
      if ( !doc.canBeEditedBy( user, pp.canManage(), pp.canWork(), company.checkDocCenterAccessByUserClassLevel( user.getClassLevel() ), pp.isCrossProjDocHolder() ) )
      {
        String msg = String.format( "User %d cannot manage project %d", user.getUserKey(), pp.getProjObjKey() );
        throw new AccessViolationServerException( msg );
      }
      updateProcessOfDoc( cont, company, pp, fs, user, doc, 1 );
      return;
    }


    // Content updates use a looser rule than the process branch. They are allowed in the document
    // base, for project managers, or when the user's name equals the document's creator name. The
    // name is compared, not the user key. Everyone else gets an access violation.
    if ( isDocBase || pp.canManage() || (user.getUserName().equals( doc.getCreatedByName() )) )
    {
      // The path is cached before the update so a validation redisplay and later requests use this
      // document's project.
      ProjectPath.cacheProjectPath( cont, session, pp, isDocBase );
      try
      {
        docIF.updateProjHref( pp, user, company, doc, fs );
        String notify = fs.getValue( "notification_flag", "N" );
        // The document is reloaded after the update so the email and the JSON reply carry the
        // stored values.
        Doc newDoc = docIF.getDoc( company, doc.getDocObjKey() );

        if ( notify.equals( "Y" ) )
        {
          try
          {
            String emailTo = fs.getValue( "mail_to", "" );
            String extraEmailTo = fs.getValue( "extra_email_list", "" );
            String hiddenExtraEmailTo = fs.getValue( "hidden_extra_email_list", "" );
            String emailSubject = fs.getValue( "subject", "" );
            String emailContents = fs.getValue( "email_contents", "" );
            _cat.info( "ProjectDocWIF: 3350" );
            _notifierIF.emailDocTwo( company, user, pp, newDoc, emailTo, emailSubject, emailContents, extraEmailTo, 3, hiddenExtraEmailTo, TMWMUtil.getLanguage( cont ), String.valueOf( 0 ) );
          }
          catch ( Exception e )
          {
            _cat.warn( "fail to send email notification for url update" );
          }
        }

        String menuTag = getDocManagementMenu( cont );
        String forwardPage = makeForwardPageForMultiUDA( cont, pp, doc );
        // A blank or whitespace-only multi-UDA forward page falls back to the document management
        // menu.
        if ( forwardPage.trim().length() == 0 )
          forwardPage = menuTag;
        // The isUpdate flag marks two-tier and popup replies. The JSON step, done message and
        // button run on every success.
        if ( project.getProjBase().isNonSPTwoTier() || fs.getBool( "is_popup" ) )
        {
          cont.put( "isUpdate", "Y" );
        }

        doReturnJsonResponseDataForTwoTier( cont, pp, fs, null, newDoc, false );
        TMWMUtil.setDoneMessage( cont, "msg.done.update_doc_href" );
        TMWMUtil.setDoneButton( cont, 1, "button.continue", forwardPage, null, null );
        TMWMUtil.setDisplay( cont, null, redirCmd, null );
      }
      catch ( ValidationException ve )
      {
        // The error goes into both the JSON reply and the validation messages. The form context is
        // then rebuilt so either view can redisplay the input.
        doReturnJsonResponseDataForTwoTier( cont, pp, fs, ve, null, false );
        TMWMUtil.setValidationMessages( cont, ve.getMessages() );
        List folders = docIF.getDocFoldersWithAuthentication( pp, company, user, doc.getParentObjKey(), 0 );
        cont.put( "Folders", folders );
        dealWithProcessStateFlowOfOneDoc( cont, fs.getValue( "process_url" ), doc );

        docIF.putDocAuthenticationParameters( project, cont, fs, null, isDocBase( cont ) );
        cont.put( "Doc", doc );

        KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot( company );
        cont.put( "treeRoot", kr );
        List knowledgeKeyList = getKnowledgeKeyList( cont, company, pp );
        cont.put( "knowledgeKeyList", knowledgeKeyList );

        // put additional information when doc versioning is enabled
        if ( pp.getProject().getProjBase().isDocVersionEnabled() )
        {
          docIF.putDocVersionOptions( cont, project, doc.getKnowledgeTypes(), doc.getCurrVersion(), doc.getPrevVersion() );
          List<DocVersionDef> allDocVersionDefs = _docVersionIF.loadAllDocVersionDefs( company );
          List<ProjDocVersionMapping> allProjDocVersionMapping = _docVersionIF.getAllProjDocVersionMappingOrDefaultVersionMapping( company, pp.getProjObjKey(), allDocVersionDefs );
          Map<String, String> versionDefsKeyNameMap = _docVersionIF.getAllDocVersionDefKeyToNameMapping( allDocVersionDefs );

          cont.put( "allProjDocVersionMapping", allProjDocVersionMapping );
          cont.put( "versionDefsKeyNameMap", versionDefsKeyNameMap );
          cont.put( "defaultVersionDefs", allDocVersionDefs );
        }

        TMWMUtil.setFormSetting( cont, fs );
        TMWMUtil.setDisplay( cont, null, redirCmd, "pd_upd_href" );
      }
    }
    else
      throw new AccessViolationServerException( "user " + user.getUserKey() + " cannot manage project " + pp.getProjObjKey() );
  }

  private void viewHref( WebContext cont, Doc doc, boolean isTwoTier ) throws ServerException
  {
    Company company = TMWMUtil.getCompany( cont );
    DocConfidentiality docConf = docSecurityIF.getDocConfidentialityById( null, company.getCompanyKey(), doc.getConfidentialityKey() );
    cont.put( "DocConf", docConf );
    cont.put( "Doc", doc );
    if ( isTwoTier )
    {
      putDIParameterForTwoTierDoc( cont, company, doc );
      displayTwoTierDoc( cont, "pd_management_k_detail" );
    }
    else
      displayDoc( cont, "pd_view_doc" );
  }

  private void addFolder( WebContext cont ) throws ServerException
  {
    User user = TMWMUtil.getUser( cont );
    FormSetting fs = new FormSetting( cont.getRequest() );
    boolean isDocBase = isDocBase( cont );
    ProjectPath pp = ProjectPath.getCachedProjectPath( cont, session, true, isDocBase );
    if ( !pp.canWork() )
      throw new AccessViolationServerException( "user " + user.getUserKey() + " cannot work on project " + pp.getProjObjKey() );
    addFolder( cont, fs, pp );
  }

}
