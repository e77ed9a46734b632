/*
 * Serves project-level lookups: it builds selectable option lists from project SDA, UDA and BIA
 * definitions, stores a user's personal project filter, and applies such a filter to projects,
 * topics, tasks and documents. Option lists carry a REFNO key, and the filter code uses the same
 * numbering: SDA references are offset by 10000 and decoded by subtracting 10000 for refs in
 * 10000–19999, while 21000 selects the department branch. Project searches turn a filter into an
 * extraWhere string through ProjFilter.genExtraWhere and hand it to ProjectDao. Topic, task and
 * document filtering work in memory on lists the caller already loaded. A filter ref of -1 always
 * means no filtering, and the caller's list is returned unchanged.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.ProjFilter;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ProjectBaseBrief;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.BiaDefDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.SdaDefDaoIF;
import com.fenmetia.tm.data.dao.UdaDefDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.server.filter.ProjFilterHelperForTask;
import com.fenmetia.tm.server.filter.ProjFilterHelperForTopic;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service bean. Its methods keep no per-call state in fields, so each call depends only on
 * its arguments, the injected DAOs and the other interfaces it calls.
 */
@Service
public class ProjectIFImpl extends TimestampedObjectCacheManager implements	UserIFListener, ProjectIF {

	private static final Logger logger = LoggerFactory.getLogger(ProjectIF.class);

	@Autowired
	private ProjectDaoIF ProjectDao;

	@Autowired
	private SdaDefDaoIF SdaDefDao;

	@Autowired
	private UdaDefDaoIF UdaDefDao;

	@Autowired
	private BiaDefDaoIF BiaDefDao;

	@Autowired
	private UserIF userIF;

	@Autowired
	private DBUtil dbUtil;

	@Autowired
	private ResourceIF resourceIF;

	@Autowired
	private UdaIF udaIF;

	@Autowired
	private TaskReportIF taskReportIF;

	/**
	 * Database kind read from the BackEndDB property; it is passed only to
	 * getTimeStampFormatString so that date conditions in generated extraWhere clauses match the
	 * backend.
	 */
	@Value("${BackEndDB}")
	private Integer dbType;
	
	/**
	 * implement method in ProjectIF
	 */
	@Override
	public HashMap<String,List<HashMap<String,String>>> getXDAOptionsGroupByRefNo(Company company, User user, int projObjKey, int udaSet, boolean includeBIA, boolean includeSDA, boolean includeUDA){
		// Buckets the flat option list by its REFNO entry, so each attribute's choices can be
		// looked up by reference number, for example "10003" for SDA ref 3.
		HashMap<String,List<HashMap<String,String>>> groupedOptionsResult = new HashMap<String,List<HashMap<String,String>>>();
		List<HashMap<String,String>> optionsResult = this.getXDAOptions(company, user, projObjKey, udaSet, includeBIA, includeSDA, includeUDA);
		// Options keep the order getXDAOptions produced them in, because each bucket is a
		// LinkedList that is only appended to.
		for(HashMap<String,String> optionMap: optionsResult){
			String refNo = optionMap.get("REFNO");
			// The first option seen for a ref number creates its bucket; later ones are appended
			// to that same list.
			if(groupedOptionsResult.containsKey(refNo)){
				List<HashMap<String,String>> options = groupedOptionsResult.get(refNo);
				options.add(optionMap);
				groupedOptionsResult.put(refNo, options);
			}
			else{
				List<HashMap<String,String>> options = new LinkedList<HashMap<String,String>>();
				options.add(optionMap);
				groupedOptionsResult.put(refNo, options);
			}
		}
		return groupedOptionsResult;
	}
	
