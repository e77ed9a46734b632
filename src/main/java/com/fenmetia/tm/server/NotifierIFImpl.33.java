package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidLicenseServerException;
import com.fenmetia.framework.common.Mailer;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.CtuWMUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.mail.MailAttributes;
import com.fenmetia.tm.data.mail.MailRecipientInfo;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fenmetia.tm.util.WebMacroHelper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.webmacro.Context;
import org.webmacro.WebMacro;

@Service
public class NotifierIFImpl implements NotifierIF {
	private static final Logger log = LoggerFactory.getLogger(NotifierIFImpl.class);

	private AppConstants _appConstants = AppConstants.getInstance();
	@Autowired
	private Application _app;
	@Autowired
	private DomainIF domainIF = null;
	@Autowired
	private LicenseIF licenseIF;
	private AppUtil _appUtil = AppUtil.getInstance();
	private final WebMacroHelper wmHelper = new WebMacroHelper();

	@Autowired
	private MarsIF marsIF;
	@Autowired
	private UserIF userIF;
	@Autowired
	private TaskFlowIF taskFlowIF;
	@Autowired
	private WorkSheetIF workSheetIF;
	@Autowired
	private WorkSheetIssueIF workSheetIssueIF;
	/**
	 * Each service instance builds its own WebMacro, which both mail builders use to get template
	 * contexts.
	 */
	private WebMacro _wm;
	{
		_wm = CtuWMUtil.createWm();
	}

	public void computeWorkSheetTaskFlowStateByOwner(
			Company company,
			WorkSheet workSheet,
			int objKey,
			int udaSet,
			boolean toNotifyProjOwner,
			boolean toNotifyOwner,
			Set<String> emails,
			Set<Integer> userKeys ) throws ServerException{
		int objType = AppUtil.convertUdaSetToObjType( udaSet );
		String email = "";
		
		// The project owner is reached only through this block, so it needs both toNotifyOwner and
		// an object type of 10. toNotifyProjOwner alone adds nobody.
		if( toNotifyOwner && 
			objType == 10 )
		{
			Issue issue = marsIF.getIssue( objKey );
			User user;
			if( issue != null )
			{
				user = userIF.getUserByUserKey( company, issue.getOwnerKey() );
				// Archived users are skipped here. The address added is getEmail() rather than an
				// active email, and it goes in even if it is empty. userKeys has no null guard
				// like emails does, so callers must pass a set.
				if( user != null && 
					!user.isArchived() )
				{
					email = user.getEmail();
					
					if( emails != null )
					{
						emails.add( email );
					}
					
					userKeys.add( user.getUserKey() );
				}
				
				if( toNotifyProjOwner )
				{
					user = userIF.getUserByUserKey( 
							company, 
							workSheet.getWorkSheetBase().getWorkSheetOwnerKey() );
					if( user != null &&
						!user.isArchived() )
					{
						email = user.getEmail();
						
						if( emails != null )
						{
							emails.add( email );
						}
						
						userKeys.add( user.getUserKey() );
					}
				}
			}
		}
	}
	
