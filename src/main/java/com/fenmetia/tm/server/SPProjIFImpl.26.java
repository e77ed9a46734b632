package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.MultiValueTreeMap;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SPProjDaoIF;
import com.fenmetia.tm.data.SpOwnedCurriculumFund;
import com.fenmetia.tm.data.SpOwnedVendorFund;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.db.DBUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SPProjIFImpl implements SPProjIF {
	private static final Logger _cat = LoggerFactory.getLogger(SPProjIFImpl.class);

	// Services
	@Autowired
	private SPProjDaoIF spProjDao;
	@Autowired
	private DataSource tmDB;
	@Autowired
	protected DBUtil dbUtil;
	@Autowired
	private TopicIF topicIF;

	// Sp Owned Vendor Fund
	@Override
	public Collection<Integer> batchUpdateSpOwnedVendorFund(Company company, User user, List<FormSetting> allFsList) throws ServerException {
		// Holds the pre-update state used both to pick which rows to update and as the "before"
		// side of the change log.
		Map<Integer, SpOwnedVendorFund> oldSpOvfMap = new HashMap<Integer, SpOwnedVendorFund>();
		if(allFsList == null) {return oldSpOvfMap.keySet();}
		for(FormSetting childFs: allFsList) {
			int vendorFundKey = childFs.getInt("vendorFundKey", -1);
			SpOwnedVendorFund oldSpOvf = null;
			if(vendorFundKey >= 0 && (oldSpOvf = getSpOwnedVendorFund(vendorFundKey)) != null) {
				oldSpOvfMap.put(vendorFundKey, oldSpOvf);
			}
		}
		
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			for(FormSetting childFs: allFsList) {
				int vendorFundKey = childFs.getInt("vendorFundKey", -1);
				SpOwnedVendorFund oldSpOvf = null;
				// Only keys found in the snapshot are written, so a fund with no existing row is
				// never created here.
				if(vendorFundKey >= 0 && (oldSpOvf = oldSpOvfMap.get(vendorFundKey)) != null) {
					// Each field falls back to the stored value, so a form that omits a field
					// leaves that column as it was.
					String vendorName = childFs.getValue("vendor_name", oldSpOvf.getVendorName());
					long contractFund = childFs.getLong("contract_fund", -99999L, oldSpOvf.getContractFund());
					long incomingFund = childFs.getLong("incoming_fund", -99999L, oldSpOvf.getIncomingFund());
					String note = childFs.getValue("note", oldSpOvf.getNote());
					
					this.spProjDao.updateSpOwnedVendorFund(conn, vendorFundKey, vendorName, contractFund, incomingFund, note);
				}
			}
			// All updates commit together; any failure rolls back every row, and no log entries
			// are written.
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Batch Update Sp Owned Vendor Fund failed! " + allFsList, e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		
		// Logging happens after commit and re-reads each fund, so the "after" values are what the
		// database now holds.
		for(FormSetting childFs: allFsList) {
			int vendorFundKey = childFs.getInt("vendorFundKey", -1);
			SpOwnedVendorFund oldSpOvf = null;
			if(vendorFundKey >= 0 && (oldSpOvf = oldSpOvfMap.get(vendorFundKey)) != null) {
				SpOwnedVendorFund newSpOvf = getSpOwnedVendorFund(vendorFundKey);
				makeSpOwnedVendorFundModLogs(company, user, oldSpOvf, newSpOvf);
			}
		}
		return oldSpOvfMap.keySet();
	}

	@Override
	public void makeSpOwnedVendorFundModLogs(Company company, User user, SpOwnedVendorFund oldSpOvf, SpOwnedVendorFund newSpOvf) throws ServerException {
		CtuResourceBundle rb = user.getResourceBundle();
		// Nothing is logged unless both the old and the new snapshot exist.
		if(oldSpOvf == null || newSpOvf == null) {return;}
		StringBuilder logs = new StringBuilder();
		
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ovf_vendor_name"), oldSpOvf.getVendorName(), newSpOvf.getVendorName(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ovf_contract_fund"), oldSpOvf.getContractFundStr(true), newSpOvf.getContractFundStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ovf_incoming_fund"), oldSpOvf.getIncomingFundStr(true), newSpOvf.getIncomingFundStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_ovf_note"), oldSpOvf.getNote(), newSpOvf.getNote(), rb, true);
		
		// A log entry is written only when at least one field produced change text, with a header
		// line naming the fund by its old vendor name.
		if(logs.length() > 0) {
			StringBuilder resultLogs = new StringBuilder();
			LogUtil.addLogMsg(resultLogs, String.format("%s %s: %s", rb.getString("log.changed"), rb.getString("wm.label.sp_ovf"), oldSpOvf.getVendorName()));
			resultLogs.append("\n");
			resultLogs.append(logs);
			this.createSpModLogs(null, company.getCompanyKey(), user.getUserKey(), newSpOvf.getVendorFundKey(), resultLogs);
		}
	}

	@Override
	public void setSpOwnedVendorFundArchived(List<String> vendorFundKeyList) throws ServerException {
		// A null or empty list returns without opening a connection.
		if(vendorFundKeyList == null || vendorFundKeyList.size() <= 0) {return;}
		
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			for(String vendorFundKey: vendorFundKeyList) {
				// A key that fails to parse or to archive is skipped, and the remaining keys still
				// commit.
				try {
					spProjDao.archiveSpOwnedVendorFund(conn, Integer.parseInt(vendorFundKey));
				} catch(Exception e) {}
			}
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Set Sp Owned Vendor Fund Archived failed!", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}

	@Override
	public void defineSpOwnedVendorFundSequence(User user, FormSetting fs) throws ServerException, ValidationException {
		// Groups submitted sequence numbers by parent object, so each parent's funds are
		// renumbered on their own.
		Map<Integer, MultiValueTreeMap> allSeqNoMap = new HashMap<Integer, MultiValueTreeMap>();
		
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();
		List<String> vendorFundKeyList = CtuUtil.makeTokens(fs.getValue("vendorFundKey"), ",");
		int parentObjKey = -1;
		int vendorFundKey = -1;
		String batchAttrSuffix = "";
		for(String vendorFundKeyStr: vendorFundKeyList) {
			vendorFundKey = -1;
			try {
				vendorFundKey = Integer.parseInt(vendorFundKeyStr);
			} catch(Exception e) {}
			// Unparseable or negative keys, and keys with no parent object, are dropped without a
			// validation message.
			if(vendorFundKey < 0) {continue;}	// Vendor fund key must be >= 0
			
			batchAttrSuffix = String.format("_%s", vendorFundKey);
			parentObjKey = fs.getInt("parentObjKey" + batchAttrSuffix, -1);
			if(parentObjKey < 0) {continue;}	// Parent object key must be >= 0
			
			MultiValueTreeMap childSeqNoMap = allSeqNoMap.get(parentObjKey);
			if(childSeqNoMap == null) {
				childSeqNoMap = new MultiValueTreeMap();
				allSeqNoMap.put(parentObjKey, childSeqNoMap);
			}
			// Sequence numbers may repeat within childSeqNoMap, and vendor fund key is unique for each object
			childSeqNoMap.put(fs.getInt("seq_no" + batchAttrSuffix, 0), vendorFundKey);
			// Validation runs after the value is queued, but every error is collected first and
			// thrown before any database write.
			BasicValidation.validatePositiveInteger(fs, "seq_no" + batchAttrSuffix, rb.getString("wm.label.uda_seq_no"), false, true, ve, true, "msg.validation.no_value", "msg.validation.value_must_be_positive", "msg.validation.value_must_be_int");
		}
		if(ve.hasMessage()) {throw ve;}
		
		if(allSeqNoMap.size() > 0) {
			Connection conn = null;
			try {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
				Iterator<Integer> seqNoMapIt = null;
				int seqNo = 0;
				// Each parent's funds are renumbered 1, 2, 3... in the map's iteration order. For
				// example, three funds submitted as 10, 20 and 20 under one parent are stored as
				// 1, 2 and 3, so gaps and repeats do not survive.
				for(Integer tempParentObjKey : allSeqNoMap.keySet()) {
					seqNoMapIt = allSeqNoMap.get(tempParentObjKey).values().iterator();
					seqNo = 0;
					while(seqNoMapIt.hasNext()) {
						vendorFundKey = seqNoMapIt.next();
						seqNo++;
						spProjDao.updateSpOwnedVendorFundSeqNo(conn, vendorFundKey, seqNo);
					}
				}
				conn.commit();
			} catch (Exception e) {
				dbUtil.rollbackQuietly(conn);
				_cat.warn("Define Sp Owned Vendor Fund Sequence failed!", e);
				throw new ServerException(e);
			} finally {
				dbUtil.closeQuietly(conn);
			}
		}
	}

	// Sp Owned Curriculum Fund
	@Override
	public SpOwnedCurriculumFund makeSpOwnedCurriculumFundListSum(List<SpOwnedCurriculumFund> spOcfList) {
		// Each total stays null until a usable value is added, so a field with no values stays
		// apart from a zero sum until getSpIntValue or getSpLongValue converts it.
		Integer planClassesCount = null;
		Integer planPeopleCount = null;
		Integer actualClassesCount = null;
		Integer actualPeopleCount = null;
		Long actualIncomingFund = null;
		if(spOcfList != null) {
			for(SpOwnedCurriculumFund spOvf: spOcfList) {
				if(!isNullSpValue(spOvf.getPlanClassesCount())) {
					planClassesCount = CtuUtil.countIntAdd(planClassesCount, spOvf.getPlanClassesCount());
				}
				if(!isNullSpValue(spOvf.getPlanPeopleCount())) {
					planPeopleCount = CtuUtil.countIntAdd(planPeopleCount, spOvf.getPlanPeopleCount());
				}
				if(!isNullSpValue(spOvf.getActualClassesCount())) {
					actualClassesCount = CtuUtil.countIntAdd(actualClassesCount, spOvf.getActualClassesCount());
				}
				if(!isNullSpValue(spOvf.getActualPeopleCount())) {
					actualPeopleCount = CtuUtil.countIntAdd(actualPeopleCount, spOvf.getActualPeopleCount());
				}
				if(!isNullSpValue(spOvf.getActualIncomingFund())) {
					actualIncomingFund = CtuUtil.countLongAdd(actualIncomingFund, spOvf.getActualIncomingFund());
				}
			}
		}
		// The -1 keys and null references mark this as a computed total rather than a stored fund.
		return new SpOwnedCurriculumFund(-1, -1, -1, -1, -1, -1, null, null, null, null, getSpIntValue(planClassesCount).intValue(), getSpIntValue(planPeopleCount).intValue(), getSpIntValue(actualClassesCount).intValue(), getSpIntValue(actualPeopleCount).intValue(), getSpLongValue(actualIncomingFund).longValue(), null, -1, null);
	}

	@Override
	public Map<Integer, SpOwnedCurriculumFund> makeSpOwnedCurriculumFundAggregatedMapByTaskKey(Project proj, User user, Map<Integer, List<SpOwnedCurriculumFund>> spOcfParentKeyMap, int startingPoint, boolean isShowArchived) throws ServerException {
		Map<Integer, SpOwnedCurriculumFund> spOcfAggregatedTaskKeyMap = new HashMap<Integer, SpOwnedCurriculumFund>();
		// A null project or a negative starting point gives an empty map without calling topicIF.
		if(proj == null || startingPoint < 0) {return spOcfAggregatedTaskKeyMap;}
		List<WorkPackage> progressTaskKeyDescendingChainList = null;
		List<WorkPackage> childProgressTaskKeyDescendingChainList = null;
		List<SpOwnedCurriculumFund> thisSpOcfList = null;
		List<SpOwnedCurriculumFund> childSpOcfList = null;
		progressTaskKeyDescendingChainList = topicIF.getAllSpecWorkPackage(proj, user, false, startingPoint, isShowArchived, isShowArchived, true, true);
		// One getAllSpecWorkPackage call is made per work package, and a fund is added to the
		// total of every package whose subtree includes its parent key.
		for(WorkPackage wp: progressTaskKeyDescendingChainList) {
			childProgressTaskKeyDescendingChainList = topicIF.getAllSpecWorkPackage(proj, user, false, wp.getWorkPackageKey(), isShowArchived, isShowArchived, true, true);
			thisSpOcfList = new ArrayList<SpOwnedCurriculumFund>();
			for(WorkPackage childWp: childProgressTaskKeyDescendingChainList) {
				childSpOcfList = spOcfParentKeyMap.get(childWp.getWorkPackageKey());
				if(childSpOcfList != null) {
					thisSpOcfList.addAll(childSpOcfList);
				}
			}
			spOcfAggregatedTaskKeyMap.put(wp.getWorkPackageKey(), makeSpOwnedCurriculumFundListSum(thisSpOcfList));
		}
		return spOcfAggregatedTaskKeyMap;
	}

	@Override
	public List<FormSetting> separateBatchUpdateSpOwnedCurriculumFundFormSetting(User user, FormSetting fs) throws ValidationException, ServerException {
		List<FormSetting> allFsList = new ArrayList<FormSetting>();
		
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();
		List<String> curriculumFundKeyList = CtuUtil.makeTokens(fs.getValue("curriculumFundKey"), ",");
		FormSetting childFs = null;
		int curriculumFundKey = -1;
		String batchAttrSuffix = "";
		// Splits fields suffixed "_<key>" into one FormSetting per key. Validation reads the
		// suffixed field from the original form.
		for(String curriculumFundKeyStr: curriculumFundKeyList) {
			curriculumFundKey = -1;
			try {
				curriculumFundKey = Integer.parseInt(curriculumFundKeyStr);
			} catch(Exception e) {}
			if(curriculumFundKey < 0) {continue;}
			batchAttrSuffix = String.format("_%s", curriculumFundKey);
			childFs = new FormSetting();
			childFs.put("curriculumFundKey", String.valueOf(curriculumFundKey));
			
			// Separate value
			TMServerUtil.separateBatchFormSettingValue(fs, "obj_key", batchAttrSuffix, childFs);
			// obj_key and summary are checked only when submitted, while the count and fund fields
			// are always checked.
			if(childFs.containsKey("obj_key")) {
				BasicValidation.validateInteger(fs, "obj_key" + batchAttrSuffix, rb.getString("wm.label.sp_ocf_obj_key"), false, false, ve);
			}
			TMServerUtil.separateBatchFormSettingValue(fs, "summary", batchAttrSuffix, childFs);
			if(childFs.containsKey("summary")) {
				BasicValidation.validateEmpty(fs, "summary" + batchAttrSuffix, rb.getString("wm.label.sp_ocf_summary"), false, ve);
			}
			TMServerUtil.separateBatchFormSettingValue(fs, "plan_classes_count", batchAttrSuffix, childFs);
			BasicValidation.validateInteger(fs, "plan_classes_count" + batchAttrSuffix, rb.getString("wm.label.sp_ocf_plan_classes_count"), false, true, ve);
			TMServerUtil.separateBatchFormSettingValue(fs, "plan_people_count", batchAttrSuffix, childFs);
			BasicValidation.validateInteger(fs, "plan_people_count" + batchAttrSuffix, rb.getString("wm.label.sp_ocf_plan_people_count"), false, true, ve);
			TMServerUtil.separateBatchFormSettingValue(fs, "actual_classes_count", batchAttrSuffix, childFs);
			BasicValidation.validateInteger(fs, "actual_classes_count" + batchAttrSuffix, rb.getString("wm.label.sp_ocf_actual_classes_count"), false, true, ve);
			TMServerUtil.separateBatchFormSettingValue(fs, "actual_people_count", batchAttrSuffix, childFs);
			BasicValidation.validateInteger(fs, "actual_people_count" + batchAttrSuffix, rb.getString("wm.label.sp_ocf_actual_people_count"), false, true, ve);
			TMServerUtil.separateBatchFormSettingValue(fs, "actual_incoming_fund", batchAttrSuffix, childFs);
			BasicValidation.validateLong(fs, "actual_incoming_fund" + batchAttrSuffix, rb.getString("wm.label.sp_ocf_actual_incoming_fund"), false, true, ve);
			TMServerUtil.separateBatchFormSettingValue(fs, "note", batchAttrSuffix, childFs);
			
			// Errors are thrown at the end of the first key that has any, so later keys are not
			// validated.
			if(ve.hasMessage()) {throw ve;}
			allFsList.add(childFs);
		}
		return allFsList;
	}

	@Override
	public Collection<Integer> batchCreateSpOwnedCurriculumFund(User user, Project proj, int reportKey, List<FormSetting> allFsList) throws ServerException {
		Map<Integer, Integer> resultKeyMap = new HashMap<Integer, Integer>();
		if(allFsList == null) {return resultKeyMap.values();}
		
		// Finds the next free sequence number per object as the larger of its row count and its
		// highest seqNo. For example, three existing rows with a top seqNo of 7 make the new rows
		// 8, 9 and so on. An object with no rows starts at 1.
		Map<Integer, List<SpOwnedCurriculumFund>> spOcfTaskKeyMap = this.getSpOwnedCurriculumFundMapByObjKey(this.getAllSpOwnedCurriculumFundByReportKey(proj.getProjObjKey(), reportKey, true), false);
		Map<Integer, Integer> spOcfSeqNoMap = new HashMap<Integer, Integer>();
		List<SpOwnedCurriculumFund> childSpOcfList = null;
		for(Integer objKey: spOcfTaskKeyMap.keySet()) {
			childSpOcfList = spOcfTaskKeyMap.get(objKey);
			int seqNo = 0;
			if(childSpOcfList != null) {
				seqNo = childSpOcfList.size();
				for(SpOwnedCurriculumFund spOcf: childSpOcfList) {
					if(seqNo < spOcf.getSeqNo()) {
						seqNo = spOcf.getSeqNo();
					}
				}
			}
			spOcfSeqNoMap.put(objKey, seqNo);
		}
		
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			for(FormSetting childFs: allFsList) {
				int curriculumFundKey = childFs.getInt("curriculumFundKey", -1);
				// curriculumFundKey is the submitted key, and it is mapped to the newly generated
				// key. A repeated submitted key still creates a row, but only its last generated
				// key is returned.
				if(curriculumFundKey < 0) {continue;}
				int newCurriculumFundKey = this.genSpKey(conn);
				resultKeyMap.put(curriculumFundKey, newCurriculumFundKey);
				int objKey = childFs.getInt("obj_key", 0);
				String summary = childFs.getValue("summary");
				int planClassesCount = childFs.getInt("plan_classes_count", -99999);
				int planPeopleCount = childFs.getInt("plan_people_count", -99999);
				int actualClassesCount = childFs.getInt("actual_classes_count", -99999);
				int actualPeopleCount = childFs.getInt("actual_people_count", -99999);
				long actualIncomingFund = childFs.getLong("actual_incoming_fund", -99999L);
				String note = childFs.getValue("note");
				
				// The parent object key is stored as 0 when the project has no task for obj_key.
				TaskBase childTaskBase = proj.getTaskByTaskObjKey(objKey);
				
				Integer seqNo = spOcfSeqNoMap.get(objKey);
				if(seqNo == null) {seqNo = 0;}
				// The counter is written back so several new rows for the same object get
				// consecutive numbers.
				++seqNo;
				spOcfSeqNoMap.put(objKey, seqNo);
				
				this.spProjDao.createSpOwnedCurriculumFund(conn, proj.getProjObjKey(), newCurriculumFundKey, objKey, 
						(childTaskBase != null ? childTaskBase.getParentObjKey() : 0), 
						reportKey, user.getUserKey(), summary, planClassesCount, planPeopleCount, actualClassesCount, 
						actualPeopleCount, actualIncomingFund, note, seqNo, "N");
			}
			// Every row, its generated key and its sequence number commit together, or all roll
			// back.
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Batch Create Sp Owned Curriculum Fund failed! " + allFsList, e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		
		return resultKeyMap.values();
	}

	@Override
	public Collection<Integer> batchUpdateSpOwnedCurriculumFund(Company company, User user, List<FormSetting> allFsList) throws ServerException {
		// Same three-pass pattern as the vendor fund batch update: snapshot, one transaction, then
		// change logs from a re-read.
		Map<Integer, SpOwnedCurriculumFund> oldSpOcfMap = new HashMap<Integer, SpOwnedCurriculumFund>();
		if(allFsList == null) {return oldSpOcfMap.keySet();}
		for(FormSetting childFs: allFsList) {
			int curriculumFundKey = childFs.getInt("curriculumFundKey", -1);
			SpOwnedCurriculumFund oldSpOcf = null;
			if(curriculumFundKey >= 0 && (oldSpOcf = getSpOwnedCurriculumFund(curriculumFundKey)) != null) {
				oldSpOcfMap.put(curriculumFundKey, oldSpOcf);
			}
		}
		
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			for(FormSetting childFs: allFsList) {
				int curriculumFundKey = childFs.getInt("curriculumFundKey", -1);
				SpOwnedCurriculumFund oldSpOcf = null;
				// Only funds that existed before the transaction are updated, and omitted fields
				// keep their stored values.
				if(curriculumFundKey >= 0 && (oldSpOcf = oldSpOcfMap.get(curriculumFundKey)) != null) {
					String summary = childFs.getValue("summary", oldSpOcf.getSummary());
					int planClassesCount = childFs.getInt("plan_classes_count", -99999, oldSpOcf.getPlanClassesCount());
					int planPeopleCount = childFs.getInt("plan_people_count", -99999, oldSpOcf.getPlanPeopleCount());
					int actualClassesCount = childFs.getInt("actual_classes_count", -99999, oldSpOcf.getActualClassesCount());
					int actualPeopleCount = childFs.getInt("actual_people_count", -99999, oldSpOcf.getActualPeopleCount());
					long actualIncomingFund = childFs.getLong("actual_incoming_fund", -99999L, oldSpOcf.getActualIncomingFund());
					String note = childFs.getValue("note", oldSpOcf.getNote());
					
					this.spProjDao.updateSpOwnedCurriculumFund(conn, curriculumFundKey, summary, planClassesCount, planPeopleCount, actualClassesCount, actualPeopleCount, actualIncomingFund, note);
				}
			}
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Batch Update Sp Owned Curriculum Fund failed! " + allFsList, e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		
		// Runs only after a successful commit, so each log compares the snapshot with the
		// committed row.
		for(FormSetting childFs: allFsList) {
			int curriculumFundKey = childFs.getInt("curriculumFundKey", -1);
			SpOwnedCurriculumFund oldSpOcf = null;
			if(curriculumFundKey >= 0 && (oldSpOcf = oldSpOcfMap.get(curriculumFundKey)) != null) {
				SpOwnedCurriculumFund newSpOcf = getSpOwnedCurriculumFund(curriculumFundKey);
				makeSpOwnedCurriculumFundModLogs(company, user, oldSpOcf, newSpOcf);
			}
		}
		return oldSpOcfMap.keySet();
	}

}
