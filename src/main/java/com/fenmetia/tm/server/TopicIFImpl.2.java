/*
 * A Spring service that applies a submitted topic form to a topic object and derives access-list
 * strings, ordering values, workflow state and change-log text from it. The two shorter
 * updateTopic overloads delegate to the nine-argument version, which does the work. That version
 * validates the form, sets the owner, descriptions and access lists, and updates UDA values. It
 * then branches on the form's relation_type, treating an empty value as a DocHolder and any other
 * value as an ordinary Topic. The compute* methods turn the comma-separated access_list form value
 * into user, user-group and subteam lists. computeSubteamAccessList prefers the
 * original_access_list key, which filterAccessList saves before it drops tokens that are neither
 * team users nor groups. The two tree-list methods filter root nodes and delegate to the injected
 * TaskIF.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TopicIFImpl implements TopicIF {

	/**
	 * Handles access-list writes, owner updates, child queries and topic counts; setOwnerByUDA
	 * uses the field directly, while the other methods go through getTopicDao().
	 */
	@Autowired private TopicDaoIF       TopicDao;
	/**
	 * Supplies getTargetListToMoveTo, which both tree-list builders call to append each accepted
	 * root topic and its subtree.
	 */
	@Autowired private TaskIF           taskIF;

	/**
	 * Builds old and new display strings by joining the user, user-group and subteam lists with ",
	 * " and skipping lists that are null, blank or "*". For example, accessList "u1,u2", group
	 * list "*" and subteam list "3" give "u1,u2, " followed by makeSubteamString(project, "3").
	 * The pair is then handed to LogUtil.makeChangeLog.
	 */
	@Override
	public void makeTopicAccessChangeLog(Project project, TopicBase oldTopic, CtuResourceBundle rb, StringBuilder log, String accessList, String userGroupAccessList, String subTeamAccessList) {
		String allAccessList              = "";
		String allOldAccessList           = "";
		
		// matches() must cover the whole trimmed string, so the pattern \*? treats both an empty
		// list and a lone "*" as absent.
		if (accessList!=null && !accessList.trim().matches("\\*?") ) allAccessList += accessList;
		if (oldTopic.getAccessList()!=null && !oldTopic.getAccessList().trim().matches("\\*?") ) allOldAccessList += oldTopic.getAccessList();
		
		if (userGroupAccessList!=null && !userGroupAccessList.trim().matches("\\*?") ) allAccessList += (allAccessList.equals("") ? "" : ", ") + userGroupAccessList;
		if (oldTopic.getUserGroupAccessList()!=null && !oldTopic.getUserGroupAccessList().trim().matches("\\*?") ) allOldAccessList += (allOldAccessList.equals("") ? "" : ", ") + oldTopic.getUserGroupAccessList();
		
		if (subTeamAccessList!=null && !subTeamAccessList.trim().matches("\\*?") ) allAccessList += (allAccessList.equals("") ? "" : ", ") + this.makeSubteamString(project, subTeamAccessList);
		if (oldTopic.getSubTeamAccessList()!=null && !oldTopic.getSubTeamAccessList().trim().matches("\\*?") ) allOldAccessList += (allOldAccessList.equals("") ? "" : ", ") + this.makeSubteamString(project, oldTopic.getSubTeamAccessList());
		
		
		// Only a "*" in the user list replaces the whole string with the localized "all" label; a
		// "*" in the group or subteam list alone is just skipped.
		if (accessList!=null && accessList.trim().matches("\\*") ) allAccessList = rb.getString("wm.label.access_list_all_yes");
		if (oldTopic.getAccessList()!=null && oldTopic.getAccessList().trim().matches("\\*") ) allOldAccessList = rb.getString("wm.label.access_list_all_yes");
		
		LogUtil.makeChangeLog(log, rb.getString("wm.label.topic_access_list"), allOldAccessList, allAccessList, rb, true);
	}

	/**
	 * Update topic information.
	 * @param user the user (for security check)
	 * @param company the company
	 * @param project the project in which the task is located
	 * @param oldTopic the topic to update
	 * @param doAggregate whether UDA will be aggregated or not
	 * @param fs the form setting
	 * @throws ValidationException
	 * @throws ServerException
	 */
	@Override
	@Transactional @TransRetry
	public void updateTopic(final User user, final Company company, final Project project, final TopicBase oldTopic, final boolean doAggregate, final FormSetting fs)
			throws ValidationException, ServerException {
		// Delegates with isDocHolder false.
		this.updateTopic(user, company, project, oldTopic, doAggregate, fs, false);
	}

	/**
	 * Update topic information.
	 * @param user the user (for security check)
	 * @param company the company
	 * @param project the project in which the task is located
	 * @param oldTopic the topic to update
	 * @param doAggregate whether UDA will be aggregated or not
	 * @param fs the form setting
	 * @param isDocHolder whether the topic is docHolder
	 * @throws ValidationException
	 * @throws ServerException
	 */
	@Override
	@Transactional @TransRetry
	public void updateTopic(final User user, final Company company, final Project project, final TopicBase oldTopic, final boolean doAggregate, final FormSetting fs, final boolean isDocHolder)
			throws ValidationException, ServerException {
		// Delegates with neither UDA-required nor state checks skipped.
		this.updateTopic(user, company, project, oldTopic, doAggregate, fs, isDocHolder, false, false);
	}
	
	/**
	 * Update topic information.
	 * @param user the user (for security check)
	 * @param company the company
	 * @param project the project in which the task is located
	 * @param oldTopic the topic to update
	 * @param doAggregate whether UDA will be aggregated or not
	 * @param fs the form setting
	 * @param isDocHolder whether the topic is docHolder
	 * @param ignoreUdaIsRequired ignore whether the udas are required or not
	 * @param ignoreStateCheck whether to ignore update state or not
	 * @throws ValidationException
	 * @throws ServerException
	 */
	@Override
	@Transactional @TransRetry
	public void updateTopic(final User user, final Company company, final Project project, final TopicBase oldTopic, final boolean doAggregate, final FormSetting fs, final boolean isDocHolder, final boolean ignoreUdaIsRequired, final boolean ignoreStateCheck)
			throws ValidationException, ServerException {


		// A single timestamp is used for the modified, updated, UDA and release-closed times, so
		// these fields all match.
		Date now = new Date();

		// The team is resolved by the user's language. projMember is the editing user: it becomes
		// the updator key and is compared by reference with the team's due-date and priority
		// updaters.
		ProjTeam projTeam    = project.getProjTeamByLangCode(user.getUserLangCode(), true);
		ProjMember projMember   = projTeam.getUserByUserID(user.getUserId());

		ProjBase projBase    = project.getProjBase();

		String devDesc         = fs.getValue("description_dev");
		String imgURL          = "";
		String dueDateStr    = fs.getValue("dueDateStr");
		String dueTimeStr    = fs.getValue("dueTimeStr");

		String ownerUserID   = fs.getValue("ownerUserID");
		String ownerSubTeamKey   = fs.getValue("subTeamKey");

		String topicFiles      = fs.getValue("topic_security_files");

		// Looked up with type "U" and may be null; when it is null, the project's default priority
		// is used further down.
		ProjMember ownerMember  = projTeam.getProjMemberById("U", ownerUserID);

		// Defaults to "Y", so a form without this field is treated as open to everyone.
		String accessListAll  = fs.getValue("access_list_all", "Y");

		String topicName       = fs.getValue("topic_name");
		int iPercentComplete =    oldTopic.getPercentComplete();

		int priority             = 5;
		int oldPriority          = oldTopic.getPriority();
		// Priority is taken from the old topic, so at the change check it equals oldPriority; the
		// only later change to it is the 0-to-5 default.
		priority              = oldTopic.getPriority();

		// The UDA slots current_uda1 to current_udaN are scanned (N comes from the property,
		// default 16). Only values containing "_" are kept and passed on to updateUda.
		int udaMaxNum    = CtuProperties.getProperty("TM5.max_topic_uda_num", 16);

		Integer archivedInt = fs.getInteger("current.archived");
		// True only when current.archived is exactly 1; archived topics later get 100 added to
		// both order values.
		boolean archived = archivedInt != null && archivedInt == 1;

		List currentSdaAndUdaNumberList = new ArrayList();
		for (int i = 1; i <= udaMaxNum; ++i) {
			String tmpUda = fs.getValue("current_uda" + i);
			if (tmpUda != null && tmpUda.indexOf("_") >= 0)
				currentSdaAndUdaNumberList.add(tmpUda);
		}

		CtuResourceBundle rb = user.getUserResourceBundle();

		// check summary
		if (topicName == null || StringUtils.isBlank(topicName))
			throw new ValidationException(rb.getString("jsp.common.error_blank_summary"));
		else if (topicName.length() > 255)
			throw new ValidationException(rb.getString("jsp.common.error_summary_too_long"));
		else if (StringUtils.isBlank(fs.getValue("update_type")))
				throw new ValidationException(rb.getString("jsp.topic_update.error_must_choose_update_type"));

		boolean tempIsDoc = false;
		Date dueDate = null;

		// A non-empty relation_type marks an ordinary topic. Its due date is parsed and must not
		// be earlier than the created date; a null due date is accepted. DocHolders keep dueDate
		// null.
		if (fs.getValue("relation_type").length() > 0) // not DocHolder
		{
			dueDate = DatePara.getDate(dueDateStr, dueTimeStr, "", "");
			if (dueDate != null)
				if (oldTopic.getCreatedDate().after(dueDate))
					throw new ValidationException(rb.getString("wm.topic.update.error_due_date_less_than_create_date"));

			String iconName = fs.getValue("iconName");
			if (iconName != null) oldTopic.setIconName(iconName); else oldTopic.setIconName("");
		}
		else // DocHolder
		{
			tempIsDoc = true;
		}

		// check owner
		if (!ownerUserID.equals(""))
		{
			if (ownerMember != null)
				oldTopic.setOwner(ownerMember.getUser());
		}
		// check subteam owner
		else if (!ownerSubTeamKey.equals("")) {
			// A non-empty temp_owner_sub_team replaces the submitted subteam key.
			String tmpOwnerSubTeamKey = fs.getValue("temp_owner_sub_team");
			if (tmpOwnerSubTeamKey != null && !"".equals(tmpOwnerSubTeamKey))
				ownerSubTeamKey = tmpOwnerSubTeamKey;

			// archive_flag defaults to 1, so unless the form sends 0, the key is stored negated.
			// For example, key "12" is stored as -12.
			if (fs.getInteger("archive_flag", 1) == 0)
				oldTopic.setTopicOwnerKey(Integer.parseInt(ownerSubTeamKey));
			else
				oldTopic.setTopicOwnerKey(Integer.parseInt("-" + ownerSubTeamKey));
		}
		else
		{
			oldTopic.setOwner(null);
			// With no owner, the update is rejected unless ignoreUdaIsRequired is set or
			// canUpdateDateList allows it.
			if (!ignoreUdaIsRequired && !TopicFactory.canUpdateDateList(oldTopic.canMyProjectUpdateDateList(user)))
			{
				throw new ValidationException(rb.getString("jsp.topic_detail_form.error_topic_owner_is_null"));
			}
		}


		// 1. set public description first
		oldTopic.copyPublicDescData(fs);

		// Only Topic instances get requirement and commercial data copied from the form.
		if (oldTopic instanceof Topic) // cannot set requirement edit for DocHolder
		{
			// 2. set requirement description
			Topic Topic = (Topic) oldTopic;
			Topic.copyRequireDescData(fs);

			// 2. set commercial description
			Topic.copyCommercialData(fs);

		}

		// set topic requirement changeable text
		String strRequireChangeableOld = oldTopic.getRequirementChangeable();
		// A level-0 topic that inherits a non-null requirement-changeable value is forced to "N".
		if(strRequireChangeableOld!=null && oldTopic.getRequirementChangeableInheri() && (oldTopic.getLevel()==0)){
			oldTopic.setRequirementChangeable("N");
		}


		// 3. set topic parameters
		oldTopic.setTopicName(topicName);
		// Percent complete is written back with its own earlier value; the form does not change it
		// here.
		oldTopic.setPercentComplete(iPercentComplete);
		// The previous due date is captured before it is overwritten, because the change check
		// compares it with the new one.
		Date oldDueDate = oldTopic.getDueDate();
		oldTopic.setDueDate(dueDate);
		oldTopic.setModifiedDate(now);

		// A picture id yields a path such as "/images/UserPic/7.gif" for id "7", but a non-empty
		// img_fileloc replaces it.
		String userPicId      = fs.getValue("img_picid_select");
		if (userPicId != null && !userPicId.equals(""))
			imgURL += "/images/UserPic/" + userPicId + ".gif";
		if (fs.getValue("img_fileloc") != null && fs.getValue("img_fileloc", "").length() > 0)
			imgURL = fs.getValue("img_fileloc", "");

		oldTopic.setImageUrl(imgURL);

		String myIndicator = fs.getValue("myIndicator");
		// Parsed with Integer.parseInt, so a non-numeric myIndicator throws NumberFormatException.
		if (myIndicator != null)
			oldTopic.setMyIndicator(Integer.parseInt(myIndicator));
		// When ACL control is required, only the user list is recomputed. Otherwise the lists are
		// rebuilt only when the topic has none yet or the form is not set to "all".
		if (ConfigSecurity.requireAclAccessControl ())
		{
			oldTopic.setAccessList(this.computeAccessList(project, fs));
		} else
		{
			if (oldTopic.getAccessList()==null || !accessListAll.equals("Y"))
			{
				String newAccessList = accessListAll.equals("Y") ? "*" :  this.computeAccessList(project, fs);
				boolean checkBySubteam = false;
				// Subteam checking applies when the org chart data contains <<< or >>>, or when
				// the stored subteam list has a <<<...>>> entry.
				if (ConfigSecurity.showOrgMemberWhenSelectSubteam) {
					if (fs.getValue("orgChartJsonData").matches(".*(<<<|>>>).*") )
						checkBySubteam = true;
					else if (oldTopic.getSubTeamAccessList()!=null && oldTopic.getSubTeamAccessList().matches(".*<<<.*>>>.*") )
					{
						checkBySubteam = true;
					}
				}
				String newUserGroupAccessList = accessListAll.equals("Y") ? "*" :  this.computeUserGroupAccessList(project, fs);
				// Captured before the subteam list is recomputed, so the test below can detect a
				// subteam change.
				String oldSubTeamAccessList = oldTopic.getSubTeamAccessList();
				if (checkBySubteam)
					oldTopic.setSubTeamAccessList(this.computeSubteamAccessList(project, fs));
				if (ConfigSecurity.fixCreaterMissingInAccessList) {
					// Prepends the owner when the owner is a team user and is absent from the
					// list. For example, owner "u9" and list "u1,u2" give "u9,u1,u2".
					if (projTeam.getUserByUserID(oldTopic.getOwnerID())!=null && fs.getValue("access_list_all", "N").equals("N") && !newAccessList.contains( oldTopic.getOwnerID()+"," ) && !newAccessList.contains(","+oldTopic.getOwnerID() ) && !newAccessList.equals(oldTopic.getOwnerID()))
					{   
						newAccessList = oldTopic.getOwnerID() + "," + newAccessList;
					}
				}
				// Computed the same way as newAccessList but before any owner prepend, so it lacks
				// the owner in exactly the case where one was added.
				String oldAccessList = accessListAll.equals("Y") ? "*" :  this.computeAccessList(project, fs);
				String keepDocHolderSub = "N";
				if (fs.getValue("keepDocHolderSub", "N").equals("Y") && oldTopic.isDocHolder() )
				{
					keepDocHolderSub = "Y";
				}

				// Full propagation runs when any list changed, when the owner is missing and group
				// ACLs are not required, when children should not keep their access, or when
				// DocHolder subtopics are kept.
				if (!newAccessList.equals(oldTopic.getAccessList()) 
						|| (oldTopic.getUserGroupAccessList()!=null && !oldTopic.getUserGroupAccessList().equals(newUserGroupAccessList)) 
						|| (oldSubTeamAccessList!=null && !oldSubTeamAccessList.equals( oldTopic.getSubTeamAccessList() )) 
						|| (!ConfigSecurity.requireAclAccessControlUserGroups && !fs.getValue("access_list_all", "N").equals("Y") && !oldAccessList.contains( oldTopic.getOwnerID()+"," ) && !oldAccessList.contains(","+oldTopic.getOwnerID() ) && !oldAccessList.equals(oldTopic.getOwnerID())) 
						|| !fs.getValue("keep_children_access", "Y").equals("Y") 
						|| keepDocHolderSub.equals("Y") 
						)
				{
					
					// Receives the topic's current lists, because the new values are assigned only
					// after this call and the DAO refresh.
					this.updateAccessList(projBase.getTimeZone(), oldTopic, fs.getValue("original_access_list") , oldTopic.getAccessList(), oldTopic.getUserGroupAccessList() , oldTopic.getSubTeamAccessList(), fs.getValue("keep_children_access", "Y").equals("Y"), keepDocHolderSub, oldTopic.getModifiedDate());
					this.getTopicDao().updateAccessList((TopicBase)projTeam.topicFactoryCall("getTopic", "" + oldTopic.getTopicObjKey()), false);
					oldTopic.setAccessList(newAccessList);
					oldTopic.setUserGroupAccessList(newUserGroupAccessList);
				}
				else if ((oldTopic.getSubTeamAccessList()!=null && oldTopic.getSubTeamAccessList().equals( oldTopic.getSubTeamAccessList() )))
				{   
					oldTopic.setAccessList(newAccessList);
					oldTopic.setUserGroupAccessList(newUserGroupAccessList);
				}
			}
		}
			
		oldTopic.setTopicFiles (topicFiles);
		oldTopic.setUpdatorObjKey (projMember.getUserKey());
		oldTopic.setUpdatedDate (now);

		// The anchored pattern accepts cut, move or copy, each optionally followed by "asChild"
		// (for example "moveasChild"); together with keep_children_access "N", these reset the
		// created date to the modified date.
		if (fs.getValue("keep_children_access", "Y").equals("N") || fs.getValue("update_type", "").matches("^(cut|move|copy)(asChild)?$") )
		{
			oldTopic.setCreatedDate(oldTopic.getModifiedDate());
		}
		
		// Updates UDAs through the factory using the topic key as a string, the form, the
		// collected slot list, the user key, the timestamp and the archived flag.
		projTeam.topicUdaFactoryMethodCall("updateUda", new Object[] { "" + oldTopic.getTopicObjKey(),
			fs,  currentSdaAndUdaNumberList,
			user.getUserKey(), now , oldTopic.isArchived()} );  


		Topic Topic = null;
		// Defaults to state 2 when topic_state is absent.
		int state = fs.getInteger("topic_state", 2);
		
		// The draft rule applies only to non-DocHolders; for DocHolders Topic stays null, so the
		// state is left as submitted.
		if (ConfigSecurity.compameDraftIssueToLowerRolePeopleByDefault) {
			boolean isForefront    = false;
			boolean hasOwner     = false;
			boolean hasTarget    = false;
			boolean hasChange     = false;
			boolean isForcedDraft = false;
			if (!tempIsDoc) // not DocHolder
			{
				Topic = (Topic)oldTopic;
				
				// 1. state is forefront ?
				String stateStarter = fs.getValue("state_starter", "forefront");
				// IF state_starter exist, check that state is among the list
				if (!"".equals(stateStarter) && !"forefront".equals(stateStarter))
					isForefront = stateStarter.contains(fs.getValue("topic_state", "2"));
				
				// 2. has owner ?
				if (ownerUserID != null && !"".equals(ownerUserID) && !"null".equals(ownerUserID))
					hasOwner = true;
				
				// 3. has target ? (NOT owner in access list)
				String access_list = fs.getValue("access_list");
				// hasTarget becomes true for the first access_list token that differs from the
				// owner ID.
				StringTokenizer t = new StringTokenizer(access_list, ",");
				while (t.hasMoreTokens() && !hasTarget) {
					if (!t.nextToken().equals(ownerUserID))
						hasTarget = true;
				}
				
				// 4. has change ?
				if (!ignoreStateCheck)
					hasChange = (!isForefront || hasOwner || hasTarget) &&
								((projTeam.getDueDateUpdater() == projMember && projTeam.canUpdateDueDate() && !(oldDueDate == null ? dueDate == null : dueDate != null && oldDueDate.compareTo(dueDate) == 0))
									|| (projTeam.getPriorityUpdater() == projMember && projTeam.canUpdatePriority() && oldPriority != priority));

				// 5. auto forced to draft ?
				if (fs.getValue("autoForcedDraft", "false").equals("true")) {
					Date iterationDueDate = Topic.getIterationDueDate();
					Date createdDate      = Topic.getCreatedDate();
					Date modifiedDate     = Topic.getModifiedDate();
					// One week is 604,800,000 ms. A draft is forced when the iteration due date
					// falls in the week ending at the modified time or at the created time; for
					// example, due three days before modification qualifies.
					long oneWeek          = 7 * 24 * 60 * 60 * 1000L;
					if (iterationDueDate != null) {
						long iterationDueDateTime = iterationDueDate.getTime();
						long createdTime          = createdDate.getTime();
						long modifiedTime         = modifiedDate.getTime();
						if (iterationDueDateTime <= modifiedTime && iterationDueDateTime >= modifiedTime - oneWeek)
							isForcedDraft = true;
						else if (iterationDueDateTime <= createdTime && iterationDueDateTime >= createdTime - oneWeek)
							isForcedDraft = true;
					}
				}
			}
			// States up to 2 are raised to 3 when there is an audience, the change test or the
			// issue_draft setting does not hold, and no draft is forced.
			if (Topic != null && (!isForefront || hasOwner || hasTarget) && state <= 2 &&
					(!hasChange || !rb.getBoolean("jsp.issue_setting.issue_draft")) && !isForcedDraft)
			{
				state = 3;
			}
		}
		
		
		
		if (fs.getValue("relation_type").length() > 0) // not DocHolder
		{
			Topic = (Topic)oldTopic;
			Topic.setAllPriorityOrders();

			int projBasePriority;


			if (ownerMember == null)
				projBasePriority = projBase.getDefaultPriority();
			else
				projBasePriority = ownerMember.getPriority();

			if (priority == 0) // 0 means default
				priority = 5;

			// With projBasePriority 7, 1792/7 = 256 and the indicator is about 100.39. State 1
			// with priority 5 then gives forefront 20/100.39 ≈ 0.199 and fuzzy-back 36/100.39 ≈
			// 0.359.
			float indicator = 100 / 255f * (256 * 7 / (float) projBasePriority);

			double forefrontDiff = 0;
			double fuzzybackDiff = 0;
			// States 5 and 7, and names starting with "forefront", get extreme values instead; any
			// other state not listed in the switch leaves both at 0.
			if (state != 5 && state != 7 && topicName.indexOf("forefront") != 0) // not topicName forefront
			{
				switch(state)
				{
					case 1:
						forefrontDiff = priority * 4 / indicator;
						fuzzybackDiff = (10 - priority + 4) * 4 / indicator;
						break;
					case 2:
						forefrontDiff = priority * 4 / indicator;
						fuzzybackDiff = (10 - priority + 4) * 4 / indicator;
						break;
					case 3:
						forefrontDiff = (priority + 4) * 4 / indicator;
						fuzzybackDiff = (10 - priority + 4) * 4 / indicator;
						break;
					case 4:
					case 6:
						forefrontDiff = (priority + 4) * 10 / 3d / indicator;
						fuzzybackDiff = (10 - priority + 4) * 10 / 3d / indicator;
						break;
					case 8:
						forefrontDiff = (priority + 4) * 5 / 2d / indicator;
						fuzzybackDiff = (10 - priority + 4) * 5 / 2d / indicator;
						break;
					default:
						break;
				}
			}
			else
			{
				forefrontDiff = 0.000001;
				fuzzybackDiff = 10000000.000000;
			}

			// An explicit offset replaces the computed one. For example, a stored order of 12.7
			// and form value "0.5" give 12.5.
			if (fs.getValue("forefrontOrder") != null && !fs.getValue("forefrontOrder").equals(""))
				forefrontDiff = (Math.floor(oldTopic.getForefrontOrder()) + Double.parseDouble(fs.getValue("forefrontOrder")));
			if (fs.getValue("fuzzyBackOrder") != null && !fs.getValue("fuzzyBackOrder").equals(""))
				fuzzybackDiff = (Math.floor(oldTopic.getFuzzyBackOrder()) + Double.parseDouble(fs.getValue("fuzzyBackOrder")));

			if (archived)
			{
				forefrontDiff += 100;
				fuzzybackDiff += 100;
			}
			Topic.updateTopicOrder (forefrontDiff, fuzzybackDiff);

			// Private descriptions and the issue-specific state change happen only for editors
			// when the project shows private descriptions.
			if (user.getIsEditMyProj() && projBase.displayPrivateTopicDesc())
			{
				Topic.setDescription(devDesc);
				Topic.setRequirementDescription(fs.getValue("requirement_desc"));

				if (fs.getValue("issue_setup_id").length() > 0)
				{
					Topic.changeState(state);
				}
				else
				{
					// With no issue_setup_id, the state may be adjusted through release_state. For
					// topic types 18 and 20, states 8, 4 and 6 stamp a closed date, and any state
					// other than 8 or 6 updates the time spent.
					state = Topic.changeState(state, fs.getValue("release_state"));
					if ((oldTopic.getTopicType() == 18 || oldTopic.getTopicType() == 20)) {
						if (state == 8 || state == 4 || state == 6) {
							Releases releases = Topic.getReleases();
							releases.setClosedDate(now);
						}
						if (state != 8 && state != 6) {
							Issues issues = Topic.getAppraisal();
							issues.updateTimeSpentAll(now);
						}
					}
				}
				// Requires the topic to be a Releases instance whenever this flag is sent.
				if ((fs.getValue("temp_release_auto_approve_flag") != null) && (!"".equals(fs.getValue("temp_release_auto_approve_flag")))) {
					((Releases)Topic).setAutoApproveFlag(fs.getInteger("temp_release_auto_approve_flag"));
				}
				if (Topic.hasUDA())
					new TopicService().aggregateUDADown(Topic, fs); // aggregate UDA Down
			}
			Topic.setModifiedDate( now );
			Topic.setUpdatedDate (now);
			// The final changeState result decides the calendar update, which runs for states 2,
			// 3, 4 and 8 unless the calendar is disabled.
			state = Topic.changeState(state);

			// Set the Calendar's plan endDate by state.
			if (!ConfigTM.disableCalendar)
				if (state == 2 || state == 3 || state == 4 || state == 8) updateTopicCalendarFields (Topic);
		}
		else // DocHolder
		{
			DocHolder docHolder = (DocHolder)oldTopic;
			StringBuffer require_tmp = new StringBuffer(fs.getValue("require_tmp"));
			// Requirement IDs are split on commas after trimming; an empty value yields a single
			// empty element.
			String[] requireID_Array = require_tmp.toString().trim().split(",");
			docHolder.saveRequirements(requireID_Array);
			docHolder.setDescription(fs.getValue("description"));
			docHolder.setRequirementDescription("");
			// This test reduces to "override is not N". In that case editors who see private
			// descriptions get devDesc, unless isDocHolder is set.
			if (fs.getValue("override").equals("") || ! fs.getValue("override").equals("N")) // except for override=N
			{
				if ((user.getIsEditMyProj()) && (projBase.displayPrivateTopicDesc()) && (!isDocHolder))
					docHolder.setDescription(devDesc);

			}

			docHolder.setState(state);
			docHolder.setModifiedDate( now );
			docHolder.setUpdatedDate (now);
			docHolder.setDueDate(null);
		}
	}

	/**
	 * Saves the raw list as original_access_list, then keeps each distinct token that is a team
	 * user or "G" group. The result comes from a HashSet, so its order is not preserved. When the
	 * list is empty or "*", or access_list_all is not "N", no token is kept and the join is of an
	 * empty set.
	 */
	@Override
	public void filterAccessList(FormSetting fs, Project project) {
		String accessListAll  = fs.getValue("access_list_all", "N");
		String accessList     = fs.getValue("access_list");
		fs.put("original_access_list", accessList);
		Set okAccessListAll   = Sets.newHashSet();

		// keep only the users and user groups that belong to the project team
		if (!accessList.equals("") && !accessList.equals("*") && accessListAll.equals("N"))
		{
			ProjTeam projTeam = project.getProjTeam();
			for (String memberKeyOrID : CtuUtil.makeTokens(accessList, ",")) {
				memberKeyOrID = memberKeyOrID.trim();
				if (projTeam.getUserByUserID(memberKeyOrID) == null && projTeam.getProjMemberById("G", memberKeyOrID) == null)
					continue;
				okAccessListAll.add(memberKeyOrID);
			}
		}
		fs.put("access_list", CtuUtil.joinTokens(okAccessListAll, ","));
	}

	/**
	 * Returns true only when the archived flag differs from the topic's current state and some UDA
	 * in order list 0 is aggregated. A null flag or topic counts as a move into archived.
	 */
	private boolean canUpdateAggregated(ProjUda projUda, TopicBase oldTopic, String isArchivedFlag) {
		List udaDefList        = projUda.getTaskListUdaOrder(0);
		boolean nowIsArchived  = true;
		boolean oldIsArchived  = false;
		if (isArchivedFlag != null && oldTopic != null)
		{
			nowIsArchived = isArchivedFlag.equals("Y");
			oldIsArchived = oldTopic.isArchived();
		}

		// only when the archived state changes
		if ((nowIsArchived && !oldIsArchived) || (!nowIsArchived && oldIsArchived))
		{
			boolean isAggregated = false;
			for (UdaDef udaDef : (List<UdaDef>) udaDefList) {
				if (udaDef.isAggregated())
				{
					isAggregated = true;
					break;
				}
			}
			return isAggregated;
		}
		return false;
	}

	/**
	 * Returns "*" for "Y" or "*". Otherwise it keeps the first occurrence of each team user in
	 * form order. For example, "u1, g2,u1\nu3", where u1 and u3 are users, gives "u1,u3".
	 */
	@Override
	public String computeAccessList(Project project, FormSetting fs) throws ServerException {
		String accessListAll = fs.getValue("access_list_all").trim();
		if (!accessListAll.equals("Y") && !accessListAll.equals("*"))
		{
			String accessListValue         = fs.getValue("access_list").trim();
			ProjTeam team                  = project.getProjTeam();
			StringTokenizer tokens         = new StringTokenizer(accessListValue, ",\n\r");
			StringBuilder accessListString = new StringBuilder();
			HashSet addedId                = new HashSet();
			while (tokens.hasMoreTokens()) {
				String id = tokens.nextToken().trim();
				// skip duplicates and users that are not in the team
				if (addedId.contains(id) || team.getUserByUserID(id) == null)
					continue;
				accessListString.append(",").append(id);
				addedId.add(id);
			}
			// Removes the leading comma added before the first id; with no ids the result is "".
			return accessListString.toString().replaceFirst(",", "");
		}
		return "*";
	}

	/**
	 * Uses the same tokenizing as the user list but keeps only active "G" members. It defaults to
	 * "*" when the field is absent and also writes the result to user_group_access_list.
	 */
	@Override
	public String computeUserGroupAccessList(Project project, FormSetting fs) throws ServerException {
		StringBuilder buf    = new StringBuilder();
		String accessListAll = fs.getValue("access_list_all", "Y").trim();
		if (accessListAll.equals("Y"))
			return "*";

		String accessListValue = fs.getValue("access_list").trim();
		StringTokenizer tokens = new StringTokenizer(accessListValue, ",\n\r");
		ProjTeam team          = project.getProjTeam();
		Set set                = new HashSet();
		while (tokens.hasMoreTokens()) {
			String id = tokens.nextToken().trim();
			if (set.contains(id))
				continue;
			ProjMember member = team.getProjMemberById("G", id);
			if (member != null && member.isActive())
			{
				if (buf.length() > 0)
					buf.append(",");
				buf.append(id);
				set.add(id);
			}
		}
		fs.put("user_group_access_list", buf.toString());
		return buf.toString();
	}

	/**
	 * Requires access_list_all to be exactly "N" for any subteam to be collected; any value other
	 * than "Y" or "N" leaves the list empty.
	 */
	@Override
	public String computeSubteamAccessList(Project project, FormSetting fs) throws ServerException {
		StringBuilder buf    = new StringBuilder();
		String accessListAll = fs.getValue("access_list_all", "Y").trim();
		if (accessListAll.equals("Y"))
			return "*";

		String accessList = "";
		if (fs.getValue("original_access_list").trim().length() > 0)
			accessList = fs.getValue("original_access_list").trim();
		else
			accessList = fs.getValue("access_list").trim();

		// collect the subteam keys written as <<<key>>>
		String subteamAccessList = "";
		// Tokens must be exactly <<<digits>>>. Each is stripped and prepended, which reverses the
		// order: "<<<3>>>,<<<5>>>" becomes "5,3,".
		if (!accessList.trim().equals("") && !accessList.trim().equals("*") && accessListAll.trim().equals("N"))
		{
			List userIdList = CtuUtil.makeTokens(accessList, ",");
			for (String s : (List<String>) userIdList) {
				String userId = s.trim();
				if (userId.matches("<<<[0-9]*>>>"))
				{
					userId = userId.replaceAll("<<<", "");
					userId = userId.replaceAll(">>>", "");
					subteamAccessList = userId + "," + subteamAccessList;
				}
			}
		}
		fs.put("subteam_access_list", subteamAccessList);

		// The value is reread from the form and split on commas, spaces and line breaks, so the
		// trailing comma produces no empty token. Only existing subteam keys are kept, each once.
		String accessListValue = fs.getValue("subteam_access_list").trim();
		StringTokenizer tokens = new StringTokenizer(accessListValue, ", \n\r");
		List listSubteams      = project.getProjSubTeams();
		List listSubteamsKeys  = new ArrayList();
		for (ProjSubTeamBase subteamBase : (List<ProjSubTeamBase>) listSubteams) {
			listSubteamsKeys.add(Integer.toString(subteamBase.getProjSubTeamKey()));
		}
		Set set = new HashSet();
		while (tokens.hasMoreTokens()) {
			String id = tokens.nextToken();
			if (set.contains(id) || !listSubteamsKeys.contains(id))
				continue;
			if (buf.length() > 0)
				buf.append(",");
			buf.append(id);
			set.add(id);
		}
		return buf.toString();
	}

	/**
	 * Uses the project's stored topic key or, if there is none, finds it in the users tree by the
	 * name resolved from the UDA's JSP label. Only a positive key leads to an owner update.
	 */
	@Transactional @TransRetry
	void setOwnerByUDA (final Company company, final Project project, final int udaRefNO) throws ServerException
	{
		CtuResourceBundle rb = ResourceBundleUtil.getResourceBundle();
		Integer ownerByUDA_TopicObjKey = project.getProjBase().getOwnerByUdaTopicObjKey();
		if (ownerByUDA_TopicObjKey == null) {
			ProjUda projUda = project.getProjUda (rb.getLocale().toString());
			ownerByUDA_TopicObjKey = Topic.getTopicObjKey (getTopicTree (rb.getLocale().toString(), company, project, 0, DocHolder.TOPICTYPE_USERS, null), rb.getString(projUda.getTopicListUdaOrder(0).topicUdaFactoryMethodCall ("getTopicListUdaJspName", udaRefNO)));
		}
		if (ownerByUDA_TopicObjKey > 0)
		{
			setOwnerByUDA (ownerByUDA_TopicObjKey, Topic.getTopicOwnerKey (getTopicTree (rb.getLocale().toString(), company, project, ownerByUDA_TopicObjKey, DocHolder.TOPICTYPE_USERS, null)));
		}
	}

	private void setOwnerByUDA (int topic_obj_key, int topicOwnerKey)
	{
		TopicDao.updateTopicOwner (topic_obj_key, topicOwnerKey);
	}


	/**
	 * resequence the order of all the child of the given task
	 * @param parentObjKey the parent key
	 */
	@Override
	@Transactional @TransRetry
	public void resequenceTopics(int parentObjKey, boolean isAcrossProjDoc) {
		// query the child order
		List dbResult = this.getTopicDao().queryChildren(parentObjKey);
		// Children are numbered 10, 20, 30 and so on. Renumbering stops at the first child that
		// already has its expected order and is not a DocHolder. For example, orders 5, 10, 30
		// become 10, 20, and then the loop stops at 30.
		int order = 10;
		for (int i = 0; i < dbResult.size(); ++i) {
			TopicRowModifiedDateI Topic = (TopicRowModifiedDateI)dbResult.get(i);
			// isAcrossProjDoc is a parameter copy, so these assignments never reach the caller.
			if (Topic.getDataDomainObjKey() != parentObjKey)
				isAcrossProjDoc = true;
			if (Topic.getOrder() != order || Topic.isDocHolder()) // only update
			{
				Topic.setOrder(order);
				Topic.setDataDomainObjKey(parentObjKey);
				isAcrossProjDoc = false;
			}
			else
				break;
			order += 10;
		}
	}

	/**
	 * Update the topic count of the project.
	 * @param companyKey the company key
	 * @param projObjKey the project object key
	 */
	@Transactional @TransRetry
	private void updateTopicCount(int companyKey, int projObjKey, boolean setArch, boolean isArch, boolean isNewTopic) {
		// Returns without any count update when immediate updates are disabled.
		if(ConfigTM.disableImmediateTopicCountUpdate) return;
		this.getTopicDao().updateTopicCount(companyKey, projObjKey);
	}


	@Override
	public List showTreeListAvoidUnavailableTopics(Company company, ProjectPath pp, String selfTopicKey, User user, LicenseKey licenseKey)
			throws ServerException {
		// Delegates without the org-supervisor fallback.
		return showTreeListAvoidUnavailableTopics(company, pp, selfTopicKey, user, false, licenseKey);
	}
	@Override
	public List showTreeListAvoidUnavailableTopics(Company company, ProjectPath pp, String selfTopicKey, User user, boolean canShowOrgSupervisor, LicenseKey licenseKey)
			throws ServerException {

		Project proj = pp.getProject();

		TreeRoot treeRoot = proj.getTreeRoot();

		List baseTopics = treeRoot.getList(0);

		List treeList = new ArrayList();
		List projList = new ArrayList();

		// project name, object key and level
		projList.add(proj.getProjBase().getProjName());
		projList.add(String.valueOf(proj.getProjObjKey()));
		// The first entry is the project itself at level "0": its name, its key and the level.
		projList.add("0");
		treeList.add(projList);
		TopicBase tmpTopic;
		TopicBase parentTopic = null;
		TreeNode tmpNode;
		boolean multiTopic = false;
		List selfTopicKeyList;

		// check if there are more than one topics (comma delimiter)
		if (selfTopicKey.indexOf(',') != -1)
		{
			selfTopicKeyList = CtuUtil.makeTokens(selfTopicKey, ",");
			multiTopic = true;
		}
		else
		{
			selfTopicKeyList = new ArrayList();
		}

		for (Object baseTopic : baseTopics) {

			tmpNode = (TreeNode) baseTopic;
			tmpTopic = (TopicBase) tmpNode.getValue();
			if (tmpTopic.isArchived()) continue;

			// check if have access for security
			if(   !(
					( ! proj.getProjBase().checkTopicAccess()  ) || ( pp.canManage() ) ||  (tmpTopic.inAccessList(user) ) ) ) {
				boolean canShowTopic = false;
				if (canShowOrgSupervisor)
					canShowTopic = this.canShowTopicByLoginUserIsOrgSupervisor(proj.getProjTeam(), company.getCompanyKey(), tmpTopic , user);
				if (!canShowTopic) continue;
			}

			if (multiTopic)
			{
				// Several selected keys are compared as strings. A single key is parsed as an int,
				// so a non-numeric key throws NumberFormatException.
				if (selfTopicKeyList.contains(tmpTopic.getTopicObjKey()+""))
					continue; // skip the selected topics
			}
			else
			{
				if (Integer.parseInt(selfTopicKey) == tmpTopic.getTopicObjKey())
					continue;
			}
			// Each accepted root is passed at level "1" and depth 1; its entries are appended to
			// treeList.
			taskIF.getTargetListToMoveTo(tmpTopic, "1", treeList, selfTopicKey, user, pp, licenseKey, parentTopic, 1);
		}

		return treeList;
	}

	@Override
	public List showTreeListAvoidUnavailableDirs(ProjectPath pp, String selfTopicKey, User user, LicenseKey licenseKey)
			throws ServerException {

		Project proj = pp.getProject();
		// Uses the DocHolding tree, adds no project header entry and has no org-supervisor
		// fallback.
		TreeRoot treeRoot = proj.getDocHoldingTreeRoot();

		List baseTopics = treeRoot.getList(0);

		List treeList = new ArrayList();
		TopicBase tmpTopic;
		TopicBase parentTopic = null;
		TreeNode tmpNode;

		boolean multiTopic = false;
		List selfTopicKeyList;

		// check if there are more than one topics (comma delimiter)
		if (selfTopicKey.indexOf(',') != -1)
		{
			selfTopicKeyList = CtuUtil.makeTokens(selfTopicKey, ",");
			multiTopic = true;
		}
		else
		{
			selfTopicKeyList = new ArrayList();
		}

		for (Object baseTopic : baseTopics) {
			tmpNode = (TreeNode) baseTopic;
			tmpTopic = (TopicBase) tmpNode.getValue();

			// check if have access to it
			if ((( ( proj.getProjBase().checkTopicAccess()  ) && ( !pp.canManage() )  ) &&  ( !tmpTopic.inAccessList(user) ) ) || tmpTopic.isArchived()) continue;

			if (multiTopic)
			{
				if(selfTopicKeyList.contains(tmpTopic.getTopicObjKey()+""))
					continue; // skip the selected topics
			}
			else
			{
				if (Integer.parseInt(selfTopicKey) == tmpTopic.getTopicObjKey())
					continue;
			}
			taskIF.getTargetListToMoveTo(tmpTopic, "1", treeList, selfTopicKey, user, pp, licenseKey, parentTopic, 1);
		}

		return treeList;

	}

	@Override
	public void processUrlUdaDataToFormSetting(List sdaAndUdaNumberList,
			ProjUda projUda, int udaSet, FormSetting fs, List taskUda, int udaI) {
		String udaStr = (String) sdaAndUdaNumberList.get(udaI);
		if (udaStr != null && udaStr.indexOf("_") != -1) 		// UDA1, UDA2 or ...
		{
			try {
				// The reference number is the part before "_"; for example, "3_x" gives 3. A
				// non-numeric prefix is silently ignored.
				int udaRefNo = Integer.parseInt( udaStr.substring(0, udaStr.indexOf("_")) ); // parseUdaKey
				
				if(projUda.getUdaDef(udaSet, udaRefNo).getUdaType() == 9) {
					
					// For type-9 UDAs, the value at the same index is stored under "uda" plus the
					// slot string; a null value becomes the text "null".
					fs.put("uda"+udaStr , ""+taskUda.get(udaI));
			        
				}
			} catch (NumberFormatException e) {}
		}
	}

}
