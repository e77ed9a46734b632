/*
 * Validates, saves, deletes and reads project owner companies through the DAO, and builds an
 * unsaved default entry (id 0, named after the company) whenever a read finds none or fails.
 * Validation gathers every problem into one ValidationException before throwing. Saving splits the
 * submitted list against the ids already stored: new ids come from GenKey, and one transaction
 * covers both the insert and the update.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDeliveryProjCompany;
import com.fenmetia.tm.data.DocDeliveryProjCompanyWithCount;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DocDeliveryProjCompanyDaoIF;
import com.fenmetia.tm.db.GenKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DocDeliveryProjCompanyIFImpl implements DocDeliveryProjCompanyIF {
	private Logger log = LoggerFactory.getLogger(DocDeliveryProjCompanyIFImpl.class);
	/**
	 * Supplies the new ids for entries that are created with a negative id.
	 */
	@Autowired
	private GenKey genKey;
	
	@Autowired
	private DocDeliveryProjCompanyDaoIF docDeliveryProjCompanyDaoIF = null;
	
	
	@Override
	public void validateDocDeliveryProjCompany(List<DocDeliveryProjCompany> projCompanyList, CtuResourceBundle rb) throws ValidationException {
		// Collects every problem first, so that a single throw reports them all.
		ValidationException ve = new ValidationException();
		int defaultCompanyCount = 0;
		
		for (DocDeliveryProjCompany projCompany : projCompanyList) {
			// An entry with a blank name is reported and skipped; later entries are still
			// checked and counted.
			if (projCompany.getCompanyName() == null || projCompany.getCompanyName().trim().isEmpty()) {//若沒輸入 業主名稱
				ve.addMessage("msg.error.doc_delivery.proj_company_name_empty");
				continue;
			}
			// A blank-named default entry is skipped above and is not counted, so a list whose
			// only default is blank gets both the name-empty and the no-default messages.
			if (projCompany.getId() == 0) {//預設業主
				defaultCompanyCount++;
				
				if (projCompany.getManagerList().size() == 0) {//預設業主沒有指定最高權限成員
					// Puts the entry's company name into the localized pattern taken from rb.
					String msg = String.format(rb.getString("msg.error.doc_delivery.default_proj_company_no_manager_list"), projCompany.getCompanyName());
					ve.addMessage(msg);
				}
			}
		}
		
		// The count must be exactly 1, so two entries with id 0 give the multiple-default message
		// and none gives the no-default message.
		if (defaultCompanyCount > 1) {//多於一間預設業主
			ve.addMessage("msg.error.doc_delivery.multiple_default_proj_company");
		} else if (defaultCompanyCount == 0) {//沒有預設業主
			ve.addMessage("msg.error.doc_delivery.no_default_proj_company");
		}
		
		if (ve.hasMessage()) {
			throw ve;
		}
	}
	
	/**
	 * 新增或更新業主
	 */
	@Override
	@Transactional
	public void createOrUpdateDocDeliveryProjCompany(int companyKey, int projObjKey, List<DocDeliveryProjCompany> newProjCompaies) {
		//取得現有的業主
		List<DocDeliveryProjCompany> projCompanies = docDeliveryProjCompanyDaoIF.getDocDeliveryProjCompanies(companyKey, projObjKey);
		//取得現有的業主ID
		Set<Integer> existingIds = projCompanies.stream().map(DocDeliveryProjCompany::getId).collect(Collectors.toSet());
		//取得要新增的業主List
		List<DocDeliveryProjCompany> toCreate = newProjCompaies.stream().filter(pc -> !existingIds.contains(pc.getId())).collect(Collectors.toList());
		//取得要更新的業主List
		List<DocDeliveryProjCompany> toUpdate = newProjCompaies.stream().filter(pc -> existingIds.contains(pc.getId())).collect(Collectors.toList());
		//記錄要更新的業主
		for (DocDeliveryProjCompany p : toUpdate) {
			log.info("update projCompany: {}", p.getId());
		}
		//為新增的業主產生ID
		for (int i = 0;i < toCreate.size();++i) {
			// Only negative ids are treated as placeholders; a non-negative id that is not yet
			// stored, such as 0 for a first default, is inserted as it stands. With stored ids
			// {0,5} and incoming ids 5, -1, 0, the entries 5 and 0 are updated and -1 is created
			// with a generated key.
			if (toCreate.get(i).getId() < 0) {
				toCreate.get(i).setId(genKey.genKey("doc_delivery_pc_id"));//取得新key
				log.info("create projCompany new id: {}", toCreate.get(i).getId());
			}
		}
		
		// Stored entries missing from the incoming list are left in place, and removing them takes
		// a separate delete call; a runtime exception in the insert or the update rolls back both
		// under Spring's default rules.
		docDeliveryProjCompanyDaoIF.addDocDeliveryProjCompany(toCreate);
		
		docDeliveryProjCompanyDaoIF.updateDocDeliveryProjCompany(toUpdate);
	}

	/**
	 * 刪除業主
	 */
	@Override
	@Transactional
	public void deleteDocDeliveryProjCompany(int companyKey, int projObjKey, int projCompanyId) {
		docDeliveryProjCompanyDaoIF.deleteDocDeliveryProjCompany(companyKey, projObjKey, projCompanyId);
	}

	/**
	 * Returns true as soon as the user's key appears among the given member keys.
	 */
	private boolean isHighestAuthorityMemberCheck(List<Integer> highestAuthorityMember, User currentUser) {//指定最高權限成員檢查
		boolean result = false;
		int currentUserKey = currentUser.getUserKey();

		for (Integer userElement : highestAuthorityMember) {
			// The int operand unboxes the element, so the keys are compared by value.
			if (userElement == currentUserKey) {//比對最高權限成員的id
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Searches every user of every project member, and the labelled break stops both loops at the
	 * first match.
	 */
	private boolean isManageMemberCheck(List<ProjMember> projMemberList, User currentUser) {//管理業主檢查
		boolean result = false;
		int  currentUserKey = currentUser.getUserKey();

		outer:
		for (ProjMember projMemberElement : projMemberList) {
			List<User> projMemberUsers = projMemberElement.getUsers();

			for (User userElement : projMemberUsers) {
				if (userElement.getUserKey() == currentUserKey) {//比對現有使用者ID及ProjMember的ID
					result = true;
					break outer;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 取得業主
	 */
	@Override
	public List<DocDeliveryProjCompanyWithCount> getAllDocDeliveryProjCompanyWithCount(Company company, int projObjKey) {
		List<DocDeliveryProjCompanyWithCount> result = docDeliveryProjCompanyDaoIF.getDocDeliveryProjCompaniesWithCount(company.getCompanyKey(), projObjKey);
		// The default appended here is built in memory and is not stored, so the list gets exactly
		// one id-0 entry whether or not one has been saved.
		if (result.stream().filter(pc -> pc.getId() == 0).findAny().isEmpty()) {
			// 如查 無預設業主時 新增一個預設業主
			DocDeliveryProjCompanyWithCount defaultProjCompany = createDefaultProjCompany(company, projObjKey);
			result.add(defaultProjCompany);
		}
		return result;
	}

	/**
	 * 取得對應的使用者可存取的業主
	 */
	@Override
	public List<DocDeliveryProjCompanyWithCount> getDocDeliveryProjCompanyForUser(Company company, int projObjKey, User currentUser) {
		List<DocDeliveryProjCompanyWithCount> queryResult = docDeliveryProjCompanyDaoIF.getDocDeliveryProjCompaniesWithCount(company.getCompanyKey(), projObjKey)
				.stream().filter(p -> p.canBeAccessedBy(currentUser)).collect(Collectors.toList());
		// The synthesized default is used only when no stored entry passes canBeAccessedBy; if
		// even one stored entry passes, the default is not added, even for a super user.
		if (queryResult.size() > 0) {
			return queryResult;
		} else {
			List<DocDeliveryProjCompanyWithCount> result = new ArrayList<DocDeliveryProjCompanyWithCount>();
			DocDeliveryProjCompanyWithCount defaultProjCompany = createDefaultProjCompany(company, projObjKey);
			// Any other user with no accessible entry gets an empty list.
			if (currentUser.isSuperUser()) {
				// 如果登入使用者是admin 一定可以讀取到預設業主
				result.add(defaultProjCompany);
			}
			return result;
		}
		
	}

	/*
	 * 建立預設的業主（業主ID為０），業主名稱為公司名稱
	 */
	private DocDeliveryProjCompanyWithCount createDefaultProjCompany(Company company, int projObjKey) {
		// The default entry has order 0 and a delivery count of 0, and its name is copied from the
		// company.
		DocDeliveryProjCompanyWithCount defaultProjCompany = new DocDeliveryProjCompanyWithCount();
		defaultProjCompany.setId(0);
		defaultProjCompany.setCompanyKey(company.getCompanyKey());
		defaultProjCompany.setProjObjKey(projObjKey);
		defaultProjCompany.setCompanyName(company.getCompanyName());
		defaultProjCompany.setOrderNo(0);
		defaultProjCompany.setDocDeliveryCount(0);
		return defaultProjCompany;
	}
	
	/**
	 * 取得指定的業主
	 */
	@Override
	@Transactional
	public DocDeliveryProjCompany getDocDeliveryProjCompany(Company company, int projObjKey, int projCompanyId) {
		// Any exception from the DAO lookup, whether from a missing row or any other cause, makes
		// the method return the synthesized default in place of an error.
		try {
			return docDeliveryProjCompanyDaoIF.getDocDeliveryProjCompany(company.getCompanyKey(), projObjKey, projCompanyId);
		} catch (Exception e) {
			return createDefaultProjCompany(company, projObjKey); 
		}
	}
	
	/**
	 * 取得預設的業主
	 */
	@Override
	public DocDeliveryProjCompany getDefaultDocDeliveryProjCompany(Company company, int projObjKey) {
		// A failed lookup falls back to the same unsaved default, so callers always get a
		// non-exceptional result.
		try {
			return docDeliveryProjCompanyDaoIF.getDefaultDocDeliveryProjCompany(company.getCompanyKey(), projObjKey);
		} catch (Exception e) {
			return createDefaultProjCompany(company, projObjKey); 
		}
	}
}