	public void computeWorkSheetEmailToList(
			Company company, 
			WorkSheet workSheet, 
			User user, 
			String emailTo, 
			String extraEmailList,
			boolean workerToSelfOnly,
			List<String> ownerEmailsList,
			boolean isFlowEnable,
			Set<String> emails, 
			Set<Integer> userKeys ) throws ServerException{
		boolean toMgmtTeam = emailToContains( 
				emailTo, 
				String.valueOf( 0 ) );
		boolean toWorkTeam = emailToContains( 
				emailTo, 
				String.valueOf( 1 ) );
		boolean toOwner = emailToContains( 
				emailTo, 
				String.valueOf( 2 ) );
		boolean toObjOwner = emailToContains( 
				emailTo, 
				"i" );
		boolean toSelf = emailToContains( 
				emailTo, 
				String.valueOf( 4 ) );
		User owner = null;
		UserProjRole upr = null;

		if( workSheet != null ){
			if( user != null ){
				upr = workSheetIF.computeUserWorkSheetRole( workSheet, user );
				// The && binds tighter than ||. A null role always throws. A role that cannot
				// browse throws only when isFlowEnable is false. After this check, upr is never
				// null.
				if( upr == null ||
					!upr.canBrowse() &&
					!isFlowEnable ){
					throw new ServerException( String.format( "user %d no longer has permission in worksheet %d", user.getUserKey(), workSheet.getWorkSheetObjKey() ) );
				}
				// With workerToSelfOnly, a non-manager can reach only themself. Team, owner and
				// object-owner flags are cleared and the extra list is dropped. The self flag is
				// left as it is.
				if( !upr.canManage() &&
					workerToSelfOnly ){
					toMgmtTeam = false;
					toWorkTeam = false;
					toOwner = false;
					toObjOwner = false;
					extraEmailList = null;
				}
			}
			
			// Throughout this class, userKeys records every user selected, but emails gets only
			// active addresses. A user without one is still counted by key.
			if( toOwner ){
				owner = userIF.getUserByUserKey(  
						company, 
						workSheet.getWorkSheetBase().getWorkSheetOwnerKey() );
				
				if( owner.hasActiveEmail() ){
					emails.add( owner.getActiveEmail() );
				}
				
				userKeys.add( owner.getUserKey() );
			}
		
			if( toMgmtTeam ){
				List<User> users = workSheet.getProjTeam().getUsersByPRole( "m" );
				
				for( User u : users ){
					if( u.hasActiveEmail() ){
						emails.add( u.getActiveEmail() );
					}
					
					userKeys.add( u.getUserKey() );
				}
			}
		
			if( toWorkTeam ){
				List<User> users = workSheet.getProjTeam().getUsersByPRole( "w" );
				
				for( User u : users ){
					if( u.hasActiveEmail() ){
						emails.add( u.getActiveEmail() );
					}
					
					userKeys.add( u.getUserKey() );
				}
			}
			if( toObjOwner ){
				for( String ownerEmail : ownerEmailsList ){
					// Each owner address is trimmed in place inside the condition. Null or blank
					// entries are skipped.
					if( ownerEmail != null &&
						( ownerEmail = ownerEmail.trim() ).length() > 0 ){
						emails.add( ownerEmail );
					}
				}
			}
		}
		
		// The self flag is honoured even when workSheet is null. Every other flag in this method
		// needs a worksheet.
		if( toSelf &&
			user != null ){
			if( user.hasActiveEmail() ){
				emails.add( user.getActiveEmail() );
			}
			
			userKeys.add( user.getUserKey() );
		}
		
		// Entries are split on commas and only empty ones are dropped. Nothing is trimmed, so
		// "a@x,,b@y" gives two entries and "a@x, b@y" keeps the space before b@y.
		if( extraEmailList != null ){
			emails.addAll( Arrays.stream( extraEmailList.split( "," ) ).filter( e -> !e.isEmpty() ).collect( Collectors.toList() ) );
		}
	}
	