	/**
	 * implement method in ProjectIF
	 */
	@Override
	public List<HashMap<String,String>> getXDAOptions(Company company, User user, int projObjKey, int udaSet, boolean includeBIA, boolean includeSDA, boolean includeUDA){
		// Collects options in a fixed order: SDA first, then UDA, then BIA. Each option is a map
		// with the keys DISPLAY, VALUE, BLANK and REFNO.
		List<HashMap<String,String>> result = new LinkedList<HashMap<String,String>>();
		
		CtuResourceBundle rb = user.getResourceBundle();
		int companyKey = company.getCompanyKey();
		
		// SDA definitions are loaded per company and project, but only those in the requested
		// udaSet and of type 5 or 10 contribute options.
		if(includeSDA){
			List<SdaDef> sdas = SdaDefDao.loadProjSdaDefs(companyKey,projObjKey);
			for(SdaDef sdaDef : sdas){
				// Definitions from other UDA sets are skipped so that one call yields options for
				// a single set.
				if(sdaDef.getUdaSet() != udaSet)
					continue;
				// A definition with no selections adds nothing, so it is skipped before any list
				// is built.
				if(sdaDef.getSdaType() != 5 && sdaDef.getSdaType() != 10)
					continue;
				List<String> sdaSelections = sdaDef.getSelectionArray();
				if (sdaSelections.isEmpty())
					continue;

				LinkedList<HashMap<String,String>> resultOptions = new LinkedList<HashMap<String,String>>();

				// to display selections of string type sda
				Iterator<String> _ite = sdaSelections.iterator();
				while (_ite.hasNext()) {
					String _key = _ite.next();
					String _val = _key;
					int space = 0;

					// For type 10, a selection such as "High:Label" is shown as "Label", keeps
					// "High:Label" as its VALUE, and gets a BLANK of 6. Selections without a colon
					// keep BLANK 0 and show the full text.
					if(sdaDef.getSdaType() == 10 && _val.indexOf(":") >= 0){
						_val = _val.substring(_val.indexOf(":")+1);
						space = 6;
					}

					HashMap<String,String> option = new HashMap<String,String>();
					option.put("DISPLAY", _val);
					option.put("VALUE", _key);
					option.put("BLANK",Integer.toString(space));
					// The SDA ref number is offset by 10000 so it cannot collide with UDA numbers.
					// For example, SDA ref 3 becomes "10003", and the filter code later subtracts
					// 10000 from refs in the 10000–19999 range.
					option.put("REFNO", Integer.toString(sdaDef.getSdaRefNo()+10000));
					resultOptions.add(option);
				}
				
				result.addAll(resultOptions);
			}
		}
		
		// UDA definitions are loaded by project key alone. Only type 5 definitions in the
		// requested set contribute, and DISPLAY and VALUE are both the raw selection text.
		if(includeUDA){
			List<UdaDef> udas = UdaDefDao.loadUdaDefs(projObjKey);
			for(UdaDef udaDef : udas){
				if(udaDef.getUdaSet() != udaSet)
					continue;
				if(udaDef.getUdaType() != 5)
					continue;
				List<String> udaSelections = udaDef.getSelectionArray();
				if (udaSelections.isEmpty())
					continue;

				LinkedList<HashMap<String,String>> resultOptions = new LinkedList<HashMap<String,String>>();

				// to display selections of string type uda
				Iterator<String> _ite = udaSelections.iterator();
				while (_ite.hasNext()) {
					String _key = _ite.next();
					String _val = _key;
					int space = 0;

					HashMap<String,String> option = new HashMap<String,String>();
					option.put("DISPLAY", _val);
					option.put("VALUE", _key);
					option.put("BLANK",Integer.toString(space));
					// UDA options use the plain ref number with no offset.
					option.put("REFNO", Integer.toString(udaDef.getUdaRefNo()));
					resultOptions.add(option);
				}

				result.addAll(resultOptions);
			}
		}
		
		// BIA definitions must match the set, be in the summary view, and be of type 5.
		if(includeBIA){
			List<BiaDef> bias = BiaDefDao.loadBiaDefs(companyKey, projObjKey);
			for(BiaDef bia: bias){
				if(bia.getBiaSet() != udaSet)
					continue;
				if(!bia.isInSummaryView())
					continue;
				if(bia.getBiaType() != 5)
					continue;
				
				LinkedList<HashMap<String,String>> resultOptions = new LinkedList<HashMap<String,String>>();
				
				// to display selections of string type bia
				List<String> items = new ArrayList<String>();
				List<String> displayItems = new ArrayList<String>();
				// getBiaSelections fills items and displayItems as parallel lists; the loop below
				// pairs them by index, so both must come back with the same length.
				this.getBiaSelections(rb, bia, items, displayItems, company, user);
				for(int i = 0; i < items.size(); i++){
					String item = items.get(i);
					String displayItem = displayItems.get(i);

					HashMap<String,String> option = new HashMap<String,String>();
					option.put("DISPLAY", displayItem);
					option.put("VALUE", item);
					option.put("BLANK",Integer.toString(0));
					option.put("REFNO", Integer.toString(bia.getBiaRefNo()));
					resultOptions.add(option);
				}
				
				result.addAll(resultOptions);
			}
		}
		
		return result;
	}

