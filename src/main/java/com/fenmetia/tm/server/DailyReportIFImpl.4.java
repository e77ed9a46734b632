/*
 * Service operations for daily report settings in three groups: rows keyed by an rc/sl key pair,
 * equipment category rows keyed by a category key, and question rows keyed by a reference number.
 * Reads and counts pass caller-built SQL fragments, wrapped in Literal, to the injected DAO, and
 * the existence checks build such fragments and count the matches. Batch methods read a
 * comma-separated list of row numbers from the form and find each row's fields by appending "_"
 * and the row number to the field names. Validation methods collect every row's errors into one
 * ValidationException and check the same per-row fields that the batch update methods write.
 * Question creation takes the lowest free reference number below 20 while holding the instance
 * lock.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.DailyReportEquipmentCategory;
import com.fenmetia.tm.data.DailyReportEquipmentCategorySetting;
import com.fenmetia.tm.data.DailyReportHumanResource;
import com.fenmetia.tm.data.DailyReportHumanResourceSetting;
import com.fenmetia.tm.data.DailyReportQuestionSetting;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DailyReportDaoIF;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import org.apache.commons.lang3.Strings;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DailyReportIFImpl implements DailyReportIF {
	
	/**
	 * Spring injects this DAO, and every load, save, update, delete and count in this class goes
	 * through it.
	 */
	@Autowired
	private DailyReportDaoIF dailyReportDao;
	
	// --- Daily Report Human Resource ----------------------------------------------------------------------
	public DailyReportHumanResource filterDailyReportHumanResource(
			List<DailyReportHumanResource> hrList, int rcObjKey, int slObjKey) {
		
		// Linear scan that returns the first element whose keys both match, so the earliest
		// duplicate wins; a null list or no match gives null.
		if(hrList != null) {
			for(DailyReportHumanResource hr : hrList) {
				if(hr.getRcObjKey() == rcObjKey && hr.getSlObjKey() == slObjKey) {
					return hr;
				}
			}
		}
		
		return null;
	}
	
	@Override
	public List<DailyReportHumanResourceSetting> findDailyReportHumanResourceSettings(
			int companyKey, int projObjKey, String extraWhere) {
		// Callers in this class pass either an empty string or fragments that start with " AND "
		// and use the drhs alias.
		return dailyReportDao.findDailyReportHumanResourceSettings(companyKey, projObjKey,
				new Literal(extraWhere));
	}
	
	@Override
	public int countDailyReportHumanResourceSettings(int companyKey, int projObjKey, String extraWhere) {
		return dailyReportDao.countDailyReportHumanResourceSettings(companyKey, projObjKey,
				new Literal(extraWhere));
	}

	@Override
	public List<DailyReportHumanResourceSetting> getAllDailyReportHumanResourceSettings(
			int companyKey, int projObjKey) {
		// An empty fragment adds nothing beyond the company and project keys.
		return findDailyReportHumanResourceSettings(companyKey, projObjKey, "");
	}
	
	@Override
	@Transactional
	public void joinDailyReportHumanResourceSettings(int companyKey, User user, int projObjKey,
			FormSetting fs) {
		
		// Element 0 of the parsed pair is taken as the rc key and element 1 as the sl key.
		int[] hrRcSlKey = CtuUtil.parsePairs(fs.getValue("hrRcSlKey"));
		int rcObjKey = hrRcSlKey[0];
		int slObjKey = hrRcSlKey[1];
		
		// Passing -1, -1 drops the exclusion clause, so any row in the project with this code
		// counts. Because of short-circuit evaluation, the DAO lookup by key pair runs only when
		// the code is free.
		boolean isDuplicated = isDailyReportHumanResourceSettingCodeExisted(companyKey, projObjKey,
				fs.getValue("hr_code"), -1, -1) ||
			dailyReportDao.loadDailyReportHumanResourceSetting(companyKey, projObjKey,
				rcObjKey, slObjKey) != null;
		
		if(isDuplicated) {
			// Thrown before anything is built or saved, so no partial row is written.
			throw new PrimaryKeyViolationException("dupilate human resource setting RC and SL code!!");
		}
		
		String seqNoStr = fs.getValue("seq_no");
		
		DailyReportHumanResourceSetting hrSetting = new DailyReportHumanResourceSetting();
		// A blank seq_no puts the row after the current maximum, for example a max of 7.0 gives
		// 8.0. Non-numeric text makes Double.parseDouble throw NumberFormatException.
		if(seqNoStr.isEmpty()) {
			hrSetting.setSeqNo(dailyReportDao.getAvailMaxSeqNo(companyKey, projObjKey) + 1);
		}
		else {
			hrSetting.setSeqNo(Double.parseDouble(seqNoStr));
		}
		hrSetting.setCompanyKey(companyKey);
		hrSetting.setProjObjKey(projObjKey);
		hrSetting.setRcObjKey(rcObjKey);
		hrSetting.setSlObjKey(slObjKey);
		hrSetting.setEmpTypeCode(fs.getValue("emp_type_code"));
		hrSetting.setHrCode(fs.getValue("hr_code"));
		hrSetting.setNote(fs.getValue("note"));
		
		// Fills the insert audit fields from the acting user and must run before save so they are
		// persisted with the row.
		UserTraceable.setInsValue(hrSetting, user);
		dailyReportDao.save(hrSetting);
	}

	@Override
	public void validateBatchDailyReportHumanResourceSetting(int companyKey, int projObjKey,
			CtuResourceBundle rb, FormSetting fs) throws ValidationException {
		
		// One exception gathers the messages from all rows, so the user sees every failing field
		// at once instead of only the first.
		ValidationException ve = new ValidationException();
		
		String hrSettingRowNo = fs.getValue("hrSettingRowNo");
		// For example, "3,5" gives the suffixes "_3" and "_5", which address fields such as
		// seq_no_3 and hr_code_5.
		List<String> rowNoList = CtuUtil.makeTokens(hrSettingRowNo, ",");
		
		for(String rowNo : rowNoList) {
			String fsNameSuffix = "_" + rowNo;
			// A key that is absent from the form becomes 0.
			int rcObjKey = fs.getInt("rcObjKey" + fsNameSuffix, 0);
			int slObjKey = fs.getInt("slObjKey" + fsNameSuffix, 0);
			
			// Validate seqNo
			BasicValidation.validateDouble(fs, "seq_no" + fsNameSuffix,
					rb.getString("wm.label.daily_report_human_resource_seq_no"),
					false, false, ve);
			
			// Validate hrCode
			BasicValidation.validateStringLength(fs, "hr_code" + fsNameSuffix, 
					rb.getString("wm.label.daily_report_human_resource_hr_code"), true, 255, ve, rb);
			
			String hrCode = fs.getValue("hr_code" + fsNameSuffix);
			// The duplicate check runs only for a non-empty code on a row with at least one
			// positive key. The row's own keys are passed in, so its current code is not counted
			// against itself.
			if(!hrCode.isEmpty() && (rcObjKey > 0 || slObjKey > 0)) {
				if(isDailyReportHumanResourceSettingCodeExisted(companyKey, projObjKey,
						hrCode, rcObjKey, slObjKey)) {
					ve.addMessage("hr_code" + fsNameSuffix, rb.getString("wm.label.daily_report_human_resource_hr_code"),
							false, "msg.validation.data_is_repeat");
					fs.markLabel("hr_code" + fsNameSuffix);
				}
			}
		}
		
		if(ve.hasMessage()) {
			throw ve;
		}
	}

	@Override
	public boolean isDailyReportHumanResourceSettingCodeExisted(
			int companyKey, int projObjKey, String hrCode, int ignoreRcObjKey, int ignoreSlObjKey) {
		
		StringBuilder extraWhere = new StringBuilder();
		
		// Single quotes are doubled so the code sits inside a SQL string literal, for example
		// O'Neil becomes 'O''Neil'.
		extraWhere.append(" AND drhs.hr_code = '").append(
				Strings.CS.replace(hrCode, "'", "''")).append("'");
		
		// With keys 4 and 9 this appends "(drhs.rc_obj_key != 4 OR drhs.sl_obj_key != 9)". That
		// leaves out only the row matching both keys, so rows that share just one key still count.
		if(ignoreRcObjKey >= 0 || ignoreSlObjKey >= 0) {
			extraWhere.append(" AND ");
			extraWhere.append(String.format("(drhs.rc_obj_key != %d OR drhs.sl_obj_key != %d)",
					ignoreRcObjKey, ignoreSlObjKey));
		}
		
		int count = countDailyReportHumanResourceSettings(companyKey, projObjKey,
				extraWhere.toString());
		return (count > 0);
	}

	@Override
	@Transactional
	public void batchUpdateDailyReportHumanResourceSetting(int companyKey, int projObjKey,
			FormSetting fs) {
		
		String hrSettingRowNo = fs.getValue("hrSettingRowNo");
		List<String> rowNoList = CtuUtil.makeTokens(hrSettingRowNo, ",");
		
		// Each row is looked up by its key pair. Rows that are not found are skipped without
		// error, and the keys themselves are never changed, only the sequence, type, code and
		// note.
		for(String rowNo : rowNoList) {
			String fsNameSuffix = "_" + rowNo;
			String empTypeCode = fs.getValue("emp_type_code" + fsNameSuffix);
			String hrCode = fs.getValue("hr_code" + fsNameSuffix);
			String note = fs.getValue("note" + fsNameSuffix);
			int rcObjkey = fs.getInt("rcObjKey" + fsNameSuffix, 0);
			int slObjkey = fs.getInt("slObjKey" + fsNameSuffix, 0);
			double seqNo = 0;
			
			String seqNoStr = fs.getValue("seq_no" + fsNameSuffix);
			if(seqNoStr.isEmpty()) {
				// A blank sequence queries the maximum again for each row rather than once per
				// batch.
				seqNo = dailyReportDao.getAvailMaxSeqNo(companyKey, projObjKey) + 1;
			}
			else {
				seqNo = Double.parseDouble(seqNoStr);
			}
			
			DailyReportHumanResourceSetting hrSetting =
					dailyReportDao.loadDailyReportHumanResourceSetting(
							companyKey, projObjKey, rcObjkey, slObjkey);
			if(hrSetting != null) {
				hrSetting.setSeqNo(seqNo);
				hrSetting.setEmpTypeCode(empTypeCode);
				hrSetting.setHrCode(hrCode);
				hrSetting.setNote(note);
				
				dailyReportDao.saveOrUpdate(hrSetting);
			}
		}
	}
	
	@Override
	@Transactional
	public synchronized void resequenceDailyReportHumanResourceSetting(int companyKey, int projObjKey,
			FormSetting fs) {
		
		// Rows are numbered 1, 2, 3 in the order of the form's row list. Rows that are not found
		// do not use up a number: for the list "2,7,4" with row 7 missing, row 2 gets 1 and row 4
		// gets 2.
		String hrSettingRowNo = fs.getValue("hrSettingRowNo");
		List<String> rowNoList = CtuUtil.makeTokens(hrSettingRowNo, ",");
		
		double seqNo = 1;
		for(String rowNo : rowNoList) {
			String fsNameSuffix = "_" + rowNo;
			int rcObjkey = fs.getInt("rcObjKey" + fsNameSuffix, 0);
			int slObjkey = fs.getInt("slObjKey" + fsNameSuffix, 0);
			
			DailyReportHumanResourceSetting hrSetting =
					dailyReportDao.loadDailyReportHumanResourceSetting(
							companyKey, projObjKey, rcObjkey, slObjkey);
			if(hrSetting != null) {
				// The post-increment assigns the current number and then advances it for the next
				// row that is found.
				hrSetting.setSeqNo(seqNo++);
				
				dailyReportDao.saveOrUpdate(hrSetting);
			}
		}
	}

	@Override
	@Transactional
	public void batchDeleteDailyReportHumanResourceSetting(int companyKey, int projObjKey,
			FormSetting fs) {
		
		String hrSettingRowNo = fs.getValue("hrSettingRowNo");
		List<String> rowNoList = CtuUtil.makeTokens(hrSettingRowNo, ",");
		
		// Each existing row is deleted, and unknown key pairs are skipped silently.
		for(String rowNo : rowNoList) {
			String fsNameSuffix = "_" + rowNo;
			int rcObjkey = fs.getInt("rcObjKey" + fsNameSuffix, 0);
			int slObjkey = fs.getInt("slObjKey" + fsNameSuffix, 0);
			
			DailyReportHumanResourceSetting hrSetting =
					dailyReportDao.loadDailyReportHumanResourceSetting(
							companyKey, projObjKey, rcObjkey, slObjkey);
			if(hrSetting != null) {
				dailyReportDao.delete(hrSetting);
			}
		}
	}
	
	// --- Daily Report Equipment Category --------------------------------------------------------------------
	@Override
	public List<DailyReportEquipmentCategory> getDailyReportEquipmentCategories(
			int dailyReportKey, boolean isIncludeDummyData) {
		// The flag only picks which DAO query runs, and the result is returned as the DAO gives
		// it.
		if(isIncludeDummyData) {
			return dailyReportDao.loadDailyReportEquipmentCategoriesIncludeDummyData(dailyReportKey);
		}
		else {
			return dailyReportDao.loadDailyReportEquipmentCategories(dailyReportKey);
		}
	}
	
	public DailyReportEquipmentCategory filterDailyReportEquipmentCategory(
			List<DailyReportEquipmentCategory> eqList, int categoryObjKey) {
		
		// Same first-match rule as the rc/sl lookup, keyed only by the category key; a null list
		// gives null.
		if(eqList != null) {
			for(DailyReportEquipmentCategory eq : eqList) {
				if(eq.getCategoryObjKey() == categoryObjKey) {
					return eq;
				}
			}
		}
		
		return null;
	}
	
	@Override
	public List<DailyReportEquipmentCategorySetting> findDailyReportEquipmentCategorySettings(
			int companyKey, int projObjKey, String extraWhere) {
		return dailyReportDao.findDailyReportEquipmentCategorySettings(companyKey, projObjKey,
				new Literal(extraWhere));
	}

	@Override
	public int countDailyReportEquipmentCategorySettings(int companyKey, int projObjKey,
			String extraWhere) {
		return dailyReportDao.countDailyReportEquipmentCategorySettings(companyKey, projObjKey,
				new Literal(extraWhere));
	}

	@Override
	public List<DailyReportEquipmentCategorySetting> getAllDailyReportEquipmentCategorySettings(
			int companyKey, int projObjKey) {
		return findDailyReportEquipmentCategorySettings(companyKey, projObjKey, "");
	}

	@Override
	@Transactional
	public void joinDailyReportEquipmentCategorySettings(int companyKey, int projObjKey,
			FormSetting fs) {
		
		// Read with no default, unlike the batch methods that fall back to 0.
		int categoryObjKey = fs.getInt("category_obj_key");
		// An existing row with this category key blocks the insert. The fragment uses the dres
		// alias expected by the equipment queries.
		List<DailyReportEquipmentCategorySetting> eqSettingList = findDailyReportEquipmentCategorySettings(
				companyKey, projObjKey, " AND dres.category_obj_key = " + categoryObjKey);
		
		if(!eqSettingList.isEmpty()) {
			throw new PrimaryKeyViolationException();
		}
		
		String seqNoStr = fs.getValue("seq_no");
		
		DailyReportEquipmentCategorySetting eqSetting = new DailyReportEquipmentCategorySetting();
		if(seqNoStr.isEmpty()) {
			eqSetting.setSeqNo(dailyReportDao.getAvailMaxSeqNo(companyKey, projObjKey) + 1);
		}
		else {
			eqSetting.setSeqNo(Double.parseDouble(seqNoStr));
		}
		eqSetting.setCompanyKey(companyKey);
		eqSetting.setCategoryObjKey(categoryObjKey);
		eqSetting.setCategoryCode(fs.getValue("category_code"));
		eqSetting.setNote(fs.getValue("note"));
		
		dailyReportDao.save(eqSetting);
	}

	@Override
	public void validateBatchDailyReportEquipmentCategorySetting(int companyKey, int projObjKey,
			CtuResourceBundle rb, FormSetting fs) throws ValidationException {
		
		ValidationException ve = new ValidationException();
		
		String eqSettingRowNo = fs.getValue("eqSettingRowNo");
		List<String> rowNoList = CtuUtil.makeTokens(eqSettingRowNo, ",");
		
		for(String rowNo : rowNoList) {
			String fsNameSuffix = "_" + rowNo;
			int categoryObjKey = fs.getInt("categoryObjKey" + fsNameSuffix, 0);
			
			// Validate seqNo
			BasicValidation.validateDouble(fs, "seq_no" + fsNameSuffix,
					rb.getString("wm.label.daily_report_equipment_category_seq_no"),
					false, false, ve);
			
			// Validate categoryCode
			BasicValidation.validateStringLength(fs, "category_code" + fsNameSuffix, 
					rb.getString("wm.label.daily_report_equipment_category_category_code"),
					true, 255, ve, rb);
			
			String categoryCode = fs.getValue("category_code" + fsNameSuffix);
			// Checked only for a non-empty code on a row with a positive category key, and the
			// row's own key is excluded from the count.
			if(!categoryCode.isEmpty() && categoryObjKey > 0) {
				if(isDailyReportEquipmentCategorySettingCodeExisted(companyKey, projObjKey,
						categoryCode, categoryObjKey)) {
					ve.addMessage("category_code" + fsNameSuffix,
							rb.getString("wm.label.daily_report_equipment_category_category_code"),
							false, "msg.validation.data_is_repeat");
					fs.markLabel("category_code" + fsNameSuffix);
				}
			}
		}
		
		if(ve.hasMessage()) {
			throw ve;
		}
	}
	
	@Override
	public boolean isDailyReportEquipmentCategorySettingCodeExisted(
			int companyKey, int projObjKey, String categoryCode, int ignoreCategoryObjKey) {
		
		StringBuilder extraWhere = new StringBuilder();
		
		extraWhere.append(" AND dres.category_code = '").append(
				Strings.CS.replace(categoryCode, "'", "''")).append("'");
		
		// A negative key such as -1 skips the exclusion, so every row with the code counts.
		if(ignoreCategoryObjKey >= 0) {
			extraWhere.append(" AND dres.category_obj_key != ").append(ignoreCategoryObjKey);
		}
		
		int count = countDailyReportEquipmentCategorySettings(companyKey, projObjKey,
				extraWhere.toString());
		return (count > 0);
	}
	
	@Override
	@Transactional
	public void batchUpdateDailyReportEquipmentCategorySetting(int companyKey, int projObjKey,
			FormSetting fs) {
		
		String eqSettingRowNo = fs.getValue("eqSettingRowNo");
		List<String> rowNoList = CtuUtil.makeTokens(eqSettingRowNo, ",");
		
		for(String rowNo : rowNoList) {
			String fsNameSuffix = "_" + rowNo;
			String categoryCode = fs.getValue("category_code" + fsNameSuffix);
			String note = fs.getValue("note" + fsNameSuffix);
			int categoryObjKey = fs.getInt("categoryObjKey" + fsNameSuffix, 0);
			double seqNo = 0;
			
			String seqNoStr = fs.getValue("seq_no" + fsNameSuffix);
			if(seqNoStr.isEmpty()) {
				seqNo = dailyReportDao.getAvailMaxSeqNo(companyKey, projObjKey) + 1;
			}
			else {
				seqNo = Double.parseDouble(seqNoStr);
			}
			
			// The lookup uses only the company and category keys, so projObjKey plays no part in
			// choosing the row.
			DailyReportEquipmentCategorySetting eqSetting =
					dailyReportDao.loadDailyReportEquipmentCategorySetting(
							companyKey, categoryObjKey);
			if(eqSetting != null) {
				eqSetting.setSeqNo(seqNo);
				eqSetting.setCategoryCode(categoryCode);
				eqSetting.setNote(note);
				
				dailyReportDao.saveOrUpdate(eqSetting);
			}
		}
	}
	
	@Override
	@Transactional
	public synchronized void resequenceDailyReportEquipmentCategorySetting(int companyKey, int projObjKey,
			FormSetting fs) {
		
		String eqSettingRowNo = fs.getValue("eqSettingRowNo");
		List<String> rowNoList = CtuUtil.makeTokens(eqSettingRowNo, ",");
		
		double seqNo = 1;
		for(String rowNo : rowNoList) {
			String fsNameSuffix = "_" + rowNo;
			int categoryObjKey = fs.getInt("categoryObjKey" + fsNameSuffix, 0);
			
			DailyReportEquipmentCategorySetting eqSetting =
					dailyReportDao.loadDailyReportEquipmentCategorySetting(
							companyKey, categoryObjKey);
			if(eqSetting != null) {
				eqSetting.setSeqNo(seqNo++);
				
				dailyReportDao.saveOrUpdate(eqSetting);
			}
		}
	}

	@Override
	@Transactional
	public void batchDeleteDailyReportEquipmentCategorySetting(int companyKey, int projObjKey,
			FormSetting fs) {
		
		String eqSettingRowNo = fs.getValue("eqSettingRowNo");
		List<String> rowNoList = CtuUtil.makeTokens(eqSettingRowNo, ",");
		
		for(String rowNo : rowNoList) {
			String fsNameSuffix = "_" + rowNo;
			int categoryObjKey = fs.getInt("categoryObjKey" + fsNameSuffix, 0);
			
			DailyReportEquipmentCategorySetting eqSetting =
					dailyReportDao.loadDailyReportEquipmentCategorySetting(
							companyKey, categoryObjKey);
			if(eqSetting != null) {
				dailyReportDao.delete(eqSetting);
			}
		}
	}

	// --- Daily Report Question Setting ----------------------------------------------------------------------
	@Override
	public Optional<DailyReportQuestionSetting> getDailyReportQuestionSetting(int companyKey,
			int projObjKey, int questionRefNo) {
		// Optional.of throws NullPointerException when the DAO returns null. That exception, like
		// any other RuntimeException from the DAO, is caught, so both cases return an empty
		// Optional.
		try {
			return Optional.of(
					dailyReportDao.loadDailyReportQuestionSetting(companyKey, projObjKey,
							questionRefNo));
		}
		catch(RuntimeException e) {
			// not found: fall through to an empty result
		}
		
		return Optional.empty();
	}

	@Override
	public List<DailyReportQuestionSetting> findDailyReportQuestionSettings(int companyKey,
			int projObjKey, String extraWhere) {
		return dailyReportDao.findDailyReportQuestionSettings(companyKey, projObjKey,
				new Literal(extraWhere));
	}

	@Override
	public int countDailyReportQuestionSettings(int companyKey, int projObjKey,
			String extraWhere) {
		return dailyReportDao.countDailyReportQuestionSettings(companyKey, projObjKey,
				new Literal(extraWhere));
	}

	@Override
	public List<DailyReportQuestionSetting> getAllDailyReportQuestionSettings(int companyKey,
			int projObjKey, boolean doProcess) {
		List<DailyReportQuestionSetting> list = findDailyReportQuestionSettings(companyKey, projObjKey,
				"");
		
		// When asked, the list drops disabled questions, is sorted by seqNo, and is renumbered 1
		// to n in memory; no save call is made here. For example, enabled seqNos 4.0 and 2.5
		// become 1 and 2 in that order.
		if(doProcess) {
			// AtomicInteger gives the lambda a counter it can change, which a plain local int
			// cannot be inside a lambda.
			AtomicInteger counter = new AtomicInteger(1);
			
			// filter enabled, sorted by seqNo
			list = list.stream()
				.filter(DailyReportQuestionSetting::checkEnabled)
				.sorted(Comparator.comparing(DailyReportQuestionSetting::getSeqNo))
				.collect(Collectors.toList());
			
			// re-sequence
			list.forEach(x -> x.setSeqNo(counter.getAndIncrement()));
		}
		
		return list;
	}

	@Override
	@Transactional
	public synchronized int createDailyReportQuestionSetting(int companyKey, CtuResourceBundle rb,
			int projObjKey, FormSetting fs) throws ValidationException, ServerException {
		
		String title = fs.getValue("title");
		// generate questionRefNo (max count: 0~19), also validates the question limit count
		int questionRefNo = generateDailyReportQuestionRefNo(companyKey, projObjKey, rb);
		
		//create
		DailyReportQuestionSetting questionSetting = new DailyReportQuestionSetting();
		questionSetting.setCompanyKey(companyKey);
		questionSetting.setProjObjKey(projObjKey);
		questionSetting.setQuestionRefNo(questionRefNo);
		questionSetting.setType(fs.getValue("type"));
		questionSetting.setTitle(title);
		questionSetting.setOptionType(fs.getValue("option_type"));
		questionSetting.setOptions(fs.getValue("options"));
		questionSetting.setNeedAttachment(fs.getBoolean("need_attachment"));
		questionSetting.setIsDefault(fs.getBoolean("is_default"));
		questionSetting.setEnabled(fs.getBoolean("enabled"));
		// The new question is placed after the current maximum sequence.
		questionSetting.setSeqNo(dailyReportDao.getAvailMaxSeqNo(
				companyKey, projObjKey) + 1);
		
		dailyReportDao.save(questionSetting);
		return questionRefNo;
	}

	@Override
	public synchronized int generateDailyReportQuestionRefNo(int companyKey, int projObjKey,
			CtuResourceBundle rb) throws ServerException, ValidationException {
		
		// Unprocessed results are used so that disabled questions still hold their reference
		// numbers and still count toward the limit.
		List<DailyReportQuestionSetting> allQuestionList = getAllDailyReportQuestionSettings(
				companyKey, projObjKey, false);
		
		int limitCount = 20;
		// For example, 19 existing questions gives 20, which is allowed, while 20 existing
		// questions gives 21, which is rejected.
		if((allQuestionList.size() + 1) > limitCount) {
			ValidationException ve = new ValidationException();
			ve.addMessage(MessageFormat.format(
					rb.getString("msg.validation.daily_report_question_setting_count_out_of_range"),
					limitCount));
			throw ve;
		}
		
		List<Integer> existedQuestionRefNoList = new ArrayList<>();
		for(DailyReportQuestionSetting question : allQuestionList) {
			existedQuestionRefNoList.add(question.getQuestionRefNo());
		}
		
		// Returns the lowest number from 0 to 19 that is not in use, for example {0, 1, 3} gives
		// 2. Both methods lock the same instance, and the lock is reentrant, so creation keeps the
		// lock from choosing the number until the save.
		for(int i = 0; i < limitCount; i++) {
			if(!existedQuestionRefNoList.contains(i)) {
				return i;
			}
		}
		
		throw new ServerException("generating questionRefNo failed!");
	}

}