	public void computeWorkSheetTaskFlowEmailTo(
			Company company, 
			WorkSheet workSheet,
			String emailToOrgObjKeys,
			int processInstanceKey, 
			int objKey, 
			int udaSet, 
			String emailTo,
			Set<String> emails,
			Set<Integer> userKeys ) throws ServerException{
		User user;
		boolean toNotifyOwner = emailToContains( 
				emailTo, 
				"i" );
		boolean toNotifyProjOwner = emailToContains( 
				emailTo, 
				"e" );
		boolean toNotifyOrgSupervisor = emailToContains( 
				emailTo, 
				"o" );
		boolean toNotifyStateStarter = emailToContains( 
				emailTo, 
				"j" );
		boolean toNotifyAllExecutor = emailToContains( 
				emailTo, 
				"n" );
		boolean toNotifyOrgMember = emailToContains( 
				emailTo, 
				"q" );
		boolean toNotifyDocAdmin = emailToContains( 
				emailTo, 
				"z" );
		boolean toIssueManager = emailToContains( 
				emailTo, 
				"7" );
		boolean toIssueManagerDirector = emailToContains( 
				emailTo, 
				"8" );
		boolean toObjOwnerDirector = emailToContains( 
				emailTo, 
				"a" );
		boolean toRelatedProjectItemOwner = emailToContains( 
				emailTo, 
				"v" );
		
		if( toNotifyOwner || 
			toNotifyProjOwner ){
			computeWorkSheetTaskFlowStateByOwner( 
					company, 
					workSheet, 
					objKey, 
					udaSet, 
					toNotifyProjOwner, 
					toNotifyOwner, 
					emails, 
					userKeys );
		}
		
		if( toNotifyOrgSupervisor ){
			computeChangeTaskFlowStateDirectorAndExtDirectorOfOrg( 
					company, 
					emailToOrgObjKeys,
					emails, 
					userKeys );
		}
		
		if( toNotifyAllExecutor ||
			toNotifyStateStarter ){
			computeChangeTaskFlowStateExecutor( 
					company, 
					processInstanceKey, 
					toNotifyAllExecutor, 
					toNotifyStateStarter, 
					emails, 
					userKeys );
		}
		
		// Every issue-based flag below is evaluated only when udaSet is 103.
		if( udaSet == 103 ){
			Issue issue = marsIF.getIssue( objKey );
			
			if( toIssueManager ){
				user = userIF.getUserByUserKey( company, issue.getManagerKey() );
				
				if( user != null ){
					if( user.hasActiveEmail() ){
						emails.add( user.getActiveEmail() );
					}
					
					userKeys.add( user.getUserKey() );
				}
			}
			
			if( toIssueManagerDirector ){
				addUserSupervisorsMailToEmailList( 
						company, 
						issue.getManagerKey(),
						emails, 
						userKeys );
			}
			
			if( toObjOwnerDirector ){
				addUserSupervisorsMailToEmailList( 
						company, 
						issue.getOwnerKey(),
						emails, 
						userKeys );
			}
			
			if( toRelatedProjectItemOwner ){
				User owner = null;
				int ownerKey = 0;
				
				// A root object key of zero or less means the manager is used. Otherwise the
				// parent object's owner is used. A resulting key of zero or less adds nobody.
				if( issue.getRootObjKey() <= 0 ){
					ownerKey = issue.getManagerKey();
				}
				else{
					ownerKey = issue.getParentObjOwnerKey();
				}
				
				if( ownerKey > 0 ){
					owner = userIF.getUserByUserKey( company, ownerKey );
					
					if( owner != null ){
						if( owner.hasActiveEmail() ){
							emails.add( owner.getActiveEmail() );
						}
						
						userKeys.add( owner.getUserKey() );
					}
				}
			}
		}
		
		if( toNotifyOrgMember ){
			computeChangeTaskFlowStateByMemberOfOrg( 
					company, 
					emailToOrgObjKeys, 
					emails, 
					userKeys );
		}
		
		if( toNotifyDocAdmin ){
			computeChangeTaskFlowStateByDocAdmin( 
					company, 
					emails, 
					userKeys );
		}
	}
	
