/*
 * Seeds a new company with its default issue-tracking setup: classifications, priorities, one
 * built-in issue type, and that type's BIA definitions, issue states, action states and
 * priorities. The type is then filed into a default issue type group. All writes go through the
 * injected DAOs inside one Spring transaction. The class also extends a timestamped cache keyed by
 * Integer, which this method doesn't touch.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.IssueTypeGroup;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.dao.MarsBiaDefDaoIF;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Configurable
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule>
		implements MarsIF {

	/** The company IF. */
	@Autowired
	private CompanyIF companyIF;

	/** The mars dao. */
	@Autowired
	private MarsDaoIF MarsDao;
	
	/** The mars bia def dao. */
	@Autowired
	private MarsBiaDefDaoIF MarsBiaDefDao;

	/* (non-Javadoc)
	 * @see com.fenmetia.tm.server.MarsIF#createMarsDefaultSetting(int, com.fenmetia.framework.common.CtuResourceBundle)
	 */
	@Transactional
	public void createMarsDefaultSetting(int companyKey, CtuResourceBundle rb) {
		createMarsDefaultClassifications(companyKey, rb);
		createMarsDefaultIssuePriority(companyKey, rb);

		// One key is drawn here and reused for the type, its BIA definitions, state definitions,
		// action states and group link, so these rows all refer to the same issue type.
		int issueTypeKey = genMarsKey();
		IssueType defaultIssueType = createDefaultCompanyIssueType(companyKey, issueTypeKey, rb);
		MarsDao.createIssueType(defaultIssueType);
		
		// Create the bia types and impact for the built in issue type
		MarsBiaDefDao.createDefaultBiaDefs(companyKey, issueTypeKey);
		
		// Each state definition takes a fresh key from genMarsKey and a label from rb; the rows
		// differ only in name and the two trailing flags.
		MarsDao.createIssueStateDef(companyKey, issueTypeKey, genMarsKey(), rb.getString("wm.label.default.issue_state_def_name_new"), "", "N", "N");
		MarsDao.createIssueStateDef(companyKey, issueTypeKey, genMarsKey(), rb.getString("wm.label.default.issue_state_def_name_assigned"), "", "N", "N");
		MarsDao.createIssueStateDef(companyKey, issueTypeKey, genMarsKey(), rb.getString("wm.label.default.issue_state_def_name_need_info"), "", "N", "N");
		MarsDao.createIssueStateDef(companyKey, issueTypeKey, genMarsKey(), rb.getString("wm.label.default.issue_state_def_name_resolved"), "", "N", "N");
		// Only the close state sets the first flag to Y.
		MarsDao.createIssueStateDef(companyKey, issueTypeKey, genMarsKey(), rb.getString("wm.label.default.issue_state_def_name_close"), "", "Y", "N");
		// Only the deferred state sets the second flag to Y.
		MarsDao.createIssueStateDef(companyKey, issueTypeKey, genMarsKey(), rb.getString("wm.label.default.issue_state_def_name_deferred"), "", "N", "Y");
		
		MarsDao.createActionStateDef(issueTypeKey, genMarsKey(), rb.getString("wm.label.mars_action_status_1"), "", "N", "N", "N");
		MarsDao.createActionStateDef(issueTypeKey, genMarsKey(), rb.getString("wm.label.mars_action_status_2"), "", "N", "N", "N");
		MarsDao.createActionStateDef(issueTypeKey, genMarsKey(), rb.getString("wm.label.mars_action_status_3"), "", "N", "N", "N");
		// Status 4 is the only action state with Y in the second flag, and status 6 the only one
		// with Y in the first.
		MarsDao.createActionStateDef(issueTypeKey, genMarsKey(), rb.getString("wm.label.mars_action_status_4"), "", "N", "Y", "N");
		MarsDao.createActionStateDef(issueTypeKey, genMarsKey(), rb.getString("wm.label.mars_action_status_5"), "", "N", "N", "N");
		MarsDao.createActionStateDef(issueTypeKey, genMarsKey(), rb.getString("wm.label.mars_action_status_6"), "", "Y", "N", "N");
		
		createDefaultIssueTypePriority(defaultIssueType, rb);

		// The group name comes from the company's own resource bundle, not from rb, so the two
		// bundles may give labels in different locales.
		MarsDao.insertIssueTypeGroup(companyKey, companyIF.findCompany(companyKey).getResourceBundle().getString("wm.label.default.issue_type_group"));
		
		List<IssueTypeGroup> tempIssueTypeGroups = MarsDao.loadIssueTypesGroupByCompany(companyKey);
		
		// Links the type to the first group returned, which is assumed to be the one just
		// inserted; an empty list makes get(0) throw and the transaction fails.
		MarsDao.insertNewIssueTypeToGroup(companyKey, tempIssueTypeGroups.get(0).getIssueTypeGroupKey(), issueTypeKey);
	}
}
