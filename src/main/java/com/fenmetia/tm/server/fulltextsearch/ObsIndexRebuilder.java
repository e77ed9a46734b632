/*
 * Rebuilds search entries for a company's organizations and users. run indexes all organizations
 * first and then all users, reloading each as its Vendor or Customer subtype when its type is 1 or
 * 2. Every object passes through createSearchIndex, which maps LuceneSubject getters onto
 * IndexRebuilder.createLuceneSearchIndex and counts one finished job. That is why countJobs adds
 * the organization and user totals.
 */
package com.fenmetia.tm.server.fulltextsearch;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Customer;
import com.fenmetia.tm.data.CustomerUser;
import com.fenmetia.tm.data.LuceneSubject;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.Vendor;
import com.fenmetia.tm.data.VendorUser;

import java.sql.SQLException;
import java.util.List;

class ObsIndexRebuilder extends RebuilderBase {

	ObsIndexRebuilder(String compId) throws Exception{
		this.setCompanyId(compId);
		this.init();
	}

	@Override
	protected void init() throws Exception {
		super.init();
	}

	@Override
	protected int countJobs() {
		int totalOrgs = reindexDao.getNumberOfTotalOrganizations(this.getCompanyId());
		int totalUsers = reindexDao.getNumberOfTotalUsers(this.getCompanyId());
		return totalOrgs + totalUsers;
	}

	/**
	 * Creates fulltext index for each organization.
	 */
	private void handleOrganizations() throws SQLException{
		List<OrganizationBase> orgs = organizationDao.loadAllOrganizations(getCompanyKey());
		for (OrganizationBase org : orgs) {
			// Type 1 reloads the full Vendor and type 2 the full Customer, so the subtype's
			// getters supply the indexed fields; any other type is indexed as loaded.
			if (org.getType() == 1) {
				Vendor v = organizationDao.loadVendor(getCompanyKey(),org.getOrgObjKey());
				// Organizations use search type 22, and their created and modified dates are
				// passed as 0.
				this.createSearchIndex(getCompany(), 22, v, 0, 0);
			} else if (org.getType() == 2) {
				Customer c = organizationDao.loadCustomer(getCompanyKey(),org.getOrgObjKey());
				this.createSearchIndex(getCompany(), 22, c, 0, 0);
			} else {
				this.createSearchIndex(getCompany(), 22, org, 0, 0);
			}
		}
		logger.trace("process organizations all done");
	}

	/**
	 * Creates fulltext index for each user.
	 */
	private void handleUsers(){
		List<User> users =  userDao.loadAllUsersByCompanyKey(getCompanyKey());
		for(User user : users){
			// Same pattern as handleOrganizations, keyed on the user's org type: 1 loads a
			// VendorUser, 2 a CustomerUser, and users use search type 23.
			if (user.getOrgType() == 1) {
				VendorUser vu = userDao.loadVendorUserByUserKey(getCompanyKey(),user.getUserKey());
				this.createSearchIndex(getCompany(), 23, vu, 0, 0);
			}else if(user.getOrgType() == 2){
				CustomerUser cu = userDao.loadCustomerUserByUserKey(getCompanyKey(),user.getUserKey());
				this.createSearchIndex(getCompany(), 23, cu, 0, 0);
			}else{
				this.createSearchIndex(getCompany(), 23, user, 0, 0);
			}
		}
		logger.trace("process users all done");
	}

	/**
	 * createdAt and lastModifiedAt are passed through unchanged; the callers here always pass 0. A
	 * failure is logged and does not stop the loops.
	 */
	public void createSearchIndex(Company company, int searchType, LuceneSubject subject, int createdAt, int lastModifiedAt) {
		try {
			IndexRebuilder.createLuceneSearchIndex(getCompanyId(),
					subject.getRootObjKey(), 0,
					subject.getParentObjKey(), subject.getParentObjType(),
					0, subject.getUdaSet(),
					subject.getObjKey(), searchType,
					subject.getSummary(), subject.getDescription(), subject.descIsHTML(),
					subject.getAttributeData(),
					subject.getCreatedBy(), createdAt, lastModifiedAt,
					subject.getKnowledgeTypes(), subject.getIsArchivedFlag());
		} catch (Exception e) {
			logger.warn("create indexes for searchType: {}, object: {} fails ! {}",
							searchType, subject.getObjKey(), e.getMessage());
		}
		// Runs whether or not indexing failed, so the finished count reaches the total even when
		// objects fail.
		increaseFinishJobs();
		logger.trace("process searchType: {}, object: {} done", searchType, subject.getObjKey());
	}

	@Override
	public void run() {
		try {
			this.handleOrganizations();
			this.handleUsers();
		} catch (SQLException e) {
			logger.warn("reindex obs of company {} failed ! {}", getCompanyId(), e.getMessage());
		}

	}
}