	public void computeWorkSheetTaskFlowChangeEmail(
			Company company, 
			WorkSheet workSheet,
			int objKey, 
			int udaSet, 
			StateInstance stateInstance,
			Set<String> emails,
			Set<Integer> userKeys ) throws ServerException{
		// A null state adds no recipients and leaves both sets unchanged.
		if( stateInstance == null ){
			return;
		}
		
		User user;
		Issue issue = null;
		
		if( udaSet == 103 ){
			issue = marsIF.getIssue( objKey );
		}
		
		if( stateInstance.toNotifyProjManagers() ||
			stateInstance.toNotifyProjWorkers() ||
			stateInstance.toNotifyProjBrowsers() ){
			computeChangeTaskFlowStateForProjectTeam( 
					company, 
					workSheet.getWorkSheetObjKey(), 
					stateInstance, 
					emails, 
					userKeys );
		}
		
		if( stateInstance.toNotifyOwner() ||
			stateInstance.toNotifyProjOwner() ){
			computeWorkSheetTaskFlowStateByOwner( 
					company, 
					workSheet, 
					objKey, 
					udaSet, 
					stateInstance.toNotifyProjOwner(), 
					stateInstance.toNotifyOwner(), 
					emails, 
					userKeys );
		}
		
		if( stateInstance.toNotifyOrgSupervisor() ){
			computeChangeTaskFlowStateDirectorAndExtDirectorOfOrg( 
					company, 
					stateInstance.getOrgObjKeysForOrgSupervisors(), 
					emails, 
					userKeys );
		}
		
		if( stateInstance.toNotifyStateStarter() ||
			stateInstance.toNotifyAllExecutor() ){
			computeChangeTaskFlowStateExecutor( 
					company, 
					stateInstance.getProcessInstanceKey(), 
					stateInstance.toNotifyAllExecutor(), 
					stateInstance.toNotifyStateStarter(), 
					emails, 
					userKeys );
		}
		
		if( stateInstance.toNotifyManager() &&
			issue != null ){
			user = userIF.getUserByUserKey( company, issue.getManagerKey() );
			
			if( user != null ){
				if( user.hasActiveEmail() ){
					emails.add( user.getActiveEmail() );
				}
				
				userKeys.add( user.getUserKey() );
			}
		}
		
		if( stateInstance.toNotifyManagerSupervisor() &&
			issue != null ){
			addUserSupervisorsMailToEmailList( 
					company, 
					issue.getManagerKey(),
					emails, 
					userKeys );
		}
		
		if( stateInstance.toNotifyOwnerSupervisor() &&
			issue != null ){
			addUserSupervisorsMailToEmailList( 
					company, 
					issue.getOwnerKey(),
					emails, 
					userKeys );
		}
		
		if( stateInstance.toNotifyRelatedProjectItemOwner() &&
			issue != null ){
			User owner = null;
			// This chooses the related owner with isProjIssue, not the root-key test used in
			// computeWorkSheetTaskFlowEmailTo.
			int ownerKey = issue.getManagerKey();
			
			if( issue.isProjIssue() ){
				ownerKey = issue.getParentObjOwnerKey();
			}
			
			if( ownerKey > 0 ){
				owner = userIF.getUserByUserKey( company, ownerKey );
				
				if( owner != null ){
					if( owner.hasActiveEmail() ){
						emails.add( owner.getActiveEmail() );
					}
					
					userKeys.add( owner.getUserKey() );
				}
			}
		}
		
		// The org member and doc admin choices are read from the state's emailTo string, not from
		// StateInstance flags like the checks above.
		boolean toNotifyOrgMember = emailToContains( 
				stateInstance.getEmailTo(), 
				"q" );
		boolean toNotifyDocAdmin = emailToContains( 
				stateInstance.getEmailTo(), 
				"z" );
		
		if( toNotifyOrgMember ){
			computeChangeTaskFlowStateByMemberOfOrg( 
					company, 
					stateInstance.getOrgObjKeysForOrgMembers(), 
					emails, 
					userKeys );
		}

		if( toNotifyDocAdmin ){
			computeChangeTaskFlowStateByDocAdmin( 
					company, 
					emails, 
					userKeys );
		}
	}
	