	/**
	 * implement method in ProjectIF
	 */
	@Override
	@Transactional
	public void createProjFilter(int companyKey, int projObjKey, int udaSet,
			int userKey, String proj_filters_type, String proj_filters_select,
			String proj_filters_text) throws ValidationException {
		// Keeps at most one filter row per company, project, set and user: it inserts when none
		// exists and otherwise updates the existing row in place.
		int cnt = this.ProjFilterDao.countRecordByUser(companyKey, projObjKey, udaSet, userKey);
		if (cnt == 0) {
			// not exists
			ProjFilter projFilter = new ProjFilter();
			projFilter.setCompanyKey(companyKey);
			projFilter.setProjObjKey(projObjKey);
			projFilter.setUserKey(userKey);
			projFilter.setUdaSet(udaSet);
			projFilter.setUserKey(userKey);
			// The filter type string must be numeric; Integer.parseInt throws
			// NumberFormatException on anything else, and nothing is saved.
			projFilter.setAttrRefNo(Integer.parseInt(proj_filters_type));
			projFilter.setAttrValue(proj_filters_text);
			this.ProjFilterDao.save(projFilter);
		} else {
			// exists and update
			this.ProjFilterDao.updateFilterByUser(companyKey, projObjKey, udaSet, userKey, Integer.parseInt(proj_filters_type), proj_filters_text);
		}
	}
	