	public void computeWorkSheetTaskFlowStateForProjectTeam(
			WorkSheet workSheet,
			StateInstance stateInstance,
			Set<String> emails,
			Set<Integer> userKeys ) throws ServerException{
		ProjTeam projTeam = workSheet.getProjTeam();
		
		if( stateInstance.toNotifyProjManagers() ){
			// Only team members whose org key, as a string, appears in the comma-separated list
			// are kept. A member with the right role but an unlisted org is skipped.
			Set<String> orgObjKeysForProjMgrs = new HashSet<>( 
					CtuUtil.makeTokens( stateInstance.getOrgObjKeysForProjMgrs(), "," ) );
			
			projTeam.getUsersByPRole( "m" ).stream().filter( ( u )->{
				return orgObjKeysForProjMgrs.contains( String.valueOf( u.getOrgKey() ) );
			} ).forEach( ( u )->{
				if(  u.hasActiveEmail() ){
					emails.add( u.getActiveEmail() );
				}
				
				userKeys.add( u.getUserKey() );
			} );
		}
		
		if( stateInstance.toNotifyProjWorkers() ){
			Set<String> orgObjKeysForProjWorkers = new HashSet<>( 
					CtuUtil.makeTokens( stateInstance.getOrgObjKeysForProjWorkers(), "," ) );
			
			projTeam.getUsersByPRole( "w" ).stream().filter( ( u )->{
				return orgObjKeysForProjWorkers.contains( String.valueOf( u.getOrgKey() ) );
			} ).forEach( ( u )->{
				if(  u.hasActiveEmail() ){
					emails.add( u.getActiveEmail() );
				}
				
				userKeys.add( u.getUserKey() );
			} );
		}
		
		if( stateInstance.toNotifyProjBrowsers() ){
			Set<String> orgObjKeysForProjBrowsersList = new HashSet<>( 
					CtuUtil.makeTokens( stateInstance.getOrgObjKeysForProjBrowsers(), "," ) );
			
			projTeam.getUsersByPRole( "b" ).stream().filter( ( u )->{
				return orgObjKeysForProjBrowsersList.contains( String.valueOf( u.getOrgKey() ) );
			} ).forEach( ( u )->{
				if(  u.hasActiveEmail() ){
					emails.add( u.getActiveEmail() );
				}
				
				userKeys.add( u.getUserKey() );
			} );
		}
	}
	
	@Override
	public void computeWorkSheetEmailToLists(
			Company company, 
			WorkSheet workSheet, 
			User user, 
			String emailTo, 
			String extraEmailList,
			int objKey,
			int udaSet,
			int processInstanceKey,
			StateInstance stateInstance,
			boolean isFlowEnable,
			Set<String> emails, 
			Set<Integer> userKeys ) throws ServerException{
		List<String> ownerEmailsList = new ArrayList<>();
		
		if( workSheet != null &&
			workSheet.getWorkSheetBase().isTaskFlowEnabledFlag() &&
			udaSet == 103 ){
			HashSet<String> e = new HashSet<>();
			
			// Owner addresses go into a separate set and reach emails only through
			// ownerEmailsList, when emailTo carries "i". The owner's user key still goes straight
			// into userKeys, with or without that flag.
			computeWorkSheetTaskFlowStateByOwner( company, workSheet, objKey, udaSet, false, true, e, userKeys );
			ownerEmailsList = new ArrayList<>( e );
		}
		
		// The ",4" suffix always switches on the self flag, so the acting user is always a
		// recipient when one is given. For example, "0,1" becomes "0,1,4". The suffix goes only
		// into this call; the task flow pass below still reads the unchanged emailTo.
		computeWorkSheetEmailToList( 
				company, 
				workSheet, 
				user, 
				emailTo + ",4", 
				extraEmailList,
				false,
				ownerEmailsList,
				isFlowEnable,
				emails, 
				userKeys );
		// The same emailTo is parsed again with a different set of flags, so "i" is acted on both
		// here and above. Repeats collapse because both targets are sets. The org keys argument is
		// fixed at "0".
		computeWorkSheetTaskFlowEmailTo(
				company,
				workSheet,
				"0",
				processInstanceKey,
				objKey,
				udaSet,
				emailTo,
				emails,
				userKeys );
		
		if( stateInstance != null ){
			computeWorkSheetTaskFlowChangeEmail(
					company, 
					workSheet, 
					objKey, 
					udaSet, 
					stateInstance, 
					emails, 
					userKeys );
		}
	}
	
	public void emailToWorkSheetTaskflowChange(
			User user,
			Company company, 
			WorkSheet workSheet,
			int objKey, 
			int udaSet, 
			StateInstance stateInstance,
			String emailTo,
			String extraEmailList,
			String subject,
			String emailContents,
			boolean isFlowEnable, 
			ToDo todo,
			String processReply) throws ServerException{
		HashSet<String> emails = new HashSet<>();
		HashSet<Integer> userKeys = new HashSet<>();
		
		// stateInstance is dereferenced here and below, so this method needs a non-null state even
		// though the compute methods allow null.
		computeWorkSheetEmailToLists( 
				company, 
				workSheet, 
				user, 
				emailTo,
				extraEmailList,
				objKey,
				udaSet,
				stateInstance.getProcessInstanceKey(),
				stateInstance,
				isFlowEnable,
				emails, 
				userKeys );
		log.info("[stateInstance.getEmailTo()] : [{}]",stateInstance.getEmailTo());
		log.info("[emailToWorkSheetTaskflowChange-emailToList] : [{}]",emails);
		// Recipients are computed and logged for every udaSet, but mail goes out only for 103.
		if( udaSet == 103 ){
			// HashSet order is unspecified, so the order of addresses in the joined list can vary
			// between calls.
			String emailToList = String.join(",", emails);
			this.emailToWorkSheetIssueflowChange(
					user, company, objKey, stateInstance, emailToList, subject, emailContents);
		}
	}


	public void emailToWorkSheetIssueflowChange(
			User user,
			Company company,
			int issueObjKey,
			StateInstance stateInstance,
			String emailToList,
			String subject,
			String emailContents) throws ServerException{
		// An empty or blank list returns before any lookup, and no mail is sent.
		if( emailToList == null || emailToList.trim().length() == 0 ){
			log.warn("not send mail , emailToWorkSheetIssueflowChange emailToList == null");
			return;
		}
		Issue issue = workSheetIssueIF.getWorkSheetIssue( issueObjKey );
		Context cont = _wm.getContext();
		HttpLanguage language = company.getHttpLanguage();
		Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
		CtuResourceBundle rb = null;
		// The user's bundle takes priority, and the company bundle is used when there is no user.
		if( user != null ){
			rb = user.getResourceBundle();
		}else{
			rb = company.getResourceBundle();
		}
		// A blank subject is replaced with one built from the issue and the chosen resource
		// bundle.
		if(subject==null||subject.trim().isEmpty()){
			subject = new ToDoSubjectUtil().getIssueTaskFlowChangeSubject(issue,rb);
		}
		cont.put( "Application", _app );
		cont.put( "AppConstants", _appConstants );
		cont.put( "AppUtil", _appUtil );
		cont.put("WMHelper", wmHelper);
		// HTTP host name.
		String http = computeHttpUrl(domain);
		cont.put("HTTP", http);
		// HTTPS host name.
		String https = computeHttpsUrl(domain);
		cont.put("HTTPS", https);		
		
		TMWMUtil.setUser( cont, user );
		TMWMUtil.setResourceBundle( cont, rb );
		TMWMUtil.setCompany( cont, company );
		TMWMUtil.setLanguage( cont, language );
		FormSetting fs = new FormSetting();
		TMWMUtil.setFormSetting( cont, fs );
		cont.put("emailContents",  emailContents);
		cont.put("issue", issue);
		JSONArray signatureRecords = this.taskFlowIF.getSignatureRecordByIssueObjKey(issue.getIssueObjKey(),company);
		cont.put("SignatureRecords", signatureRecords);

		String noticTitle;
		subject=this.computeEmailSubject(subject,"Issue Notification");
		noticTitle = (String)subject;
		cont.put("issueAssignedNoticeTitle", noticTitle);
		putBiaTitle(cont, company, rb);
		String message = null;
		message = writeTemplateToString("mail/worksheet_issue_flow_change.wm", cont);
		String from = _app.getSystemEmailID();
		message = prepareHTMLMailMessage(message, rb, from);
		MailRecipientInfo receiverInfo = new MailRecipientInfo("",null,emailToList);
		log.info("email worksheet issue flow change notification, to => {} ; cc => {} ; bcc => {} ; from => {} with subject => {}", receiverInfo.getAppendedTo(), receiverInfo.getAppendedCc(), receiverInfo.getAppendedBcc(), from, subject);
		// Any send failure is logged with its cause and rethrown as a ServerException that carries
		// only a message.
		try {
			// The subject goes through toHTMLAscii before sending, while the log above shows it
			// unconverted.
			Mailer.sendHtmlMail(from,"",receiverInfo,StringUtil.toHTMLAscii(subject), message);
		}catch (Exception e){
			log.warn("[emailToList] : "+ emailToList);
			log.warn("Notifier failed to email To worksheet Issue flow Change ", e);
			throw new ServerException( "Notifier failed to email To worksheet Issue flow Change ");
		}
	}
	