	@Override
	public List<ProjectBaseBrief> findProjectsByPersonalFilter(Company company, User user) throws ServerException {
		
		List<ProjectBaseBrief> list = null;
		int companyKey = company.getCompanyKey();
		
		int userKey = user.getUserKey();
		
		// projObjKey == 0为查询当前filter的default值， userkey！= 0为查询当前用户的filter
		Optional<ProjFilter> projFilter = this.loadProjFilter(companyKey, 0, userKey, -1);

		// Prepare extraWhere
		
		String extraWhere = "";
		
		// Without a stored filter, extraWhere stays empty and findProjectBaseBriefs gets only the
		// company key.
		if(projFilter.isPresent()){
			StringBuilder extraParameter = new StringBuilder();
			int attrRefNo = projFilter.get().getAttrRefNo();
			// Department filter: the stored value is an org key. A parse failure leaves -1 and
			// only logs a warning, 0 adds no org restriction, and any other key collects that
			// org's non-suspended descendants.
			if(attrRefNo == 21000){
				int orgKey = -1;
				// To avoid comma injection
				String attrValue = AppUtil.filterComma(projFilter.get().getAttrValue());
				try {
					orgKey = Integer.parseInt(attrValue);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if (orgKey == -1) {
					logger.warn("ProjFilter.orgKey=="+orgKey);
				} else if (orgKey!=0) {
					OBSRoot root = this.resourceIF.getOBSTree(company.getCompanyKey(), 0);
					Organization parentOrganization = root.getOrganization(orgKey);
					List<Organization> childOrgs = new LinkedList<Organization>();
					this.resourceIF.getAllChildOrgs(root,parentOrganization,childOrgs);
					// The list starts with -99999 so that each child org key can be appended with
					// a leading comma, giving for example "-99999,12,15".
					extraParameter.append("-99999");
					for (Organization org : childOrgs) {
						if (org.getOrgBase().isSuspended())
							continue;
						extraParameter.append(",");
						extraParameter.append(org.getOrgObjKey());
					}
				}
			} else if (attrRefNo >= 10000 && attrRefNo < 20000) {
				// proj sda
				int refNo = attrRefNo-10000;
				String attrValue = projFilter.get().getAttrValue();
				if (attrValue == null) attrValue = "";
				// Project-level SDA definition looked up by the ref decoded from the filter, for
				// example filter 10003 gives SDA ref 3.
				SdaDef sdaDef = this.udaIF.getSdaDef(company, 0, refNo, -1);
				if (sdaDef != null && !attrValue.isEmpty()) {
					// might be selection editable
					if (sdaDef.getSdaType() == 10) {
						// For type 10, a LIKE condition is added only when the value has no colon,
						// and the value's last character is dropped first; for example "abcX" is
						// matched as "abc".
						if (attrValue.indexOf(":") == -1) {
							attrValue = attrValue.substring(0, attrValue.length()-1);
							StringBuilder sdaBuffer = new StringBuilder();
							sdaBuffer.append(this.dbUtil.genLIKECondition("sda"+refNo, attrValue));
							extraParameter.append(" AND");
							extraParameter.append(sdaBuffer);
						}
					}
					// Type 5 SDAs get a LIKE condition only when they allow multiple selections. A
					// definition has one type, so at most one of these two conditions is appended.
					if (sdaDef.getSdaType() == 5 && sdaDef.allowMultipleSelection()) {
						StringBuilder sdaBuffer = new StringBuilder();
						sdaBuffer.append(this.dbUtil.genLIKECondition("sda"+refNo, attrValue));
						extraParameter.append(" AND");
						extraParameter.append(sdaBuffer);
					}
				}
			}
			// The filter object turns the collected org list or SDA condition into the final WHERE
			// fragment, using the backend's timestamp format for any date parts.
			extraWhere = projFilter.get().genExtraWhere(this.dbUtil,extraParameter.toString(),taskReportIF.getTimeStampFormatString(dbType));
		}
		
		list = this.findProjectBaseBriefs(companyKey, extraWhere);
		return list;
	}

	/**
	 * Returns a comma-separated list of the keys of all non-suspended descendants of the filter's
	 * org. It returns an empty string when the value is not a positive integer or the org is not
	 * found in the OBS tree.
	 */
	private String prepareExtraParameterForDepartmentFilter(Company company, final ProjFilter projFilter) throws ServerException {

		StringBuilder extraParameter = new StringBuilder();

		// Prepare department filters
		int orgKey = -1;
		// To avoid comma injection
		String attrValue = AppUtil.filterComma(projFilter.getAttrValue());
		try {
			orgKey = Integer.parseInt(attrValue);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// Only positive keys are expanded; 0, negative values and unparsable text (left at -1) all
		// yield "".
		if (orgKey > 0) {

			// find OBS root
			OBSRoot root = this.resourceIF.getOBSTree(company.getCompanyKey(), 0);
			// find organization
			Organization parentOrganization = root.getOrganization(orgKey);
			if (parentOrganization != null) {
				List<Organization> childOrgs = new LinkedList<Organization>();
				this.resourceIF.getAllChildOrgs(root, parentOrganization, childOrgs);

				for (Organization org : childOrgs) {
					if (org.getOrgBase().isSuspended())
						continue;

					// A separator is written only between keys, so the result has no leading or
					// trailing comma, for example "12,15".
					if (extraParameter.length() > 0)
						extraParameter.append(",");

					extraParameter.append(org.getOrgObjKey());
				}
			}
		}

		return extraParameter.toString();
	}

	/**
	 * Builds the " AND <LIKE condition>" fragment for a project SDA filter. It returns an empty
	 * string when the SDA is not found, the value is null or empty, or the type and settings call
	 * for no condition.
	 */
	private String prepareExtraParameterForProjSdaFilter(Company company, final ProjFilter projFilter) {

		StringBuilder extraParameter = new StringBuilder();

		// Prepare proj sda filters
		int attrRefNo = projFilter.getAttrRefNo();
		// Callers route only refs 10000–19999 here, so refNo is 0–9999.
		int refNo = attrRefNo-10000;
		String attrValue = projFilter.getAttrValue();
		if (attrValue == null)
			attrValue = "";
		SdaDef sdaDef = this.udaIF.getSdaDef(company, 0, refNo, -1);
		if (sdaDef != null && !attrValue.isEmpty()) {
			// might be selection editable
			if (sdaDef.getSdaType() == 10) {
				if (attrValue.indexOf(":") == -1) {
					// Same trimming rule as the inline version: a type 10 value without a colon
					// loses its last character before the LIKE match.
					attrValue = attrValue.substring(0, attrValue.length()-1);
					StringBuilder sdaBuffer = new StringBuilder();
					sdaBuffer.append(this.dbUtil.genLIKECondition("sda"+refNo, attrValue));
					extraParameter.append(" AND ");
					extraParameter.append(sdaBuffer);
				}
			}
			// Here the fragment has a trailing space after AND, so the LIKE condition is separated
			// from the keyword by the spacer written here.
			if (sdaDef.getSdaType() == 5 && sdaDef.allowMultipleSelection()) {
				StringBuilder sdaBuffer = new StringBuilder();
				sdaBuffer.append(this.dbUtil.genLIKECondition("sda"+refNo, attrValue));
				extraParameter.append(" AND ");
				extraParameter.append(sdaBuffer);
			}
		}

		return extraParameter.toString();
	}

	@Override
	public List<ProjectBaseBrief> findProjectsByPersonalFilter(Company company, final ProjFilter projFilter)
			throws ServerException {

		int companyKey = company.getCompanyKey();
		String extraParameter = "";

		// Only the department ref and the SDA range add a parameter; any other ref passes an empty
		// string and leaves the whole condition to genExtraWhere.
		int attrRefNo = projFilter.getAttrRefNo();
		if (attrRefNo == 21000) {
			extraParameter = prepareExtraParameterForDepartmentFilter(company, projFilter);
		} else if (attrRefNo >= 10000 && attrRefNo < 20000) {
			extraParameter = prepareExtraParameterForProjSdaFilter(company, projFilter);
		}

		// Same final step as the user-based overload, but here the filter is supplied by the
		// caller instead of being loaded.
		String extraWhere = projFilter.genExtraWhere(this.dbUtil, extraParameter, taskReportIF.getTimeStampFormatString(dbType));
		List<ProjectBaseBrief> list = this.findProjectBaseBriefs(companyKey, extraWhere);
		return list;
	}

	@Override
	public List<TopicBase> findTopicsByPersonalFilter(final Company company, final ProjectBase projBase, final User user,
													  final List<TopicBase> rawTopics, final ProjFilter projectFilter) throws ServerException {

		// A null filter, or one with ref -1, returns rawTopics itself, not a copy; otherwise
		// ProjFilterHelperForTopic decides which topics match.
		List<TopicBase> list = rawTopics;

		// To find topics by project filters
		int attrRefNo = -1;
		if (projectFilter != null) {
			attrRefNo = projectFilter.getAttrRefNo();
			if (attrRefNo == -1) {
				return list;
			}

			// --- 策略部分 ---
			ProjFilterHelperForTopic projFilterHelper = new ProjFilterHelperForTopic(company, user, projBase, projectFilter, rawTopics);
			list = projFilterHelper.getFindTopics();
		}
		return list;

	}

	@Override
	public List<TaskBase> findTasksByPersonalFilter(final Company company, final ProjectBase projBase, final User user,
			final List<TaskBase> rawTasks, final int udaSet, final ProjFilter projectFilter)
			throws ServerException {

		// Returns rawTasks unchanged for a null filter, a ref of -1, or a filter whose ref and ref
		// type are both 0; otherwise ProjFilterHelperForTask does the matching.
		List<TaskBase> list = rawTasks;

		// To find tasks by project filters
		int attrRefNo = -1;
		int attrRefType = 0;
		
		if (projectFilter != null) {
			attrRefNo = projectFilter.getAttrRefNo();
			attrRefType = projectFilter.getAttrRefType();

			if (attrRefNo == -1) {
				return list;
			}

			if (attrRefNo != 0 || attrRefType != 0 ) {
				// --- 策略部分 ---
				ProjFilterHelperForTask projFilterHelperForTask = new ProjFilterHelperForTask(company, user,
						projBase, projectFilter, rawTasks);
				list = projFilterHelperForTask.getFindTasks();

				// --- non-managers only see tasks they created when filtering by a private uda
				if (attrRefNo < 100 && udaSet == 0) {
					// For UDA refs below 100 in set 0, a user who cannot manage the project keeps
					// only tasks they created when the filtered UDA is private. Managers see every
					// task the helper matched.
					Boolean isMgt = this.computeUserProjRole(company, projBase, user).canManage();
					if (!isMgt) {
						UdaDef udaDef = this.udaIF.getUdaDef(projectFilter.getProjObjKey(), udaSet, attrRefNo);
						if (udaDef != null && udaDef.isPrivate()) {
							// Non-matching tasks are removed through the iterator, so the list
							// returned by the helper is changed in place and must support removal.
							Iterator<TaskBase> it = list.iterator();
							while (it.hasNext()) {
								TaskBase task = it.next();
								if (task.getCreatedBy() != user.getUserKey()) {
									it.remove();
								}
							}
						}
					}
				}
			}
		}
		return list;

	}

	@Override
	public List<Doc> findDocsByPersonalFilter(final Company company, final ProjectBase projBase, final User user, final List<Doc> rawDocList,
											  final int udaSet, final Optional<ProjFilter> projectFilterOptional) throws ServerException {
		// Each branch below builds a new ArrayList from rawDocList; the early returns and
		// unhandled ref types hand back rawDocList itself.
		List<Doc> list = rawDocList;

		int attrRefNo = -1;
		int attrRefType = 0;

		if (projectFilterOptional.isPresent()) {

			// --- Get status
			ProjFilter projFilter = projectFilterOptional.get();

			attrRefNo = projFilter.getAttrRefNo();

			if (attrRefNo == -1) {
				return list;
			}

			attrRefType = projFilter.getAttrRefType();

			// --- 策略部分 ---

			// -- 1.1 Verify By
			if (attrRefNo == 21005) {

				// Verify By filter: the value is a comma list of creator user keys. Any occurrence
				// of "-999" switches to inverse mode.
				String queryUser = projFilter.getAttrValue();
				// In inverse mode the list is replaced by every project member's VALUE, and a
				// document is kept only when its creator is not one of them.
				boolean lookForOtherAuthor = queryUser.indexOf("-999") >= 0;

				if (lookForOtherAuthor) {

					StringBuilder memberBuffer = new StringBuilder();
					List<HashMap<String,String>> memberOptions = this.getProjMemberOptions(company, projBase, user, false, true);
					for (HashMap<String,String> option : memberOptions) {
						memberBuffer.append(option.get("VALUE"));
						memberBuffer.append(",");
					}

					queryUser = memberBuffer.toString();
				}

				// --- 将所有userOBJkey放入一个数组
				String[] createdByKeyArray = queryUser.split(",");
				// Example in normal mode: the value "12,15" keeps only documents created by user
				// 12 or 15. Matching compares the creator key's decimal text with each entry
				// exactly.
				list = new ArrayList<Doc>();

				for (Doc rawDoc : rawDocList) {
					boolean found = false;
					for (String key : createdByKeyArray) {
						if(Integer.toString(rawDoc.getCreatedBy()).equals(key)) {
							if (!lookForOtherAuthor) {
								list.add(rawDoc);
							}
							found = true;
							break;
						}
					}
					// found records whether the creator was listed, so inverse mode can keep
					// exactly the unlisted documents.
					if (!found && lookForOtherAuthor) {
						list.add(rawDoc);
					}
				}

			} else if (attrRefNo == 21013) {

				// Verified-at filter: an empty value disables filtering. Otherwise the value is
				// normalized to yyyymmdd and compared for exact equality with each document's
				// verified date.
				String queryVerifiedAt =  projFilter.getAttrValue();
				if (queryVerifiedAt.isEmpty()) {
					return list;
				}

				String dateValue = "";
				// normalize the date to yyyymmdd
				dateValue = new CtuDate(queryVerifiedAt).toYYYYMMDD();

				list = new ArrayList<Doc>();

				for (Doc rawDoc : rawDocList) {
					if (rawDoc.getVerifiedAt().equals(dateValue)) {
						list.add(rawDoc);
					}
				}

			} else if (attrRefNo == 21007) {

				// Same creator-list match as Verify By, but without the inverse mode.
				String queryUser = projFilter.getAttrValue();

				// --- 将所有userOBJkey放入一个数组
				String[] createdByKeyArray = queryUser.split(",");
				list = new ArrayList<Doc>();

				for (Doc rawDoc : rawDocList) {
					for (String key : createdByKeyArray) {
						if(Integer.toString(rawDoc.getCreatedBy()).equals(key)) {
							list.add(rawDoc);
							break;
						}
					}
				}


			} else {

				// Any other ref reads the document's SDA value at ref minus 10000 for refs of
				// 10000 or more, and its UDA value otherwise. Ref types other than 4, 5 and 3
				// leave the list unfiltered.
				if (attrRefType == 4) {
					// USER

					// --- 查询用户
					int iQueryUserKey = 0;
					// A non-numeric value leaves the key at 0, and the user lookup then decides
					// whether a user ID is found.
					try {
						iQueryUserKey = Integer.parseInt(projFilter.getAttrValue());
					} catch (Exception e) {

					}

					// When a user is found, the match uses its ID wrapped in commas. If not, the
					// raw filter value is used without the commas.
					User queryUser = this.userIF.getUserByUserKey(company, iQueryUserKey);
					String queryUserID = projFilter.getAttrValue();
					// --- 获取查询用户的ID
					if (queryUser != null) {
						queryUserID = queryUser.getUserID();
						// The surrounding commas make the check match a whole entry. For example,
						// ",jo," matches ",ann,jo," but not ",jon,", so stored values must be
						// comma-delimited at both ends.
						queryUserID = "," + queryUserID + ",";
					}

					list = new ArrayList<Doc>();

					// --- 判断当前文档中是否包含查询用户
					for (Doc rawDoc : rawDocList) {
						String rawDocValue = null;
						if (attrRefNo >= 10000) {
							rawDocValue = rawDoc.getSdaValue(attrRefNo - 10000);
						} else {
							rawDocValue = rawDoc.getUdaValue(attrRefNo);
						}

						if (rawDocValue.contains(queryUserID)) {
							list.add(rawDoc);
						}
					}

				} else if (attrRefType == 5) {
					// SELECTION

					// --- 查询selection
					String queryItem = projFilter.getAttrValue();
					// A selection "B" becomes ",B,", which matches the stored value ",A,B," but
					// not ",AB,".
					queryItem = "," + queryItem + ",";
					list = new ArrayList<Doc>();
					// --- 判断当前文档中是否包含查询的item
					for (Doc rawDoc : rawDocList) {
						String rawDocValue = null;
						if (attrRefNo >= 10000) {
							rawDocValue = rawDoc.getSdaValue(attrRefNo - 10000);
						} else {
							rawDocValue = rawDoc.getUdaValue(attrRefNo);
						}

						if (rawDocValue.contains(queryItem)) {
							list.add(rawDoc);
						}
					}

				} else if (attrRefType == 3) {
					// DATE

					String queryDate = projFilter.getAttrValue();
					// Date filter: an empty value disables filtering. Otherwise both sides are
					// compared as yyyymmdd strings, so a stored value in any other form never
					// matches.
					if (queryDate.isEmpty()) {
						return list;
					}

					String dateValue = "";
					// normalize the date to yyyymmdd
					dateValue = new CtuDate(queryDate).toYYYYMMDD();

					list = new ArrayList<Doc>();

					for (Doc rawDoc : rawDocList) {
						String rawDocValue = null;
						if (attrRefNo >= 10000) {
							rawDocValue = rawDoc.getSdaValue(attrRefNo - 10000);
						} else {
							rawDocValue = rawDoc.getUdaValue(attrRefNo);
						}

						if (rawDocValue.equals(dateValue)) {
							list.add(rawDoc);
						}
					}

				}
			}
		}

		// The result is either a fresh list or rawDocList itself, depending on which branch ran.
		return list;
	}

	@Override
	public List<ProjectBaseBrief> findProjectBaseBriefs(int companyKey, String extraWhere) {
		// extraWhere is wrapped in a Literal before it reaches the DAO, and an empty string is
		// passed through the same way.
		return ProjectDao.findProjectBaseBriefs(companyKey, new Literal(extraWhere));
	}
    @Override
    public List<Integer> findProjObjKeys(int companyKey, String extraWhere) {
        // Runs the same brief query as findProjectBaseBriefs and keeps only each project's object
        // key, in the DAO's order.
        List<ProjectBaseBrief> pbbs = ProjectDao.findProjectBaseBriefs(companyKey, new Literal(extraWhere));
        return pbbs.stream().map(ProjectBaseBrief::getProjObjKey).collect(Collectors.toList());
    }

	@Override
	public List<ProjectBase> findProjects(int companyKey, String extraWhere) {
        // Same extraWhere handling as the brief query, but it returns full ProjectBase objects.
        return ProjectDao.findProjects(companyKey, new Literal(extraWhere));
    }
}