	private MailAttributes makeWorksheetIssueAssignMailContent( 
			Company company, 
			User user, 
			WorkSheet workSheet,
			Issue issue,
			CtuResourceBundle rb,
			String emailToMapKey) throws InvalidLicenseServerException, ServerException{
		String fromEmailAddress = _app.getSystemEmailID();
		
		// The sender is the system address unless the user has an active email.
		if( user.hasActiveEmail() ){
			fromEmailAddress = user.getActiveEmail();
		}
		
		MailAttributes mailAttributes = new MailAttributes( 
				user.getUserName(), 
				fromEmailAddress );
		LicenseIF _licenseIF = licenseIF;
		LicenseKey _licenseKey = _licenseIF.getLicenseKey(company);
		HttpLanguage language = company.getHttpLanguage();
		Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
		// HTTP host name.
		String http = computeHttpUrl(domain);
		
		// HTTPS host name.
		String https = computeHttpsUrl(domain);
		
		Context cont = _wm.getContext();
		cont.put("Application", _app);
		cont.put("AppConstants", _appConstants);
		cont.put("AppUtil", _appUtil);
		cont.put("WMHelper", wmHelper);
		
		cont.put("HTTP", http);
		cont.put("HTTPS", https);
		cont.put("LicenseKey", _licenseKey);
		
		cont.put("workSheet", workSheet);
		cont.put("issue", issue);
		cont.put("emailToMapKey", emailToMapKey);
		
		// emailToMapKey fills the format placeholder of both resource strings.
		String subject = String.format( rb.getString( "wm.label.mail_mars_issue_assigned_notice_title" ), emailToMapKey );
		cont.put("noticeTitle", subject);
		
		String desc = String.format( rb.getString( "wm.label.mail_mars_issue_assigned_notice_desc" ), emailToMapKey );
		cont.put("noticeDesc", desc);
		
		TMWMUtil.setUser(cont, user);
		TMWMUtil.setCompany(cont, company);
		TMWMUtil.setLanguage(cont, language);
		TMWMUtil.setResourceBundle( cont, rb );
		// An "FS" entry already in the context is kept, and a fresh FormSetting is added only when
		// none exists.
		if( !cont.containsKey("FS") ){
			TMWMUtil.setFormSetting(cont, new FormSetting());
		}
		// The mail subject is the notice title and the issue summary joined by a colon, as in
		// "title:summary".
		String mailSubject = String.format( "%s:%s", subject, issue.getSummary() );
		log.info("getParentObjType: "+issue.getParentObjType());
		
		putBiaTitle(cont, company, rb);
		
		mailAttributes.setHtmlContent( writeTemplateToString( "mail/worksheet_issue_assign_notice.wm", cont ) );
		mailAttributes.setSubject(mailSubject);
		
		return mailAttributes;
	}
	

}
