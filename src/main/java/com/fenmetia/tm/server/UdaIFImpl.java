/*
 * Maintains UDA, SDA and BIA definitions for projects, worksheets, company materials and issue
 * types, and converts multi-layer selection trees between JSON and Excel sheets. Writes go through
 * the DAOs inside transactions, and many of them end by dropping the cached project, object or
 * issue module so later reads reload it. Definitions within a set carry sequence numbers, which
 * the reorder methods rewrite as 1..n after adds, deletes and moves. Aggregated UDAs own companion
 * UDAs in set 1, whose ref numbers are kept as "type:refNo" pairs in aggregation_pattern, so
 * adding, updating and deleting one touches both. The Excel checks, the parser, the export and the
 * merge all share the "objKey:value" cell format and the layer-name row at startRow.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.MarsBiaDef;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.MarsUdaTag;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.SdaSetBase;
import com.fenmetia.tm.data.SdaSetDef;
import com.fenmetia.tm.data.TagFile;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.UdaEnabled;
import com.fenmetia.tm.data.UdaMultiLayerSelection;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetUda;
import com.fenmetia.tm.data.dao.BiaDefDaoIF;
import com.fenmetia.tm.data.dao.MarsBiaDefDaoIF;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.MarsUdaDefDaoIF;
import com.fenmetia.tm.data.dao.MasterDataDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.SdaDefDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.data.dao.UdaDefDaoIF;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.aggregate.AggregateTopicUda;
import com.fenmetia.tm.server.aggregate.AggregateUda;
import com.fenmetia.tm.server.aggregate.AggregateUdaUtil;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.server.migration.mars_uda_def_add_showTotalOnSummary.MarsUdaDefMigration;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UdaIFImpl implements UdaIF {
	private static final Logger logger = LoggerFactory.getLogger(UdaIF.class);

	private static final int MARS_UDA_SET = 1;
	private static final int MATERIAL_UDA_SET = 9;
	/**
	 * DOC_BIA_SET also serves as the uda set that convertSdaSetToUdaSet returns for document SDA
	 * sets, and as the set for document BIAs.
	 */
	private static final int DOC_BIA_SET = 5;
	private static final int WORKSHEET_UDA_SET = 16;
	/**
	 * Master-data UDAs are the only worksheet UDAs whose values doDeleteWorkSheetUdaDef clears.
	 * Their set also selects the master-data level in doAddWorkSheetUdaDef.
	 */
	private static final int MASTER_DATA_UDA_SET = 17;
	/**
	 * Project BIAs are read, enabled and renumbered under this negative set number.
	 */
	private static final int PROJ_BIA_SET = -1;
	/**
	 * createSdaDefFromBase adds this offset to a base's sequence number, so a base at 2 becomes
	 * 102 and sorts after UDAs numbered below 100 until the set is renumbered.
	 */
	private static final int SDA_SEQ_OFFSET = 100;
	/**
	 * validateUdaSetting requires both operand attributes for this type.
	 */
	private static final int CALCULATION_UDA_TYPE = 19;
	private static final int TABLE_UDA_TYPE = 18;
	/**
	 * When this value is passed to isOfType as the wanted type, it matches any type in
	 * VALUE_TYPE_LIST rather than itself.
	 */
	private static final int VALUE_TYPES = 1811;
	private static final int[] VALUE_TYPE_LIST = {1, 8, 11};
	private static final String[] AGGREGATION_TYPES = {"sum", "avg", "min", "max"};

	@Autowired
	private UdaDefDaoIF udaDefDao;
	@Autowired
	private MarsUdaDefDaoIF marsUdaDefDao;
	@Autowired
	private SdaDefDaoIF sdaDefDao;
	@Autowired
	private BiaDefDaoIF biaDefDao;
	@Autowired
	private MarsBiaDefDaoIF marsBiaDefDao;
	@Autowired
	private TaskDaoIF taskDao;
	@Autowired
	private ProjectDaoIF projectDao;
	@Autowired
	private TopicDaoIF topicDao;
	@Autowired
	private MasterDataDaoIF masterDataDao;
	@Autowired
	private MarsDaoIF marsDao;
	@Autowired
	private GenKey genKey;
	@Autowired
	private ObjIF objIF;
	@Autowired
	private ProjectIF projectIF;
	@Autowired
	private WorkSheetIF workSheetIF;
	@Autowired
	private CompanyIF companyIF;
	@Autowired
	private MarsIF marsIF;

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	// ---- UDA definitions --------------------------------------------------------------------

	@Override
	public UdaDef getUdaDef(int parentObjKey, int udaSet, int udaRefNo) {
		// A missing row surfaces from the DAO as EmptyResultDataAccessException and becomes null
		// here; the update and delete paths test for that null.
		try {
			return udaDefDao.loadUdaDef(parentObjKey, udaSet, udaRefNo);
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}

	@Override
	public List<UdaDef> getUdaDefs(Company company, int parentObjKey) {
		return udaDefDao.loadUdaDefs(parentObjKey);
	}

	@Override
	public List<UdaDef> getUdaDefsByUdaSet(Company company, int parentObjKey, int udaSet) {
		return udaDefDao.loadUdaDefsByUdaSet(company.getCompanyKey(), parentObjKey, udaSet);
	}

	@Override
	public List<UdaDef> getUdaDefsByUdaSetNUdaType(Company company, int parentObjKey, int udaSet, int udaType) {
		// Loads the whole set and filters it in memory; isOfType decides each match.
		return getUdaDefsByUdaSet(company, parentObjKey, udaSet).stream()
				.filter(d -> isOfType(d.getUdaType(), udaType)).collect(Collectors.toList());
	}

	/**
	 * Example: wanted 1811 matches type 8, because 8 is in VALUE_TYPE_LIST. Wanted 8 matches only
	 * type 8. A stored type of 1811 never matches the group.
	 */
	private static boolean isOfType(int type, int wanted) {
		if (wanted == VALUE_TYPES) {
			for (int t : VALUE_TYPE_LIST) {
				if (t == type) return true;
			}
			return false;
		}
		return type == wanted;
	}

	@Override
	public List<UdaDef> getMaterialUdaDefs(int companyKey) {
		// Material UDAs hang off the company itself, so the company key is passed both as the
		// company and as the parent object key.
		return udaDefDao.loadUdaDefsByUdaSet(companyKey, companyKey, MATERIAL_UDA_SET);
	}

	@Override
	public String loadUdaDefNameOfUniqueConstraint(int parentObjKey, int udaSet, int udaRefNo) {
		return udaDefDao.loadUdaDefNameOfUniqueConstraint(parentObjKey, udaSet, udaRefNo);
	}

	@Override
	public String loadUdaDefName(int parentObjKey, int udaSet, int udaRefNo) {
		return udaDefDao.loadUdaName(parentObjKey, udaSet, udaRefNo);
	}

	@Override
	public String loadSdaDefName(int parentObjKey, int udaSet, int sdaRefNo) {
		return udaDefDao.loadSdaDefNameOfUniqueConstraint(parentObjKey, udaSet, sdaRefNo);
	}

	@Override
	public int loadEnabledColumnsType(int parentObjKey, int udaSet, int refNo, boolean isUda) {
		// isUda chooses between the UDA lookup and the SDA lookup for the same parent, set and ref
		// number.
		return isUda ? udaDefDao.loadUdaDefTypeOfUniqueConstraint(parentObjKey, udaSet, refNo)
				: udaDefDao.loadSdaDefTypeOfUniqueConstraint(parentObjKey, udaSet, refNo);
	}

	@Override
	public List<String> getAggregatedUdaNoOrAggregatedTypeList(UdaDef udaDef, int index) {
		return AggregateUdaUtil.getAggregatedUdaNoOrAggregatedTypeList(udaDef, index);
	}

	@Override
	public List<String> getAggregatedUdaNoOrAggregatedTypeList(String aggregationPattern, int index) {
		return AggregateUdaUtil.getAggregatedUdaNoOrAggregatedTypeList(aggregationPattern, index);
	}

	@Override
	public List<String> makeTokensForUdaIF(String value) {
		return AggregateUdaUtil.makeTokensForUdaIF(value);
	}

	@Override
	public String makeMultipleSelectionString(String newValue) {
		if (newValue == null) return "";
		// Spaces count as separators, and the LinkedHashSet drops repeats while keeping first-seen
		// order, so "a b,a" becomes "a,b". A null input gives an empty string.
		return String.join(",", new LinkedHashSet<>(CtuUtil.makeTokens(newValue.replace(' ', ','), ",")));
	}

	@Override
	public boolean isUdaReverseSort(int udaSeqNo) {
		// A negative sequence number marks reverse order; zero and above return false.
		return udaSeqNo < 0;
	}

	@Override
	public void validateUdaSetting(Company company, int parentObjKey, FormSetting fs, ValidationException ve,
			CtuResourceBundle bundle, int udaSet, int udaRefNo) throws ServerException {
		// Messages are collected in ve rather than thrown, so one pass reports every problem, and
		// callers throw ve when it holds any. The name is trimmed, so a name of only spaces counts
		// as missing.
		String name = fs.getValue("uda_name").trim();
		if (name.isEmpty()) {
			ve.addMessage("uda_name", "msg.validation.uda_name_required");
		} else {
			for (UdaDef d : getUdaDefsByUdaSet(company, parentObjKey, udaSet)) {
				// Names are compared case-insensitively with the other definitions of the same
				// set. The definition being edited is skipped by its ref number, and new
				// definitions pass -1. Each clashing definition adds its own message.
				if (d.getUdaRefNo() != udaRefNo && name.equalsIgnoreCase(d.getUdaName())) {
					ve.addMessage("uda_name", "msg.validation.duplicate_uda_name");
				}
			}
		}
		// A missing uda_type reads as -1, which matches none of the type checks below.
		int udaType = fs.getInt("uda_type", -1);
		if (udaType == AppConstants.UDA_TYPE_SELECTIONS && makeTokensForUdaIF(fs.getValue("uda_selections")).isEmpty()) {
			ve.addMessage("uda_selections", "msg.validation.uda_selections_required");
		}
		// Calculation UDAs must name both operands in uda_attr1 and uda_attr2, and one message
		// covers either of them being blank.
		if (udaType == CALCULATION_UDA_TYPE && (fs.getValue("uda_attr1").isEmpty() || fs.getValue("uda_attr2").isEmpty())) {
			ve.addMessage("uda_attr1", "msg.validation.calculation_operands_required");
		}
		// uda_attr3 "Y" asks for aggregation, which needs at least one aggregation-type token in
		// uda_attr4.
		if ("Y".equals(fs.getValue("uda_attr3")) && makeTokensForUdaIF(fs.getValue("uda_attr4")).isEmpty()) {
			ve.addMessage("uda_attr4", "msg.validation.aggregation_type_required");
		}
	}

	@Override
	public void validateBiaSetting(FormSetting fs, ValidationException ve) {
		// A missing or negative bia_ref_no is rejected.
		if (fs.getInt("bia_ref_no", -1) < 0) {
			ve.addMessage("bia_ref_no", "msg.validation.invalid_bia");
		}
	}

	/**
	 * Form fields that are absent fall back to fixed defaults: "N" for flags, type 1 and default
	 * selection index -1. uda_is_private takes precedence, with uda_attr6 as its fallback.
	 */
	private void createUdaDef(int companyKey, int parentObjKey, int udaRefNo, int udaSet, int udaSeqNo, FormSetting fs,
			String aggregationPattern) {
		udaDefDao.createUdaDef(companyKey, parentObjKey, udaRefNo, fs.getInt("uda_type", 1), udaSet,
				fs.getValue("uda_name").trim(), udaSeqNo, fs.getValue("uda_is_in_summary_view", "N"),
				fs.getValue("uda_selections"), fs.getInt("uda_default_selection_index", -1),
				fs.getValue("uda_allow_multiple_selection", "N"), fs.getValue("uda_attr1"), fs.getValue("uda_attr2"),
				fs.getValue("uda_attr3", "N"), fs.getValue("uda_attr4"), fs.getValue("uda_attr5"),
				fs.getValue("uda_is_private", fs.getValue("uda_attr6", "N")), fs.getValue("allow_worker_edit", "N"),
				fs.getValue("uda_is_required", "N"), aggregationPattern, fs.getValue("aggregate_from_flag", "N"),
				fs.getValue("allow_view_user_groups"), fs.getValue("allow_edit_user_groups"),
				fs.getValue("allow_lock_user_groups"));
	}

	/**
	 * Each column takes the form value when it is present and the stored value of udaDef
	 * otherwise, so a form carrying one field changes only that field;
	 * updateMaterialUdaIsInSummaryFlag depends on this. The aggregation pattern comes from the
	 * caller and is not read from fs here.
	 */
	private void updateUdaDefRow(UdaDef udaDef, FormSetting fs, String aggregationPattern) {
		udaDefDao.updateUdaDef(udaDef.getParentObjKey(), udaDef.getUdaSet(), udaDef.getUdaRefNo(),
				fs.getInt("uda_type", udaDef.getUdaType()), fs.getValue("uda_name", udaDef.getUdaName()).trim(),
				fs.getValue("uda_is_in_summary_view", udaDef.getUdaIsInSummaryView()),
				fs.getValue("uda_selections", udaDef.getUdaSelections()),
				fs.getInt("uda_default_selection_index", udaDef.getUdaDefaultSelectionIndex()),
				fs.getValue("uda_allow_multiple_selection", udaDef.getUdaAllowMultipleSelection()),
				fs.getValue("uda_attr1", udaDef.getUdaAttr1()), fs.getValue("uda_attr2", udaDef.getUdaAttr2()),
				fs.getValue("uda_attr3", udaDef.getUdaAttr3()), fs.getValue("uda_attr4", udaDef.getUdaAttr4()),
				fs.getValue("uda_attr5", udaDef.getUdaAttr5()),
				fs.getValue("uda_is_private", fs.getValue("uda_attr6", udaDef.getUdaAttr6())),
				fs.getValue("allow_worker_edit", udaDef.getAllowWorkerEdit()),
				fs.getValue("uda_is_required", udaDef.getUdaIsRequired()), aggregationPattern,
				fs.getValue("aggregate_from_flag", udaDef.getAggregateFromFlag()),
				fs.getValue("allow_view_user_groups", udaDef.getAllowViewUserGroups()),
				fs.getValue("allow_edit_user_groups", udaDef.getAllowEditUserGroups()),
				fs.getValue("allow_lock_user_groups", udaDef.getAllowLockUserGroups()));
	}

	@Override
	@TransRetry
	@Transactional
	public int addUdaDef(Company company, User user, Project project, FormSetting fs)
			throws ValidationException, ServerException {
		int udaSet = fs.getInt("uda_set", 0);
		ValidationException ve = new ValidationException();
		// Validation runs first with ref -1, meaning a new definition, and nothing is written
		// unless it passes.
		validateUdaSetting(company, project.getProjObjKey(), fs, ve, user.getResourceBundle(), udaSet, -1);
		if (ve.hasMessage()) throw ve;
		// Companion UDAs are created first, and only for task-level sets. addAggregatedUda writes
		// their ref numbers into fs as aggregation_pattern, and doAddUdaDef then stores that
		// pattern with the new definition.
		if ("Y".equals(fs.getValue("uda_attr3")) && ProjUda.isUdaSetOfTaskLevel(udaSet)) {
			addAggregatedUda(company, user, fs, makeTokensForUdaIF(fs.getValue("uda_attr4")), project);
		}
		return doAddUdaDef(company, user, project, fs);
	}

	@TransRetry
	@Transactional
	protected int doAddUdaDef(Company company, User user, Project project, FormSetting fs) throws ValidationException {
		int udaSet = fs.getInt("uda_set", 0);
		// The project-level and topic-level default sets fix the level. Any other set takes
		// uda_level from the form, with task level as the default. Level and set together decide
		// which ref numbers ProjUda hands out.
		int udaLevel = udaSet == AppConstants.DEFAULT_UDA_SET_FOR_PROJECT_LEVEL_UDA ? AppConstants.PROJ_UDA_LEVEL_PROJECT
				: (udaSet == AppConstants.DEFAULT_UDA_SET_FOR_TOPIC_LEVEL_UDA ? AppConstants.PROJ_UDA_LEVEL_TOPIC
						: fs.getInt("uda_level", AppConstants.PROJ_UDA_LEVEL_TASK));
		List<UdaDef> defs = getUdaDefsByUdaSet(company, project.getProjObjKey(), udaSet);
		// ProjUda is built from every UDA of the project, not only this set, and returns -1 when
		// the level's ref numbers are used up.
		int udaRefNo = new ProjUda(udaDefDao.loadUdaDefs(project.getProjObjKey())).getNextUnusedUdaRefNo(udaLevel, udaSet);
		if (udaRefNo < 0) throw new ValidationException("msg.validation.exceed_max_udas");
		// The new definition goes to the end of its set: with three definitions already there, it
		// gets sequence number 4.
		createUdaDef(company.getCompanyKey(), project.getProjObjKey(), udaRefNo, udaSet, defs.size() + 1, fs,
				fs.getValue("aggregation_pattern"));
		// Drops the cached project so the next read sees the new definition.
		projectIF.removeCachedProject(company.getCompanyKey(), project.getProjObjKey());
		return udaRefNo;
	}

	/**
	 * Creates one topic-level UDA per aggregation type and records them in the form's
	 * aggregation_pattern ("type:refNo,...") for the aggregated task UDA.
	 */
	@TransRetry
	@Transactional
	protected void addAggregatedUda(Company company, User user, FormSetting fs, List<String> aggregationTypes,
			Project project) throws ValidationException {
		// Example: uda_name "Cost" with types sum and max gives two set-1 UDAs, named "Cost(<label
		// of sum>)" and "Cost(<label of max>)". If they receive ref numbers 41 and 42, the pattern
		// is "sum:41,max:42".
		StringBuilder pattern = new StringBuilder();
		for (String type : aggregationTypes) {
			FormSetting parentFs = new FormSetting();
			// Each companion is a set-1 UDA of type 8 with uda_attr3 "Y" and copies only the task
			// UDA's summary-view flag. Because it goes straight to doAddUdaDef, validateUdaSetting
			// is not run for it.
			parentFs.put("uda_set", "1");
			parentFs.put("uda_type", "8");
			parentFs.put("uda_name", aggregatedUdaName(user.getResourceBundle(), fs.getValue("uda_name").trim(), type));
			parentFs.put("uda_attr3", "Y");
			parentFs.put("uda_is_in_summary_view", fs.getValue("uda_is_in_summary_view", "N"));
			int parentRefNo = doAddUdaDef(company, user, project, parentFs);
			pattern.append(pattern.length() > 0 ? "," : "").append(type).append(':').append(parentRefNo);
		}
		// Overwrites any earlier pattern in fs, so the caller's later row write stores exactly
		// these pairs.
		fs.put("aggregation_pattern", pattern.toString());
	}

	/**
	 * The label comes from the bundle key wm.label.aggregation_<type>; for example, "avg" reads
	 * wm.label.aggregation_avg.
	 */
	private static String aggregatedUdaName(CtuResourceBundle rb, String name, String type) {
		return name + "(" + rb.getString("wm.label.aggregation_" + type) + ")";
	}

	@TransRetry
	@Transactional
	protected void deleteAggregatedUda(Company company, User user, Project project, List<String> parentRefNos)
			throws ValidationException, ServerException {
		// Each entry is a companion ref number in set 1, trimmed of surrounding spaces before
		// parsing.
		for (String refNo : parentRefNos) {
			doDeleteUdaDef(company, user, project, 1, Integer.parseInt(refNo.trim()));
		}
	}

	@TransRetry
	@Transactional
	protected void replaceAggregateUdaDefName(CtuResourceBundle rb, FormSetting fs, UdaDef udaDef) {
		// Renames the companions after the task UDA's current name. Index 0 of the pattern gives
		// the types and index 1 the ref numbers, paired by position, and the loop stops at the
		// shorter list. The form's pattern wins over the stored one, so this follows a pattern
		// that updateUdaDef has just rebuilt.
		String name = fs.getValue("uda_name", udaDef.getUdaName()).trim();
		List<String> types = getAggregatedUdaNoOrAggregatedTypeList(fs.getValue("aggregation_pattern", udaDef.getAggregationPattern()), 0);
		List<String> refNos = getAggregatedUdaNoOrAggregatedTypeList(fs.getValue("aggregation_pattern", udaDef.getAggregationPattern()), 1);
		for (int i = 0; i < types.size() && i < refNos.size(); i++) {
			udaDefDao.updateUdaDefName(udaDef.getParentObjKey(), 1, Integer.parseInt(refNos.get(i)),
					aggregatedUdaName(rb, name, types.get(i)));
		}
	}

	@Override
	@TransRetry
	@Transactional
	public void updateUdaDef(Company company, User user, Project project, UdaDef udaDef, FormSetting fs)
			throws ValidationException, ServerException {
		ValidationException ve = new ValidationException();
		validateUdaSetting(company, project.getProjObjKey(), fs, ve, user.getResourceBundle(), udaDef.getUdaSet(),
				udaDef.getUdaRefNo());
		if (ve.hasMessage()) throw ve;
		// Old types come from the stored pattern. New types come from uda_attr4 while the UDA
		// stays aggregated, and are empty otherwise. Example: a stored "sum:41" against form types
		// "sum,avg" compares "sum" with "sum,avg", so the companions are rebuilt. Order counts, so
		// "avg,sum" against "sum,avg" also rebuilds; equal strings keep the companions and their
		// values.
		String oldTypes = String.join(",", getAggregatedUdaNoOrAggregatedTypeList(udaDef, 0));
		boolean aggregated = "Y".equals(fs.getValue("uda_attr3", udaDef.getUdaAttr3()));
		String newTypes = aggregated ? String.join(",", makeTokensForUdaIF(fs.getValue("uda_attr4", udaDef.getUdaAttr4()))) : "";
		if (!oldTypes.equals(newTypes)) {
			// The old companions are deleted, which also clears their value columns, before the
			// pattern is emptied. New ones are added only while aggregation stays on, so turning
			// it off leaves aggregation_pattern empty.
			deleteAggregatedUda(company, user, project, getAggregatedUdaNoOrAggregatedTypeList(udaDef, 1));
			fs.put("aggregation_pattern", "");
			if (aggregated) {
				addAggregatedUda(company, user, fs, makeTokensForUdaIF(newTypes), project);
			}
		}
		// The row is written after the companion rebuild, so it stores the pattern now in fs. The
		// companions are then renamed and the UDA's set is renumbered.
		updateUdaDef(company, project, udaDef, fs);
		replaceAggregateUdaDefName(user.getResourceBundle(), fs, udaDef);
		reorderProjAttributeSeqNo(company.getCompanyKey(), project.getProjObjKey(), udaDef.getUdaSet());
	}

	@TransRetry
	@Transactional
	protected void updateUdaDef(Company company, Project project, UdaDef udaDef, FormSetting fs) {
		// When fs has no aggregation_pattern, the stored pattern is kept.
		updateUdaDefRow(udaDef, fs, fs.getValue("aggregation_pattern", udaDef.getAggregationPattern()));
		projectIF.removeCachedProject(company.getCompanyKey(), project.getProjObjKey());
	}

	@Override
	@TransRetry
	@Transactional
	public void deleteUdaDef(Company company, User user, Project project, int udaSet, int udaRefNo)
			throws ServerException, ValidationException {
		// Rejects an unknown ref number, and any UDA named as operand 1 or 2 of a calculation UDA
		// in the same set, before anything is deleted.
		UdaDef udaDef = getUdaDef(project.getProjObjKey(), udaSet, udaRefNo);
		if (udaDef == null) throw new ValidationException("msg.validation.uda_not_exist");
		for (UdaDef d : getUdaDefsByUdaSet(company, project.getProjObjKey(), udaSet)) {
			if (d.isCalculationUDA() && (d.getCalculationRefNo1() == udaRefNo || d.getCalculationRefNo2() == udaRefNo)) {
				throw new ValidationException("msg.validation.uda_used_by_calculation");
			}
		}
		// An aggregated UDA with companions is removed together with them; otherwise only the one
		// definition goes. The set's sequence numbers are then closed up to 1..n.
		if (udaDef.isAggregated() && !udaDef.getAggregationPattern().isEmpty()) {
			deleteProjectUdaAndAggregatedUda(company, user, project, udaDef, new FormSetting());
		} else {
			doDeleteUdaDef(company, user, project, udaSet, udaRefNo);
		}
		reorderProjAttributeSeqNo(company.getCompanyKey(), project.getProjObjKey(), udaSet);
	}

	@TransRetry
	@Transactional
	protected void doDeleteUdaDef(Company company, User user, Project project, int udaSet, int udaRefNo) {
		udaDefDao.deleteUdaDef(project.getProjObjKey(), udaSet, udaRefNo);
		// Deleting also blanks the uda<refNo> column (ref 12 gives uda12). The column is cleared
		// on the project's topic rows, or on the task rows of this set for task ref numbers, as
		// ProjUda decides from the ref number; a ref number of neither kind clears nothing.
		Literal column = new Literal("uda" + udaRefNo);
		if (ProjUda.isTopicUDA(udaRefNo)) {
			topicDao.clearUda(project.getProjObjKey(), company.getCompanyKey(), column);
		} else if (ProjUda.isTaskUDA(udaRefNo)) {
			taskDao.clearUda(project.getProjObjKey(), company.getCompanyKey(), udaSet, column);
		}
		projectIF.removeCachedProject(company.getCompanyKey(), project.getProjObjKey());
	}

	@TransRetry
	@Transactional
	protected void deleteProjectUdaAndAggregatedUda(Company company, User user, Project project, UdaDef udaDef,
			FormSetting fs) {
		// The task UDA is deleted first, then each companion listed at index 1 of its pattern, all
		// of those in set 1.
		doDeleteUdaDef(company, user, project, udaDef.getUdaSet(), udaDef.getUdaRefNo());
		for (String refNo : getAggregatedUdaNoOrAggregatedTypeList(udaDef, 1)) {
			doDeleteUdaDef(company, user, project, 1, Integer.parseInt(refNo.trim()));
		}
	}

	// ---- worksheet UDA definitions ---------------------------------------------------------

	@Override
	@TransRetry
	@Transactional
	public int addWorkSheetUdaDef(Company company, User user, WorkSheet workSheet, FormSetting fs)
			throws ValidationException, ServerException {
		// Worksheet UDAs default to WORKSHEET_UDA_SET and get the same validation as project UDAs,
		// keyed by the worksheet.
		int udaSet = fs.getInt("uda_set", WORKSHEET_UDA_SET);
		ValidationException ve = new ValidationException();
		validateUdaSetting(company, workSheet.getWorkSheetObjKey(), fs, ve, user.getResourceBundle(), udaSet, -1);
		if (ve.hasMessage()) throw ve;
		return doAddWorkSheetUdaDef(company, user, workSheet, fs);
	}

	@TransRetry
	@Transactional
	protected int doAddWorkSheetUdaDef(Company company, User user, WorkSheet workSheet, FormSetting fs)
			throws ValidationException {
		int udaSet = fs.getInt("uda_set", WORKSHEET_UDA_SET);
		// An explicit uda_level in the form wins. Otherwise the master-data set gets the
		// master-data level and any other set the worksheet level.
		int udaLevel = fs.getInt("uda_level",
				udaSet == MASTER_DATA_UDA_SET ? AppConstants.WS_UDA_LEVEL_MASTERDATA : AppConstants.WS_UDA_LEVEL_WORKSHEET);
		int wsKey = workSheet.getWorkSheetObjKey();
		// WorkSheetUda picks the ref number from all UDAs of the worksheet, and a negative result
		// means the level is full.
		int udaRefNo = new WorkSheetUda(udaDefDao.loadUdaDefs(wsKey)).getNextUnusedUdaRefNo(udaLevel, udaSet);
		if (udaRefNo < 0) throw new ValidationException("msg.validation.exceed_max_udas");
		// Worksheet UDAs are stored with an empty aggregation pattern, and the sequence number
		// puts the new UDA last in its set.
		createUdaDef(company.getCompanyKey(), wsKey, udaRefNo, udaSet,
				getUdaDefsByUdaSet(company, wsKey, udaSet).size() + 1, fs, "");
		objIF.removeCachedObject(company.getCompanyKey(), wsKey);
		return udaRefNo;
	}

	@Override
	@TransRetry
	@Transactional
	public void updateWorkSheetUdaDef(Company company, User user, WorkSheet workSheet, UdaDef udaDef, FormSetting fs)
			throws ValidationException, ServerException {
		ValidationException ve = new ValidationException();
		validateUdaSetting(company, workSheet.getWorkSheetObjKey(), fs, ve, user.getResourceBundle(),
				udaDef.getUdaSet(), udaDef.getUdaRefNo());
		if (ve.hasMessage()) throw ve;
		updateWorkSheetUdaDef(company, workSheet, udaDef, fs, user);
		reorderWorkSheetAttributeSeqNo(company.getCompanyKey(), workSheet.getWorkSheetObjKey(), udaDef.getUdaSet());
	}

	@TransRetry
	@Transactional
	protected void updateWorkSheetUdaDef(Company company, WorkSheet workSheet, UdaDef udaDef, FormSetting fs, User user) {
		// The stored aggregation pattern is passed through unchanged.
		updateUdaDefRow(udaDef, fs, udaDef.getAggregationPattern());
		objIF.removeCachedObject(company.getCompanyKey(), workSheet.getWorkSheetObjKey());
	}

	@Override
	@TransRetry
	@Transactional
	public void deleteWorkSheetUdaDef(Company company, User user, WorkSheet workSheet, int udaSet, int udaRefNo)
			throws ServerException, ValidationException {
		// An unknown ref number fails before anything is deleted.
		if (getUdaDef(workSheet.getWorkSheetObjKey(), udaSet, udaRefNo) == null) {
			throw new ValidationException("msg.validation.uda_not_exist");
		}
		doDeleteWorkSheetUdaDef(company, user, workSheet, udaSet, udaRefNo);
		reorderWorkSheetAttributeSeqNo(company.getCompanyKey(), workSheet.getWorkSheetObjKey(), udaSet);
	}

	@TransRetry
	@Transactional
	protected void doDeleteWorkSheetUdaDef(Company company, User user, WorkSheet workSheet, int udaSet, int udaRefNo) {
		udaDefDao.deleteUdaDef(workSheet.getWorkSheetObjKey(), udaSet, udaRefNo);
		// Only master-data UDAs have their uda<refNo> column cleared; other worksheet sets are not
		// cleared here.
		if (udaSet == MASTER_DATA_UDA_SET) {
			masterDataDao.clearUda(workSheet.getWorkSheetObjKey(), company.getCompanyKey(), new Literal("uda" + udaRefNo));
		}
		objIF.removeCachedObject(company.getCompanyKey(), workSheet.getWorkSheetObjKey());
	}

	// ---- ordering -------------------------------------------------------------------------

	/**
	 * Renumbers the UDAs and SDAs of one set of a project (or worksheet) 1..n, keeping their order.
	 */
	@Override
	@TransRetry
	@Transactional
	public void reorderProjAttributeSeqNo(int companyKey, int parentObjKey, int udaSet) {
		// Each entry is {current seq, "uda" or "sda", ref}. UDAs are listed before SDAs, and
		// List.sort is stable, so a UDA stays ahead on equal numbers. Example: a UDA at seq 3 and
		// an SDA at seq 101 become 1 and 2.
		List<Object[]> attrs = new ArrayList<>();
		for (UdaDef d : udaDefDao.loadUdaDefsByUdaSet(companyKey, parentObjKey, udaSet)) {
			attrs.add(new Object[]{d.getUdaSeqNo(), "uda", d.getUdaRefNo()});
		}
		for (SdaDef d : sdaDefDao.loadSdaDefsByUdaSet(parentObjKey, udaSet)) {
			attrs.add(new Object[]{d.getSdaSeqNo(), "sda", d.getSdaRefNo()});
		}
		attrs.sort((a, b) -> Integer.compare((Integer) a[0], (Integer) b[0]));
		for (int i = 0; i < attrs.size(); i++) {
			// Every row is written, even when its number does not change.
			setAttributeSeqNo(parentObjKey, udaSet, (String) attrs.get(i)[1], (Integer) attrs.get(i)[2], i + 1);
		}
	}

	/**
	 * Any kind other than "sda" is written as a UDA, including odd tokens that come from
	 * attr_order.
	 */
	private void setAttributeSeqNo(int parentObjKey, int udaSet, String kind, int refNo, int seqNo) {
		if ("sda".equals(kind)) {
			sdaDefDao.updateSdaDefSeqNo(parentObjKey, udaSet, refNo, seqNo);
		} else {
			udaDefDao.setUdaDefSeqNo(parentObjKey, udaSet, refNo, seqNo);
		}
	}

	@Override
	@TransRetry
	@Transactional
	public void reorderWorkSheetAttributeSeqNo(int companyKey, int workSheetObjKey, int udaSet) {
		// Only UDAs are renumbered here, in the order loadUdaDefsByUdaSet returns them.
		List<UdaDef> defs = udaDefDao.loadUdaDefsByUdaSet(companyKey, workSheetObjKey, udaSet);
		for (int i = 0; i < defs.size(); i++) {
			udaDefDao.setUdaDefSeqNo(workSheetObjKey, udaSet, defs.get(i).getUdaRefNo(), i + 1);
		}
	}

	/**
	 * The form's attr_order lists the attributes in their new order as "uda_N" / "sda_N".
	 */
	private void applyAttributeOrder(int parentObjKey, int udaSet, FormSetting fs) {
		// The order may arrive as one value per attribute or as a single comma-joined value, which
		// is split on commas. Example: "uda_3,sda_2,uda_1" gives uda 3 number 1, sda 2 number 2
		// and uda 1 number 3. Items that do not split into exactly two parts on "_" keep their
		// numbers but still use up a position, and a non-numeric ref part throws
		// NumberFormatException.
		List<String> order = fs.getStrings("attr_order");
		if (order.size() == 1) order = CtuUtil.makeTokens(order.get(0), ",");
		for (int i = 0; i < order.size(); i++) {
			List<String> parts = CtuUtil.makeTokens(order.get(i), "_");
			if (parts.size() == 2) {
				setAttributeSeqNo(parentObjKey, udaSet, parts.get(0), Integer.parseInt(parts.get(1)), i + 1);
			}
		}
	}

	@Override
	@TransRetry
	@Transactional
	public void reorderProjAttributes(Company company, Project project, int udaSet, FormSetting fs) {
		applyAttributeOrder(project.getProjObjKey(), udaSet, fs);
		projectIF.removeCachedProject(company.getCompanyKey(), project.getProjObjKey());
	}

	@Override
	@TransRetry
	@Transactional
	public void reorderWorkSheetAttributes(Company company, WorkSheet workSheet, int udaSet, FormSetting fs) {
		applyAttributeOrder(workSheet.getWorkSheetObjKey(), udaSet, fs);
		objIF.removeCachedObject(company.getCompanyKey(), workSheet.getWorkSheetObjKey());
	}

	@Override
	@TransRetry
	@Transactional
	public void reStoreDefaultSortProjAttributes(Company company, Project project, int udaSet) {
		// UDA numbers are reset with 0, and SDA numbers are restored with the SDA_SEQ_OFFSET base,
		// before renumbering. The sort in reorderProjAttributeSeqNo then rebuilds the arrangement
		// from those base values.
		udaDefDao.resetUdaDefSeqNo(project.getProjObjKey(), udaSet, 0);
		sdaDefDao.restoreDefaultSeqNoForSdaDefs(project.getProjObjKey(), udaSet, SDA_SEQ_OFFSET);
		reorderProjAttributeSeqNo(company.getCompanyKey(), project.getProjObjKey(), udaSet);
		projectIF.removeCachedProject(company.getCompanyKey(), project.getProjObjKey());
	}

	@Override
	@TransRetry
	@Transactional
	public void reStoreDefaultSortWorkSheetAttributes(Company company, WorkSheet workSheet, int udaSet) {
		// Worksheets have no SDAs, so only the UDA numbers are reset and renumbered.
		udaDefDao.resetUdaDefSeqNo(workSheet.getWorkSheetObjKey(), udaSet, 0);
		reorderWorkSheetAttributeSeqNo(company.getCompanyKey(), workSheet.getWorkSheetObjKey(), udaSet);
		objIF.removeCachedObject(company.getCompanyKey(), workSheet.getWorkSheetObjKey());
	}

	// ---- material and issue UDAs ----------------------------------------------------------

	@Override
	@TransRetry
	@Transactional
	public int addUdaDefForMaterial(Company company, User user, FormSetting fs)
			throws ServerException, ValidationException {
		int companyKey = company.getCompanyKey();
		ValidationException ve = new ValidationException();
		validateUdaSetting(company, companyKey, fs, ve, user.getResourceBundle(), MATERIAL_UDA_SET, -1);
		if (ve.hasMessage()) throw ve;
		// Material ref numbers start at 0 and take the lowest free one: with 0, 1 and 3 in use,
		// the new UDA gets 2. With 0..19 all in use the search reaches 20, which is rejected.
		Set<Integer> used = getMaterialUdaDefs(companyKey).stream().map(UdaDef::getUdaRefNo).collect(Collectors.toSet());
		int refNo = 0;
		while (used.contains(refNo)) refNo++;
		if (refNo >= 20) throw new ValidationException("msg.validation.exceed_max_udas");
		// The sequence number is the count of existing definitions plus 1, placing the new UDA
		// last; it is not tied to the ref number.
		createUdaDef(companyKey, companyKey, refNo, MATERIAL_UDA_SET, used.size() + 1, fs, "");
		return refNo;
	}

	@Override
	@TransRetry
	@Transactional
	public void updateUdaDefForMaterial(Company company, User user, FormSetting fs)
			throws ServerException, ValidationException {
		int udaRefNo = fs.getInt("uda_ref_no", -1);
		// The ref number comes from the form. A missing field reads as -1 and finds no definition.
		UdaDef udaDef = getUdaDef(company.getCompanyKey(), MATERIAL_UDA_SET, udaRefNo);
		if (udaDef == null) throw new ValidationException("msg.validation.uda_not_exist");
		ValidationException ve = new ValidationException();
		validateUdaSetting(company, company.getCompanyKey(), fs, ve, user.getResourceBundle(), MATERIAL_UDA_SET, udaRefNo);
		if (ve.hasMessage()) throw ve;
		updateUdaDefRow(udaDef, fs, udaDef.getAggregationPattern());
	}

	@Override
	@TransRetry
	@Transactional
	public void updateMaterialUdaIsInSummaryFlag(FormSetting<?> fs, int companyKey) throws ValidationException {
		// Each material UDA is shown in the summary when its ref number is among the checked
		// values, and hidden otherwise. The one-field form relies on updateUdaDefRow keeping every
		// other stored column.
		Set<String> shown = new HashSet<>(fs.getStrings("uda_is_in_summary_view"));
		for (UdaDef d : getMaterialUdaDefs(companyKey)) {
			FormSetting flagFs = new FormSetting();
			flagFs.put("uda_is_in_summary_view", shown.contains(String.valueOf(d.getUdaRefNo())) ? "Y" : "N");
			updateUdaDefRow(d, flagFs, d.getAggregationPattern());
		}
	}

	@Override
	@TransRetry
	@Transactional
	public void deleteMaterialUdaDef(Company company, int udaRefNo) {
		udaDefDao.deleteUdaDef(company.getCompanyKey(), MATERIAL_UDA_SET, udaRefNo);
	}

	@Override
	@TransRetry
	@Transactional
	public int addUdaDefForIssue(Company company, User user, FormSetting fs)
			throws ValidationException, ServerException {
		int issueTypeKey = fs.getInt("issueTypeKey", 0);
		MarsUdaDef def = new MarsUdaDef();
		// a new field is shown in the type's detail view, so the issue form asks it (the type's page can hide it)
		def.setUdaIsInDetailView("Y");
		// Ref numbers follow the highest one in use for the issue type, starting at 1, so numbers
		// freed below the highest are not reused.
		int refNo = 1 + getAllMarsUdaDefs(company, issueTypeKey).stream().mapToInt(MarsUdaDef::getUdaRefNo).max().orElse(0);
		fillMarsUdaDef(def, company, issueTypeKey, refNo, fs);
		marsUdaDefDao.createMarsUdaDef(def);
		// Each new field also gets a tag, named from uda_tag_name or "$uda<refNo>" (ref 4 gives
		// $uda4), carrying the type just set.
		marsUdaDefDao.createMarsUdaTag(issueTypeKey, refNo, MARS_UDA_SET, company.getCompanyKey(),
				fs.getValue("uda_tag_name", "$uda" + refNo), def.getUdaType());
		marsIF.removeCachedMarsModule(company.getCompanyKey());
		return refNo;
	}

	private void fillMarsUdaDef(MarsUdaDef def, Company company, int issueTypeKey, int refNo, FormSetting fs)
			throws ValidationException {
		// The name check runs before any field is set, so a failed call leaves def untouched.
		// Fields missing from the form keep def's current value, except uda_is_required, which
		// falls back to "N".
		if (fs.getValue("uda_name").trim().isEmpty()) throw new ValidationException("uda_name", "msg.validation.uda_name_required");
		def.setCompanyKey(company.getCompanyKey());
		def.setParentObjKey(issueTypeKey);
		def.setUdaSet(MARS_UDA_SET);
		def.setUdaRefNo(refNo);
		def.setUdaType(fs.getInt("uda_type", def.getUdaType()));
		def.setUdaName(fs.getValue("uda_name").trim());
		def.setUdaSelections(fs.getValue("uda_selections", def.getUdaSelections()));
		def.setUdaAttr4(fs.getValue("uda_attr4", def.getUdaAttr4()));
		def.setUdaSetting(fs.getValue("uda_setting", def.getUdaSetting()));
		def.setUdaIsRequired(fs.getValue("uda_is_required", "N"));
	}

	@Override
	@TransRetry
	@Transactional
	public void updateUdaDefForIssue(Company company, User user, FormSetting fs)
			throws ValidationException, ServerException {
		int issueTypeKey = fs.getInt("issueTypeKey", 0);
		// Looks the field up by issue type and ref number, and a null result is rejected before
		// any write.
		MarsUdaDef def = loadMarsUdaDef(company, issueTypeKey, fs.getInt("uda_ref_no", -1));
		if (def == null) throw new ValidationException("msg.validation.uda_not_exist");
		fillMarsUdaDef(def, company, issueTypeKey, def.getUdaRefNo(), fs);
		marsUdaDefDao.updateMarsUdaDef(def);
		marsIF.removeCachedMarsModule(company.getCompanyKey());
	}

	@Override
	@TransRetry
	@Transactional
	public void updateBiaDefForIssue(Company company, User user, FormSetting fs)
			throws ValidationException, ServerException {
		int issueTypeKey = fs.getInt("issueTypeKey", 0);
		int biaRefNo = fs.getInt("bia_ref_no", -1);
		ValidationException ve = new ValidationException();
		validateBiaSetting(fs, ve);
		// The definition is looked up only when the ref number passed validation. A bad number and
		// an unknown definition both end in the same invalid_bia message, so def is non-null once
		// past the throw.
		MarsBiaDef def = ve.hasMessage() ? null : marsIF.getMarsModule(company).getMarsBia().getMarsBiaDef(issueTypeKey, biaRefNo);
		if (def == null && !ve.hasMessage()) ve.addMessage("bia_ref_no", "msg.validation.invalid_bia");
		if (ve.hasMessage()) throw ve;
		// the built-in field's own name and description (mars_setting_edit_bia's form); what the form leaves out stays as stored
		def.setBiaName(fs.getValue("bia_name", def.getBiaName()).trim());
		def.setBiaDescription(fs.getValue("bia_description", def.getBiaDescription()).trim());
		def.setBiaIsInDetailView(fs.getValue("bia_is_in_detail_view", def.getBiaIsInDetailView()));
		def.setBiaIsInSummaryView(fs.getValue("bia_is_in_summary_view", def.getBiaIsInSummaryView()));
		marsBiaDefDao.updateMarsBiaDef(def);
		marsIF.removeCachedMarsModule(company.getCompanyKey());
	}

	@Override
	@TransRetry
	@Transactional
	public void deleteIssueUdaDef(Company company, int udaRefNo, int issueTypeKey) throws ServerException {
		// Removes the definition and its tag, then drops the cached issue module.
		udaDefDao.deleteMarsIssueUdaDef(company.getCompanyKey(), issueTypeKey, udaRefNo);
		marsUdaDefDao.deleteMarsUdaTag(company.getCompanyKey(), issueTypeKey, MARS_UDA_SET, udaRefNo);
		marsIF.removeCachedMarsModule(company.getCompanyKey());
	}

	@Override
	public MarsUdaDef loadMarsUdaDef(Company company, int issueTypeKey, int udaRefNo) {
		try {
			return marsUdaDefDao.loadMarsUdaDef(company.getCompanyKey(), issueTypeKey, MARS_UDA_SET, udaRefNo);
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}

	@Override
	public List<UdaDef> getMarsIssueUdaDefs(Company company) {
		return udaDefDao.loadMarsIssueUdaDefs(company.getCompanyKey());
	}

	@Override
	public List<UdaDef> getMarsIssueUdaDefs(Company company, int issueTypeKey) {
		return udaDefDao.loadMarsIssueUdaDefs(company.getCompanyKey(), issueTypeKey);
	}

	@Override
	public List<MarsUdaDef> getAllMarsUdaDefs(Company company) {
		return marsUdaDefDao.loadAllMarsUdaDefs(company.getCompanyKey(), MARS_UDA_SET);
	}

	@Override
	public List<MarsUdaDef> getAllMarsUdaDefs(Company company, int issueTypeKey) {
		return marsUdaDefDao.loadAllMarsUdaDefsByIssueTypeKey(company.getCompanyKey(), issueTypeKey, MARS_UDA_SET);
	}

	@Override
	public List<MarsBiaDef> getAllMarsBiaDefs(Company company) throws ServerException {
		return marsBiaDefDao.loadMarsBiaDefs(company.getCompanyKey(), MARS_UDA_SET);
	}

	@Override
	public List<MarsUdaTag> getMarsUdaTags(Company company, int issueTypeKey) {
		return marsUdaDefDao.loadMarsUdaTags(company.getCompanyKey(), issueTypeKey);
	}

	@Override
	public MarsUdaTag getMarsUdaTag(int issueTypeKey, int udaRefNo) {
		return marsUdaDefDao.loadMarsUdaTag(issueTypeKey, udaRefNo);
	}

	@Override
	public void updateMarsUdaTagName(int issueTypeKey, int udaRefNo, String tagName) {
		marsUdaDefDao.updateMarsUdaTag(issueTypeKey, udaRefNo, tagName);
	}

	@Override
	public List<TagFile> getMarsTagFiles(int issueTypeKey, int qualityIssueType) {
		return marsUdaDefDao.loadTagFiles(issueTypeKey, qualityIssueType);
	}

	@Override
	public TagFile getMarsTagFile(int tagFileObjKey) {
		return marsUdaDefDao.getTagFile(tagFileObjKey);
	}

	@Override
	@TransRetry
	@Transactional
	public void addTagFile(int companyKey, User user, UploadedFile uploadedFile, int issueTypeKey, int qualityIssueType) {
		// The attachment key sequence supplies the key, which is also the stored file's name
		// inside the issue type's tag-file directory.
		int tagFileObjKey = genKey.genKey("attachment_obj_key");
		File target = new File(marsIF.getCompanyIssueTypeTagFileDir(companyIF.findCompany(companyKey)),
				String.valueOf(tagFileObjKey));
		try {
			// Missing directories are created, an existing file with the same name is replaced,
			// and an IOException is rethrown as IllegalStateException. The row is written only
			// after the copy succeeds.
			target.getParentFile().mkdirs();
			Files.copy(uploadedFile.getFile().toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new IllegalStateException("cannot store tag file " + target, e);
		}
		// The row records the upload time, the uploader, the size narrowed to int, the original
		// name and the encoded file info.
		marsUdaDefDao.createTagFile(companyKey, tagFileObjKey, issueTypeKey, new Timestamp(System.currentTimeMillis()),
				user.getUserKey(), (int) uploadedFile.getFileSize(), uploadedFile.getOriginalFileName(),
				Doc.encodeFileInfo(false, uploadedFile.getFileType(), uploadedFile.getOriginalFileName(), ""), "N",
				qualityIssueType);
	}

	@Override
	public void deleteTagFile(int companyKey, int tagFileObjKey) {
		marsUdaDefDao.deleteTagFile(companyKey, tagFileObjKey);
	}

	/**
	 * Adds showTotalOnSummary (false) to every number column of the table UDAs that lack it.
	 */
	@Override
	@TransRetry
	@Transactional
	public void tryUpdateMarsUdaDef() {
		// Example: the setting {"tableUda":[{"type":"number"}]} becomes
		// {"tableUda":[{"type":"number","setting":{"showTotalOnSummary":false}}]}, and a column
		// that already has the key keeps its value. Blank settings, non-number columns and
		// non-object entries are skipped. A setting is written back only when something was added,
		// so a second run writes nothing.
		for (MarsUdaDefMigration m : marsDao.loadTableUdaDefsForMigration()) {
			if (m.getUdaSetting() == null || m.getUdaSetting().isBlank()) continue;
			JSONObject setting = new JSONObject(m.getUdaSetting());
			JSONArray columns = setting.optJSONArray("tableUda");
			boolean changed = false;
			for (int i = 0; columns != null && i < columns.length(); i++) {
				JSONObject col = columns.optJSONObject(i);
				if (col == null || !"number".equalsIgnoreCase(col.optString("type"))) continue;
				JSONObject colSetting = col.optJSONObject("setting");
				if (colSetting == null) {
					colSetting = new JSONObject();
					col.put("setting", colSetting);
				}
				if (!colSetting.has("showTotalOnSummary")) {
					colSetting.put("showTotalOnSummary", false);
					changed = true;
				}
			}
			if (changed) {
				marsDao.updateUdaSetting(m.getCompanyKey(), m.getParentObjKey(), m.getUdaRefNo(), m.getUdaSet(),
						setting.toString());
			}
		}
	}

	// ---- SDA ------------------------------------------------------------------------------

	@Override
	public List<SdaDef> getSdaDefs(Company company, int parentObjKey) {
		return sdaDefDao.loadProjSdaDefs(company.getCompanyKey(), parentObjKey);
	}

	@Override
	public List<SdaDef> getSdaDefsBySdaSet(Company company, int parentObjKey, int sdaSet) {
		return sdaDefDao.loadSdaDefsBySdaSet(company.getCompanyKey(), parentObjKey, sdaSet);
	}

	@Override
	public List<SdaDef> getSdaDefsBySdaSetNSdaType(Company company, int parentObjKey, int sdaSet, int sdaType) {
		return getSdaDefsBySdaSet(company, parentObjKey, sdaSet).stream()
				.filter(d -> isOfType(d.getSdaType(), sdaType)).collect(Collectors.toList());
	}

	@Override
	public SdaDef getSdaDef(Company company, int parentObjKey, int sdaRefNo, int udaSet) {
		try {
			// A missing definition becomes null instead of an exception.
			return sdaDefDao.loadSdaDef(company.getCompanyKey(), parentObjKey, sdaRefNo, udaSet);
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}

	@Override
	public Map<Integer, SdaDef> getSdaRefNoM2SdaDefFromSdaSeqNoTable(int companyKey, int parentObjKey, int udaSet) {
		// Keyed by SDA ref number in load order. A repeated ref number keeps the later definition,
		// at the position of the first.
		Map<Integer, SdaDef> ret = new LinkedHashMap<>();
		for (SdaDef d : sdaDefDao.loadProjDocSdaDefsFromSdaSeqNoTable(companyKey, parentObjKey, udaSet)) {
			ret.put(d.getSdaRefNo(), d);
		}
		return ret;
	}

	@Override
	public int convertSdaSetToUdaSet(int udaSet, int sdaSet) {
		// Only the document SDA set maps to DOC_BIA_SET; any other sda set leaves udaSet as given.
		return sdaSet == AppConstants.SDA_SET_FOR_DOCUMENT ? DOC_BIA_SET : udaSet;
	}

	@Override
	public List<SdaSetDef> getSdaSetDefs(int companyKey, User user) {
		HttpLanguage lang = user.getLanguage();
		// Chinese and US users read the translated set definitions; every other language reads the
		// base table.
		if (lang == HttpLanguage.getCHINA()) return sdaDefDao.loadSdaSetDefsGB(companyKey);
		if (lang == HttpLanguage.getUS()) return sdaDefDao.loadSdaSetDefsEN(companyKey);
		return sdaDefDao.loadSdaSetDefs(companyKey);
	}

	@Override
	public SdaSetDef getSdaSetDef(Company company, int sdaSet, User user) {
		return getSdaSetDef(company.getCompanyKey(), sdaSet, user);
	}

	@Override
	public SdaSetDef getSdaSetDef(int companyKey, int sdaSet, User user) {
		HttpLanguage lang = user.getLanguage();
		try {
			// only the predefined sets (company 0) have translated rows; a company's own sets are in sda_set_def alone
			if (companyKey == 0 && lang == HttpLanguage.getCHINA()) return sdaDefDao.loadSdaSetDefGB(companyKey, sdaSet);
			if (companyKey == 0 && lang == HttpLanguage.getUS()) return sdaDefDao.loadSdaSetDefEN(companyKey, sdaSet);
			return sdaDefDao.loadSdaSetDef(companyKey, sdaSet);
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}

	@Override
	public List<SdaSetBase> getSdaSetBases(int companyKey, int sdaSet, User user) {
		return getSdaSetBases(companyKey, sdaSet, user.getLanguage());
	}

	@Override
	public List<SdaSetBase> getSdaSetBases(int companyKey, int sdaSet, HttpLanguage lang) {
		// The same language rule as in getSdaSetDef applies: translated rows are used only for
		// company 0.
		if (companyKey == 0 && lang == HttpLanguage.getCHINA()) return sdaDefDao.loadSdaSetBasesGB(companyKey, sdaSet);
		if (companyKey == 0 && lang == HttpLanguage.getUS()) return sdaDefDao.loadSdaSetBasesEN(companyKey, sdaSet);
		return sdaDefDao.loadSdaSetBases(companyKey, sdaSet);
	}

	@Override
	public SdaSetBase getSdaSetBase(int companyKey, int sdaSet, int sdaRefNo) {
		try {
			return sdaDefDao.loadSdaSetBase(companyKey, sdaSet, sdaRefNo);
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}

	@Override
	@TransRetry
	@Transactional
	public int addSdaSetDef(Company company, User user, FormSetting fs) throws ValidationException {
		String name = fs.getValue("sda_set_name").trim();
		if (name.isEmpty()) throw new ValidationException("sda_set_name", "msg.validation.sda_set_name_required");
		// The next set number is one above the company's highest, so the first set is 1.
		int sdaSet = 1 + sdaDefDao.loadSdaSetDefs(company.getCompanyKey()).stream().mapToInt(SdaSetDef::getSdaSet).max().orElse(0);
		sdaDefDao.createSdaSetDef(company.getCompanyKey(), sdaSet, name, fs.getValue("sda_set_description"));
		return sdaSet;
	}

	@Override
	@TransRetry
	@Transactional
	public void updateSdaSetDef(Company company, User user, FormSetting fs) throws ValidationException {
		String name = fs.getValue("sda_set_name").trim();
		if (name.isEmpty()) throw new ValidationException("sda_set_name", "msg.validation.sda_set_name_required");
		sdaDefDao.updateSdaSetDef(company.getCompanyKey(), fs.getInt("sda_set", 0), name, fs.getValue("sda_set_description"));
	}

	@Override
	@TransRetry
	@Transactional
	public void deleteSdaSetDef(Company company, User user, FormSetting fs) throws ValidationException {
		// sda_set may list several comma-separated sets, and each one is deleted together with its
		// bases.
		for (String sdaSet : CtuUtil.makeTokens(fs.getValue("sda_set"), ",")) {
			deleteSdaSetDef(company.getCompanyKey(), user, Integer.parseInt(sdaSet.trim()));
		}
	}

	@Override
	@TransRetry
	@Transactional
	public void deleteSdaSetDef(int companyKey, User user, int sdaSet) {
		// Bases are removed before their set definition.
		sdaDefDao.deleteSdaSetBases(companyKey, sdaSet);
		sdaDefDao.deleteSdaSetDef(companyKey, sdaSet);
	}

	@Override
	@TransRetry
	@Transactional
	public void deleteSdaSetBase(int companyKey, User user, int sdaSet, int sdaRefNo) {
		sdaDefDao.deleteSdaSetBase(companyKey, sdaSet, sdaRefNo);
	}

	@Override
	@TransRetry
	@Transactional
	public void addSdaSetBase(Company company, User user, FormSetting fs) throws ValidationException, ServerException {
		int sdaSet = fs.getInt("sda_set", 0);
		List<SdaSetBase> bases = sdaDefDao.loadSdaSetBases(company.getCompanyKey(), sdaSet);
		// Base ref numbers start at 0, because the max of an empty list falls back to -1, and then
		// follow the highest in use. The new base goes last, with sequence number count+1.
		int refNo = 1 + bases.stream().mapToInt(SdaSetBase::getSdaRefNo).max().orElse(-1);
		if (fs.getValue("sda_name").trim().isEmpty()) throw new ValidationException("sda_name", "msg.validation.sda_name_required");
		sdaDefDao.createSdaSetBase(company.getCompanyKey(), sdaSet, refNo, fs.getValue("sda_name").trim(),
				fs.getInt("sda_type", 1), bases.size() + 1, fs.getValue("sda_is_in_summary_view", "N"),
				fs.getValue("sda_selections"), fs.getInt("sda_default_selection_index", -1),
				fs.getValue("sda_allow_multiple_selection", "N"), fs.getValue("sda_attr1"), fs.getValue("sda_attr2"),
				fs.getValue("sda_attr3"), fs.getValue("sda_attr4"), fs.getValue("sda_attr5"), fs.getValue("sda_attr6"),
				fs.getValue("allow_worker_edit", "N"), fs.getValue("sda_is_required", "N"),
				fs.getValue("appear_for_setting", "Y"));
	}

	@Override
	@TransRetry
	@Transactional
	public void updateSdaSetBase(Company company, User user, SdaSetBase base, FormSetting fs) throws ValidationException {
		if (fs.getValue("sda_name", base.getSdaName()).trim().isEmpty()) {
			throw new ValidationException("sda_name", "msg.validation.sda_name_required");
		}
		// The six attributes become "" when absent from the form, while the flags keep their
		// stored values. The base's sequence number is never changed here.
		sdaDefDao.updateSdaSetBase(base.getCompanyKey(), base.getSdaSet(), base.getSdaRefNo(),
				fs.getValue("sda_name", base.getSdaName()).trim(), fs.getInt("sda_type", base.getSdaType()),
				base.getSdaSeqNo(), fs.getValue("sda_is_in_summary_view", base.getSdaIsInSummaryView()),
				fs.getValue("sda_selections", base.getSdaSelections()),
				fs.getInt("sda_default_selection_index", base.getSdaDefaultSelectionIndex()),
				fs.getValue("sda_allow_multiple_selection", base.getSdaAllowMultipleSelection()),
				fs.getValue("sda_attr1", ""), fs.getValue("sda_attr2", ""), fs.getValue("sda_attr3", ""),
				fs.getValue("sda_attr4", ""), fs.getValue("sda_attr5", ""), fs.getValue("sda_attr6", ""),
				fs.getValue("allow_worker_edit", base.getAllowWorkerEdit()),
				fs.getValue("sda_is_required", base.getSdaIsRequired()),
				fs.getValue("default_enabled", base.getDefaultEnabled()),
				fs.getValue("appear_for_setting", base.getAppearForSetting()));
	}

	@Override
	@TransRetry
	@Transactional
	public void addSdaDef(Company company, User user, FormSetting fs) throws ValidationException, ServerException {
		int companyKey = company.getCompanyKey();
		int parentObjKey = fs.getInt("proj_obj_key", 0);
		int udaSet = fs.getInt("uda_set", 0);
		// The base may belong to another company, named by companyKeyOfSdaSet (this company by
		// default). The new SDA is created for this company under proj_obj_key.
		SdaSetBase base = getSdaSetBase(fs.getInt("companyKeyOfSdaSet", companyKey), fs.getInt("sda_set", 0),
				fs.getInt("sda_ref_no", -1));
		if (base == null) throw new ValidationException("msg.validation.sda_not_exist");
		createSdaDefFromBase(companyKey, parentObjKey, udaSet, base);
		// Every cached object of the project type is dropped, not only this project.
		removeAllProjectCatch(AppConstants.OBJ_TYPE_PROJECT);
	}

	/**
	 * Copies a base into a project's set: the sequence number is the base's plus SDA_SEQ_OFFSET,
	 * the six attributes are blank, and the SDA starts enabled.
	 */
	private void createSdaDefFromBase(int companyKey, int parentObjKey, int udaSet, SdaSetBase b) {
		sdaDefDao.createSdaDef(companyKey, parentObjKey, udaSet, b.getSdaRefNo(), b.getSdaType(), b.getSdaSet(),
				b.getSdaName(), SDA_SEQ_OFFSET + b.getSdaSeqNo(), b.getSdaIsInSummaryView(), b.getSdaSelections(),
				b.getSdaDefaultSelectionIndex(), b.getSdaAllowMultipleSelection(), "", "", "", "", "", "",
				b.getAllowWorkerEdit(), b.getSdaIsRequired(), "Y", b.getAppearForSetting());
	}

	@Override
	@TransRetry
	@Transactional
	public void updateSdaDef(Company company, User user, int parentObjKey, SdaDef sdaDef, FormSetting fs)
			throws ValidationException, ServerException {
		// Only the summary flag, default selection index, worker-edit, required, enabled and
		// appear-for-setting values come from the form. Name, type, selections and
		// multiple-selection stay as stored, and the attributes are blanked.
		sdaDefDao.updateSdaDef(company.getCompanyKey(), parentObjKey, sdaDef.getSdaRefNo(), sdaDef.getUdaSet(),
				sdaDef.getSdaType(), sdaDef.getSdaName(),
				fs.getValue("sda_is_in_summary_view", sdaDef.getSdaIsInSummaryView()), sdaDef.getSdaSelections(),
				fs.getInt("sda_default_selection_index", sdaDef.getSdaDefaultSelectionIndex()),
				sdaDef.getSdaAllowMultipleSelection(), "", "", "", "", "", "",
				fs.getValue("allow_worker_edit", sdaDef.getAllowWorkerEdit()),
				fs.getValue("sda_is_required", sdaDef.getSdaIsRequired()),
				fs.getValue("enabled_flag", sdaDef.getEnabledFlag()),
				fs.getValue("appear_for_setting", sdaDef.getAppearForSetting()));
		removeAllProjectCatch(AppConstants.OBJ_TYPE_PROJECT);
	}

	@Override
	@TransRetry
	@Transactional
	public void deleteSdaDef(Company company, User user, Project project, int sdaSet, int udaSet, int sdaRefNo)
			throws ServerException {
		// Without a project, the SDA is deleted under parent 0 and no sequence row is removed.
		int parentObjKey = project == null ? 0 : project.getProjObjKey();
		sdaDefDao.deleteSdaDef(company.getCompanyKey(), parentObjKey, sdaSet, sdaRefNo);
		if (project != null) sdaDefDao.deleteSdaSeqNo(udaSet, sdaRefNo);
		removeAllProjectCatch(AppConstants.OBJ_TYPE_PROJECT);
	}

	@TransRetry
	@Transactional
	protected void removeAllProjectCatch(int objType) {
		objIF.removeCachedObjectsByType(objType);
	}

	@Override
	public boolean hasTasksInUdaSet(int projObjKey, int udaSet) {
		// True when any task of the project belongs to the set.
		return taskDao.countTaskByUdaSet(projObjKey, udaSet) > 0;
	}

	@Override
	@TransRetry
	@Transactional
	public void unsetSdaSetFromUdaSet(Company company, User user, Project project, int udaSet, int sdaSet)
			throws ServerException, ValidationException {
		// A set that has tasks cannot be unset. After its SDAs go, doUpdateProjBase removes the
		// pair, which it does whenever the pair is listed.
		if (hasTasksInUdaSet(project.getProjObjKey(), udaSet)) throw new ValidationException("msg.validation.uda_set_has_tasks");
		sdaDefDao.deleteSdaDefs(project.getProjObjKey(), sdaSet, udaSet);
		doUpdateProjBase(company, user, project, udaSet, sdaSet);
	}

	@Override
	@TransRetry
	@Transactional
	public void doUpdateProjBase(Company company, User user, Project project, int udaSet, int sdaSet) {
		ProjectBase pb = projectIF.getProjectBase(company.getCompanyKey(), project.getProjObjKey());
		// enabled_sda_sets holds "udaSet:sdaSet" pairs. A pair that is already listed is removed,
		// toggling it off; otherwise every other pair for the uda set is replaced by the new one,
		// leaving at most one. Example: "2:5,3:7" with 2 and 5 gives "3:7", and with 2 and 6 gives
		// "3:7,2:6".
		List<String> pairs = CtuUtil.makeTokens(pb.getEnabledSdaSets(), ",");
		boolean wasEnabled = pairs.remove(udaSet + ":" + sdaSet);
		pairs.removeIf(pair -> pair.startsWith(udaSet + ":"));
		if (!wasEnabled) {
			pairs.add(udaSet + ":" + sdaSet);
		}
		pb.setEnabledSdaSets(String.join(",", pairs));
		pb.setPersistedInDb(true);
		projectDao.saveProject(pb);
		projectIF.removeCachedProject(company.getCompanyKey(), project.getProjObjKey());
	}

	@Override
	@TransRetry
	@Transactional
	public void setSdaSetToUdaSet(Company company, User user, Project project, FormSetting fs, List sdaSetBases)
			throws ValidationException, ServerException {
		int udaSet = fs.getInt("uda_set", 0);
		// When no ref numbers are checked every base is copied; otherwise only the checked ones.
		// The pair is then recorded with viewSdaSet from the form.
		Set<String> chosen = new HashSet<>(fs.getStrings("sda_ref_no"));
		for (Object o : sdaSetBases) {
			SdaSetBase b = (SdaSetBase) o;
			if (chosen.isEmpty() || chosen.contains(String.valueOf(b.getSdaRefNo()))) {
				createSdaDefFromBase(company.getCompanyKey(), project.getProjObjKey(), udaSet, b);
			}
		}
		doUpdateProjBase(company, user, project, udaSet, fs.getInt("viewSdaSet", 0));
	}

	@Override
	@TransRetry
	@Transactional
	public void enableSda(Company company, Project project, FormSetting fs) throws ValidationException, ServerException {
		int udaSet = fs.getInt("uda_set", 0);
		Set<String> enabled = new HashSet<>(fs.getStrings("enabled_sda"));
		// Every SDA of the set is rewritten with enabled_flag "Y" when its ref number is checked
		// and "N" otherwise. Other columns are copied from the row, and the attributes are
		// blanked.
		for (SdaDef d : sdaDefDao.loadSdaDefsByUdaSet(project.getProjObjKey(), udaSet)) {
			FormSetting sdaFs = new FormSetting();
			sdaFs.put("enabled_flag", enabled.contains(String.valueOf(d.getSdaRefNo())) ? "Y" : "N");
			sdaDefDao.updateSdaDef(company.getCompanyKey(), project.getProjObjKey(), d.getSdaRefNo(), udaSet,
					d.getSdaType(), d.getSdaName(), d.getSdaIsInSummaryView(), d.getSdaSelections(),
					d.getSdaDefaultSelectionIndex(), d.getSdaAllowMultipleSelection(), "", "", "", "", "", "",
					d.getAllowWorkerEdit(), d.getSdaIsRequired(), sdaFs.getValue("enabled_flag"), d.getAppearForSetting());
		}
		reorderProjAttributeSeqNo(company.getCompanyKey(), project.getProjObjKey(), udaSet);
		projectIF.removeCachedProject(company.getCompanyKey(), project.getProjObjKey());
	}

	@Override
	@TransRetry
	@Transactional
	public void addSdaDefsBySdaDefBaseSet(HttpLanguage lang, int udaSet, int companyKeyOfSdaSetBase, int companyKey,
			int projObjKey, int sdaSet) {
		// Copies every base in the set's language-specific list into the project.
		for (SdaSetBase b : getSdaSetBases(companyKeyOfSdaSetBase, sdaSet, lang)) {
			createSdaDefFromBase(companyKey, projObjKey, udaSet, b);
		}
	}

	// ---- BIA ------------------------------------------------------------------------------

	@Override
	public List<BiaDef> getBiaDefs(int companyKey, int parentObjKey) {
		return biaDefDao.loadBiaDefs(companyKey, parentObjKey);
	}

	@Override
	public List<BiaDef> loadDefaultBiaDefsByBiaSetForWorkSheet(int biaSet) {
		return biaDefDao.loadDefaultBiaDefsByBiaSet(biaSet);
	}

	@Override
	public Map<Integer, Integer> getRefNoM2DefaultBiaSeqNoMap(int biaSet) {
		// Maps each default BIA's ref number to its default sequence number, in load order.
		Map<Integer, Integer> ret = new LinkedHashMap<>();
		for (BiaDef d : biaDefDao.loadDefaultBiaDefsByBiaSet(biaSet)) {
			ret.put(d.getBiaRefNo(), d.getBiaSeqNo());
		}
		return ret;
	}

	@Override
	public String getDefaultInvisibleProjBIA() {
		// Lists the default project BIAs that are not shown in the detail view, as a comma list
		// such as "3,7".
		return biaDefDao.loadDefaultBiaDefsByBiaSet(PROJ_BIA_SET).stream().filter(d -> !d.isInDetailView())
				.map(d -> String.valueOf(d.getBiaRefNo())).collect(Collectors.joining(","));
	}

	@Override
	@TransRetry
	@Transactional
	public void createDefaultBia(int companyKey, int projObjKey, boolean isSPProject) {
		biaDefDao.createDefaultBIADefs(companyKey, projObjKey);
		// The document list of a two-tier project names the key column of task sets 2, 3, 4, 6 and 7
		// by the uda_def of the set's task key index: -1 (the task ID) in a new project. They are made
		// once: ProjectIFImpl.getProjAttribute calls this again while the project has no BIA defs.
		if (udaDefDao.loadUdaDefs(projObjKey).stream().noneMatch(d -> d.getUdaRefNo() == -1)) {
			// The name is the company's label for the task ID. It is stored as a string UDA with
			// ref -1 and sequence 0 in each listed set.
			String taskId = companyIF.findCompany(companyKey).getResourceBundle().getString("wm.label.task_id");
			for (int udaSet : new int[] {AppConstants.SECONDARY_UDA_SET_FOR_TASK_LEVEL_UDA, AppConstants.THIRD_UDA_SET_FOR_TASK_LEVEL_UDA,
					AppConstants.FOURTH_UDA_SET_FOR_TASK_LEVEL_UDA, AppConstants.FIFTH_UDA_SET_FOR_TASK_LEVEL_UDA,
					AppConstants.SIXTH_UDA_SET_FOR_TASK_LEVEL_UDA}) {
				udaDefDao.createUdaDef(companyKey, projObjKey, -1, AppConstants.UDA_TYPE_STRING, udaSet, taskId, 0, "N", "", -1, "N", "",
						"", "N", "", "", "N", "N", "N", "", "N", "", "", "");
			}
		}
		if (isSPProject) {
			deleteBIAsOfSPTask(companyKey, projObjKey);
		}
	}

	/**
	 * SP projects keep no task-flow BIAs (task state and to-do owners).
	 */
	@TransRetry
	@Transactional
	protected void deleteBIAsOfSPTask(int companyKey, int projObjKey) {
		// Both are removed from set 0.
		biaDefDao.deleteBiaDef(companyKey, projObjKey, 0, AppConstants.TASK_BIA_STATE);
		biaDefDao.deleteBiaDef(companyKey, projObjKey, 0, AppConstants.TASK_BIA_TODO_OWNER);
	}

	@Override
	@TransRetry
	@Transactional
	public void createWorkSheetDefaultBia(int companyKey, int workSheetObjKey) {
		biaDefDao.createWorkSheetDefaultBIADefs(companyKey, workSheetObjKey, WORKSHEET_UDA_SET, MASTER_DATA_UDA_SET);
	}

	@Override
	@TransRetry
	@Transactional
	public void cloneProjBia(int companyKey, int oldParentObjKey, int newParentObjKey) {
		biaDefDao.cloneBIADefs(companyKey, oldParentObjKey, newParentObjKey);
	}

	@Override
	@TransRetry
	@Transactional
	public void createDefaultBIADefsByBiaSet(int companyKey, int projObjKey, int biaSet) {
		biaDefDao.createDefaultBIADefsByBiaSet(companyKey, projObjKey, biaSet);
	}

	private List<HashMap<String, Object>> biaList(List<BiaDef> defaults, List<BiaDef> current, String invisibility) {
		// Builds one map per default BIA. It is enabled when the current list has its ref number,
		// and visible unless that ref number is in the comma list; a null list hides nothing.
		// Defaults missing from the current list are still included, only disabled.
		Set<Integer> enabled = current.stream().map(BiaDef::getBiaRefNo).collect(Collectors.toSet());
		Set<String> invisible = new HashSet<>(CtuUtil.makeTokens(invisibility == null ? "" : invisibility, ","));
		List<HashMap<String, Object>> ret = new ArrayList<>();
		for (BiaDef d : defaults) {
			HashMap<String, Object> m = new HashMap<>();
			m.put("biaDef", d);
			m.put("refNo", d.getBiaRefNo());
			m.put("biaSet", d.getBiaSet());
			m.put("name", d.getBiaName());
			m.put("enabled", enabled.contains(d.getBiaRefNo()));
			m.put("visible", !invisible.contains(String.valueOf(d.getBiaRefNo())));
			ret.add(m);
		}
		return ret;
	}

	@Override
	public List<HashMap<String, Object>> getProjectBIAs(Company company, User user) throws ServerException {
		List<BiaDef> defaults = biaDefDao.loadDefaultBiaDefsByBiaSet(PROJ_BIA_SET);
		// Without a project, the defaults stand in for the enabled list, so every default is
		// enabled and visibility follows the default detail-view flags.
		return biaList(defaults, defaults, getDefaultInvisibleProjBIA());
	}

	@Override
	public List<HashMap<String, Object>> getProjectBIAs(Company company, Project project, User user) {
		return biaList(biaDefDao.loadDefaultBiaDefsByBiaSet(PROJ_BIA_SET),
				getBiaDefs(company.getCompanyKey(), project.getProjObjKey()), project.getProjBase().getProjBIAInvisibility());
	}

	@Override
	public List getDocBIAs(ProjectBase projectBase, User user) {
		return getBiaDefs(projectBase.getCompanyKey(), projectBase.getProjObjKey()).stream()
				.filter(d -> d.getBiaSet() == DOC_BIA_SET).collect(Collectors.toList());
	}

	@Override
	public List<HashMap<String, Object>> getWorkSheetBIAs(Company company, WorkSheet workSheet, User user) {
		// Worksheet and master-data defaults appear in one list, worksheet ones first.
		List<BiaDef> defaults = new ArrayList<>(biaDefDao.loadDefaultBiaDefsByBiaSet(WORKSHEET_UDA_SET));
		defaults.addAll(biaDefDao.loadDefaultBiaDefsByBiaSet(MASTER_DATA_UDA_SET));
		return biaList(defaults, getBiaDefs(company.getCompanyKey(), workSheet.getWorkSheetObjKey()),
				workSheet.getWorkSheetBase().getWsaBiaInvisibility());
	}

	private String invisibleRefNos(List<BiaDef> defaults, List<String> visibleRefNos) {
		// Example: defaults 1, 2 and 3 with visible ["2"] give "1,3". Matching is on text, so " 2"
		// would not count as 2.
		return defaults.stream().map(d -> String.valueOf(d.getBiaRefNo())).filter(r -> !visibleRefNos.contains(r))
				.collect(Collectors.joining(","));
	}

	@Override
	@TransRetry
	@Transactional
	public void updateProjectInvisibleBIAs(Company company, User user, Project project, FormSetting fs)
			throws ServerException {
		List<String> visible = fs.getStrings("visible_bia");
		// Newly visible defaults get rows first. The invisibility list is then computed from all
		// project defaults.
		enableProjBias(company, project, visible);
		projectIF.updateProjBIAInvisibility(company.getCompanyKey(), project.getProjObjKey(),
				invisibleRefNos(biaDefDao.loadDefaultBiaDefsByBiaSet(PROJ_BIA_SET), visible));
	}

	@Override
	@TransRetry
	@Transactional
	public void updateWorkSheetInvisibleBIAs(Company company, User user, WorkSheet workSheet, FormSetting fs)
			throws ServerException {
		List<String> visible = fs.getStrings("visible_bia");
		enableWorkSheetBias(company, workSheet, visible);
		// Only worksheet-set defaults count toward the invisibility list; master-data BIAs are not
		// in it.
		workSheetIF.updateWorkSheetBIAInvisibility(company.getCompanyKey(), workSheet.getWorkSheetObjKey(),
				invisibleRefNos(biaDefDao.loadDefaultBiaDefsByBiaSet(WORKSHEET_UDA_SET), visible));
	}

	private void enableBias(int companyKey, int parentObjKey, int biaSet, List<String> refNos) {
		// Adds rows only for ref numbers that are defaults of the set and not yet present, and
		// never deletes any. Each entry must parse as an int after trimming.
		Set<Integer> existing = biaDefDao.loadBiaDefs(companyKey, parentObjKey).stream()
				.filter(d -> d.getBiaSet() == biaSet).map(BiaDef::getBiaRefNo).collect(Collectors.toSet());
		Set<Integer> defaults = biaDefDao.loadDefaultBiaDefsByBiaSet(biaSet).stream().map(BiaDef::getBiaRefNo)
				.collect(Collectors.toSet());
		for (String r : refNos) {
			int refNo = Integer.parseInt(r.trim());
			if (defaults.contains(refNo) && !existing.contains(refNo)) {
				biaDefDao.createBIADefFromBiaDefBase(companyKey, parentObjKey, biaSet, refNo);
			}
		}
	}

	@Override
	@TransRetry
	@Transactional
	public void enableProjBias(Company company, Project project, List<String> refNos) throws ServerException {
		enableBias(company.getCompanyKey(), project.getProjObjKey(), PROJ_BIA_SET, refNos);
		reorderProjAttributeSeqNo(company.getCompanyKey(), project.getProjObjKey(), PROJ_BIA_SET);
		projectIF.removeCachedProject(company.getCompanyKey(), project.getProjObjKey());
	}

	@Override
	@TransRetry
	@Transactional
	public void enableWorkSheetBias(Company company, WorkSheet workSheet, List<String> refNos) throws ServerException {
		enableBias(company.getCompanyKey(), workSheet.getWorkSheetObjKey(), WORKSHEET_UDA_SET, refNos);
		reorderWorkSheetAttributeSeqNo(company.getCompanyKey(), workSheet.getWorkSheetObjKey(), WORKSHEET_UDA_SET);
		objIF.removeCachedObject(company.getCompanyKey(), workSheet.getWorkSheetObjKey());
	}

	@Override
	@TransRetry
	@Transactional
	public void enableDocBias(Company company, Project project, List<String> refNos) throws ServerException {
		enableBias(company.getCompanyKey(), project.getProjObjKey(), DOC_BIA_SET, refNos);
		// Document BIAs also lose the rows that are not in the list, so the set ends up matching
		// it, and the set is then renumbered.
		deleteDefaultNotEnableDocBIAs(company.getCompanyKey(), project.getProjObjKey(), refNos);
		reorderProjAttributeSeqNo(company.getCompanyKey(), project.getProjObjKey(), DOC_BIA_SET);
		projectIF.removeCachedProject(company.getCompanyKey(), project.getProjObjKey());
	}

	@TransRetry
	@Transactional
	protected void deleteDefaultNotEnableDocBIAs(int companyKey, int projObjKey, List<String> refNos) {
		deleteBiasNotIn(companyKey, projObjKey, DOC_BIA_SET, refNos);
	}

	@TransRetry
	@Transactional
	protected void deleteDefaultNotEnableProjBIAs(int companyKey, int projObjKey, int biaSet, List<String> refNos) {
		deleteBiasNotIn(companyKey, projObjKey, biaSet, refNos);
	}

	private void deleteBiasNotIn(int companyKey, int parentObjKey, int biaSet, List<String> refNos) {
		for (BiaDef d : biaDefDao.loadBiaDefs(companyKey, parentObjKey)) {
			// The ref number is compared as text, so list entries must match exactly, with no
			// spaces.
			if (d.getBiaSet() == biaSet && !refNos.contains(String.valueOf(d.getBiaRefNo()))) {
				biaDefDao.deleteBiaDef(companyKey, parentObjKey, biaSet, d.getBiaRefNo());
			}
		}
	}

	private void updateBiaFlags(int companyKey, int parentObjKey, int biaSet, FormSetting fs) {
		// The three flag lists are checkbox values: a BIA of the set whose ref number is missing
		// from a list gets "N" for that flag. Group fields are named per ref number, for example
		// allow_edit_user_groups_4, and keep their stored values when absent.
		Set<String> summary = new HashSet<>(fs.getStrings("bia_is_in_summary_view"));
		Set<String> detail = new HashSet<>(fs.getStrings("bia_is_in_detail_view"));
		Set<String> required = new HashSet<>(fs.getStrings("bia_is_required"));
		for (BiaDef d : biaDefDao.loadBiaDefs(companyKey, parentObjKey)) {
			if (d.getBiaSet() != biaSet) continue;
			String r = String.valueOf(d.getBiaRefNo());
			biaDefDao.updateBiaDef(companyKey, parentObjKey, biaSet, d.getBiaRefNo(), detail.contains(r) ? "Y" : "N",
					summary.contains(r) ? "Y" : "N", required.contains(r) ? "Y" : "N",
					fs.getValue("allow_view_user_groups_" + r, d.getAllowViewUserGroups()),
					fs.getValue("allow_edit_user_groups_" + r, d.getAllowEditUserGroups()),
					fs.getValue("allow_lock_user_groups_" + r, d.getAllowLockUserGroups()));
		}
	}

	@Override
	@TransRetry
	@Transactional
	public void updateTopicBIAs(Company company, User user, Project project, FormSetting fs) {
		// Topic BIAs are set 1.
		updateBiaFlags(company.getCompanyKey(), project.getProjObjKey(), 1, fs);
		projectIF.removeCachedProject(company.getCompanyKey(), project.getProjObjKey());
	}

	@Override
	@TransRetry
	@Transactional
	public void updateTaskBIAs(Company company, User user, Project project, FormSetting fs) {
		// Task BIAs use the set given as uda_set, which is 0 when absent.
		updateBiaFlags(company.getCompanyKey(), project.getProjObjKey(), fs.getInt("uda_set", 0), fs);
		projectIF.removeCachedProject(company.getCompanyKey(), project.getProjObjKey());
	}

	@Override
	@TransRetry
	@Transactional
	public void updateMasterDataBIAs(Company company, User user, WorkSheet workSheet, FormSetting fs)
			throws ValidationException {
		updateBiaFlags(company.getCompanyKey(), workSheet.getWorkSheetObjKey(), MASTER_DATA_UDA_SET, fs);
		objIF.removeCachedObject(company.getCompanyKey(), workSheet.getWorkSheetObjKey());
	}

	// ---- values, aggregation and calculation ----------------------------------------------

	@Override
	public String[] processUdaInputValues(UdaEnabled object, int size, int startRefNo, List<UdaDef> udaDefs,
			FormSetting fs, ValidationException ve, boolean byWorker) throws ServerException {
		// Delegates to a ProjUda built from the same definitions.
		return new ProjUda(udaDefs).processUdaInputValues(object, size, startRefNo, -1, udaDefs, fs, ve, byWorker);
	}

	@Override
	@Deprecated
	public void refreshAllAggregatedUda(Company company, User user, int projObjKey, int udaSet, boolean refreshAll)
			throws ValidationException, ServerException {
		// Recomputes the aggregated UDAs of the whole set through AggregateUda.
		AggregateUda.refreshAllAggregatedUda(projectIF, company, user, projObjKey, udaSet);
	}

	@Override
	@Deprecated
	public void computeAggregatedUdas(FormSetting fs, Company company, int companyKey, int projObjKey, int udaSet,
			String aggregateOn, String aggregateFrom, int aggregateFromType, int parentUdaNo,
			String updateUdaValueFlag, int defMaxLength, Object parentText, String aggregation, int aggregationType)
			throws ServerException {
		try {
			// Runs the whole-set refresh with no user, and rethrows a ValidationException as a
			// ServerException with its message.
			AggregateUda.refreshAllAggregatedUda(projectIF, company, null, projObjKey, udaSet);
		} catch (ValidationException e) {
			throw new ServerException(e.getMessage());
		}
	}

	private void refreshTopicAggregation(Company company, int projObjKey) throws ServerException {
		// Each of the three topic methods below reruns the full topic aggregation of the project.
		new AggregateTopicUda().refreshAllTopicAggregateMain(projectIF.getProject(company, projObjKey), company);
	}

	@Override
	@Deprecated
	public void computeUdaValueByTopicUdaAggregate(Company company, Object key, HashMap name, LinkedHashMap barcode,
			String sql, int sqlType, TopicBase topic) throws ServerException {
		refreshTopicAggregation(company, topic.getProjObjKey());
	}

	@Override
	@Deprecated
	public void computeTopicUdaAggregateUdaValueByProject(Company company, ProjectBase projectBase, TopicBase topicBase,
			int aggregateOn, int aggregateOnType, LinkedHashMap<String, String> aggregateFrom, String aggregateFromType,
			String parentUdaNo, UdaDef udaDef) throws ServerException {
		refreshTopicAggregation(company, projectBase.getProjObjKey());
	}

	@Override
	@Deprecated
	public void computeTopicUdaAggregateUdaValueBatch(ProjectBase projectBase, Company company, UdaDef udaDef,
			List<TopicBase> topics, LinkedHashMap<String, String> aggregateFrom, int udaNo, int parentUdaNo,
			int aggregateFromType, int topicNoTo, String topicNoFrom, Set topicNoOrBarCodeSet) throws ServerException {
		refreshTopicAggregation(company, projectBase.getProjObjKey());
	}

	@Override
	public void doCalculationByProject(Company company, User user, int projObjKey, Integer udaRefNo) {
		for (UdaDef d : udaDefDao.loadUdaDefs(projObjKey)) {
			// A null udaRefNo runs every calculation UDA of the project; otherwise only the one
			// with that ref number runs, compared after unboxing.
			if (d.isCalculationUDA() && (udaRefNo == null || udaRefNo == d.getUdaRefNo())) {
				taskDao.calculationUdaBySql(projObjKey, d);
			}
		}
	}

	@Override
	public void doCalculationByTask(Company company, User user, Project project, TaskBase taskBase) {
		// Runs the calculation UDAs of the task's set by SQL across the whole project, not only
		// for this task.
		for (UdaDef d : udaDefDao.loadUdaDefsByUdaSet(company.getCompanyKey(), project.getProjObjKey(), taskBase.getUdaSet())) {
			if (d.isCalculationUDA()) {
				taskDao.calculationUdaBySql(project.getProjObjKey(), d);
			}
		}
	}

	@Override
	public void doCalculationByIssueType(Company company, int projObjKey, int issueTypeKey) {
		// Runs each calculation field of the issue type through marsDao.
		for (MarsUdaDef d : getAllMarsUdaDefs(company, issueTypeKey)) {
			if (d.isCalculationUDA()) {
				marsDao.calculationUdaBySql(issueTypeKey, d);
			}
		}
	}

	// ---- multi-layer selection and its Excel form ------------------------------------------
	// Sheet layout: the description rows come first, then at startRow the layer names (one per
	// column), then one row per selection: the cells of its path from layer 1 down to itself,
	// each written "objKey:value" ("value" alone for a new selection).

	private static final int EXCEL_DESCRIPTION_ROWS = 7;
	/**
	 * DataFormatter renders a cell as it is displayed, so a numeric 12 reads "12", not "12.0".
	 */
	private static final DataFormatter FORMATTER = new DataFormatter();

	private static String cellText(Row row, int col) {
		Cell cell = row == null ? null : row.getCell(col);
		// A missing row or cell reads as an empty string, and cell text is trimmed.
		return cell == null ? "" : FORMATTER.formatCellValue(cell).trim();
	}

	private static boolean isBlankRow(Row row) {
		if (row == null) return true;
		// getLastCellNum is -1 for a row without cells, hence the max with 0.
		for (int c = 0; c < Math.max(row.getLastCellNum(), 0); c++) {
			if (!cellText(row, c).isEmpty()) return false;
		}
		return true;
	}

	private static List<String> rowPath(Row row) {
		List<String> path = new ArrayList<>();
		if (row == null) return path;
		// Trailing empty cells are dropped but inner ones are kept. "1:A","","" gives ["1:A"],
		// while "","B" keeps its empty first cell, which checkNoParentNodeMatch reports.
		for (int c = 0; c < Math.max(row.getLastCellNum(), 0); c++) {
			path.add(cellText(row, c));
		}
		while (!path.isEmpty() && path.get(path.size() - 1).isEmpty()) path.remove(path.size() - 1);
		return path;
	}

	private static String keyOf(String cell) {
		// The key is the text before the first colon: "12:Red" gives "12", and "Red" gives "".
		int i = cell.indexOf(':');
		return i < 0 ? "" : cell.substring(0, i).trim();
	}

	private static String valueOf(String cell) {
		int i = cell.indexOf(':');
		// The value is everything after the first colon, so "12:a:b" gives "a:b", and a cell with
		// no colon is all value.
		return (i < 0 ? cell : cell.substring(i + 1)).trim();
	}

	private static int objKeyOf(String cell) {
		// No key, or a non-numeric key, gives 0, which the checks and the tree code treat as a new
		// selection.
		try {
			return Integer.parseInt(keyOf(cell));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int lastDataRow(Sheet sheet, int startRow) {
		// Returns the index of the last non-blank row after startRow, or startRow itself when
		// there is none. Blank rows in between do not end the scan.
		int last = startRow;
		for (int r = startRow + 1; r <= sheet.getLastRowNum(); r++) {
			if (!isBlankRow(sheet.getRow(r))) last = r;
		}
		return last;
	}

	private static void addRowMessage(ValidationException ve, CtuResourceBundle rb, String key, int rowIndex) {
		// Row indexes are 0-based and the message shows index+1, so index 8 is reported as row 9.
		ve.addMessage(rb.getStringWithArgs(key, rowIndex + 1));
	}

	@Override
	public void checkExcelFormatAndDescription(Sheet sheet, CtuResourceBundle rb, ValidationException ve,
			int startRow, int numberOfLayers) {
		// The layer-name row must sit right after the EXCEL_DESCRIPTION_ROWS description rows
		// (index 7) and have no blank name before its last one. Fewer names than numberOfLayers
		// means layers were removed. At most one message is added.
		List<String> layers = rowPath(sheet.getRow(startRow));
		if (startRow != EXCEL_DESCRIPTION_ROWS || layers.isEmpty() || layers.contains("")) {
			ve.addMessage(rb.getString("msg.multi_layer_selection.error.excel_format"));
		} else if (layers.size() < numberOfLayers) {
			ve.addMessage(rb.getString("msg.multi_layer_selection.error.layers_removed"));
		}
	}

	@Override
	public void checkMultiLayerSelection(Workbook workbook, CtuResourceBundle rb, ValidationException ve, int startRow) {
		// The workbook must have exactly one sheet, with at least one non-blank row below the
		// layer names.
		if (workbook.getNumberOfSheets() != 1) {
			ve.addMessage(rb.getString("msg.multi_layer_selection.error.one_sheet_only"));
		} else if (lastDataRow(workbook.getSheetAt(0), startRow) == startRow) {
			ve.addMessage(rb.getString("msg.multi_layer_selection.error.no_selection"));
		}
	}

	@Override
	public void checkSameSelectionNameUnderParentNode(Sheet sheet, CtuResourceBundle rb, ValidationException ve,
			int startRow) {
		Set<String> seen = new HashSet<>();
		for (int r = startRow + 1; r <= lastDataRow(sheet, startRow); r++) {
			List<String> path = rowPath(sheet.getRow(r));
			if (path.isEmpty()) continue;
			// Compares values and ignores keys: the parent values joined by "\n", then "\n\n",
			// then the row's own value. Rows "1:Asia","2:Japan" and "Asia","Japan" both give
			// "Asia\n\nJapan", so the later row is reported.
			String key = path.subList(0, path.size() - 1).stream().map(UdaIFImpl::valueOf).collect(Collectors.joining("\n"))
					+ "\n\n" + valueOf(path.get(path.size() - 1));
			if (!seen.add(key)) addRowMessage(ve, rb, "msg.multi_layer_selection.error.same_name_under_parent", r);
		}
	}

	@Override
	public void checkObjKeyWithNoSelection(Sheet sheet, CtuResourceBundle rb, ValidationException ve, int startRow) {
		for (int r = startRow + 1; r <= lastDataRow(sheet, startRow); r++) {
			for (String cell : rowPath(sheet.getRow(r))) {
				// A cell with a key but nothing after the colon, such as "12:", is reported once
				// per row.
				if (!keyOf(cell).isEmpty() && valueOf(cell).isEmpty()) {
					addRowMessage(ve, rb, "msg.multi_layer_selection.error.obj_key_without_selection", r);
					break;
				}
			}
		}
	}

	@Override
	public void checkSelectionWithoutLayer(Sheet sheet, CtuResourceBundle rb, ValidationException ve, int startRow) {
		// A row with more cells than the header has layer names is reported; with three layers, a
		// four-cell row fails.
		int layers = rowPath(sheet.getRow(startRow)).size();
		for (int r = startRow + 1; r <= lastDataRow(sheet, startRow); r++) {
			if (rowPath(sheet.getRow(r)).size() > layers) {
				addRowMessage(ve, rb, "msg.multi_layer_selection.error.selection_without_layer", r);
			}
		}
	}

	@Override
	public void checkEmptyRowBetweenData(Sheet sheet, CtuResourceBundle rb, ValidationException ve, int startRow) {
		// Stops before the last data row, which is never blank, so trailing blank rows are not
		// reported.
		for (int r = startRow + 1; r < lastDataRow(sheet, startRow); r++) {
			if (isBlankRow(sheet.getRow(r))) addRowMessage(ve, rb, "msg.multi_layer_selection.error.empty_row", r);
		}
	}

	@Override
	public void checkNoParentNodeMatch(Sheet sheet, CtuResourceBundle rb, ValidationException ve, int startRow) {
		Set<String> paths = new HashSet<>();
		for (int r = startRow + 1; r <= lastDataRow(sheet, startRow); r++) {
			List<String> path = rowPath(sheet.getRow(r));
			if (path.isEmpty()) continue;
			List<String> parent = path.subList(0, path.size() - 1);
			// The parent path, compared as full cell text including keys, must have appeared as an
			// earlier row. Order matters, so a child listed above its parent is reported, and so
			// is a blank cell inside the parent part. Level-1 rows have an empty parent and always
			// pass.
			if (parent.contains("") || (!parent.isEmpty() && !paths.contains(String.join("\n", parent)))) {
				addRowMessage(ve, rb, "msg.multi_layer_selection.error.no_parent_node", r);
			}
			paths.add(String.join("\n", path));
		}
	}

	@Override
	public void checkIfNewSelectionContainsObjKeyOrErrorFormatOfKeyValue(int companyKey, int issueTypeKey,
			JSONObject json, Sheet sheet, CtuResourceBundle rb, ValidationException ve, int startRow) {
		UdaMultiLayerSelection tree = new UdaMultiLayerSelection(json);
		for (int r = startRow + 1; r <= lastDataRow(sheet, startRow); r++) {
			List<String> path = rowPath(sheet.getRow(r));
			if (path.isEmpty()) continue;
			String key = keyOf(path.get(path.size() - 1));
			if (key.isEmpty()) continue;
			// Only the row's last cell is checked, and only when it has a key. A non-digit key
			// such as "x" or "-5" is a format error, and a numeric key unknown to the tree means a
			// new selection was given a key.
			if (!key.matches("\\d+")) {
				addRowMessage(ve, rb, "msg.multi_layer_selection.error.key_value_format", r);
			} else if (!tree.containsKey(Integer.parseInt(key))) {
				addRowMessage(ve, rb, "msg.multi_layer_selection.error.new_selection_with_obj_key", r);
			}
		}
	}

	@Override
	public void checkCorrectParentNode(int companyKey, int issueTypeKey, JSONObject json, Sheet sheet,
			CtuResourceBundle rb, ValidationException ve, int startRow) {
		UdaMultiLayerSelection tree = new UdaMultiLayerSelection(json);
		for (int r = startRow + 1; r <= lastDataRow(sheet, startRow); r++) {
			List<String> path = rowPath(sheet.getRow(r));
			int objKey = path.isEmpty() ? 0 : objKeyOf(path.get(path.size() - 1));
			if (objKey == 0 || !tree.containsKey(objKey)) continue;
			// Only existing keyed selections are checked. The expected parent is the key in the
			// cell before, or the tree's root key for a level-1 row. An unkeyed parent cell gives
			// 0 and fails unless the tree's parent key is also 0.
			int parentInExcel = path.size() > 1 ? objKeyOf(path.get(path.size() - 2)) : tree.getRootObjKey();
			if (tree.getParentObjKey(objKey) != parentInExcel) {
				addRowMessage(ve, rb, "msg.multi_layer_selection.error.wrong_parent_node", r);
			}
		}
	}

	@Override
	public void checkIllegalLayers(int companyKey, int issueTypeKey, JSONObject json, Sheet sheet,
			CtuResourceBundle rb, ValidationException ve, int startRow) {
		UdaMultiLayerSelection tree = new UdaMultiLayerSelection(json);
		for (int r = startRow + 1; r <= lastDataRow(sheet, startRow); r++) {
			List<String> path = rowPath(sheet.getRow(r));
			int objKey = path.isEmpty() ? 0 : objKeyOf(path.get(path.size() - 1));
			// For a known selection, its tree level from computeLevelByObjKey must equal the
			// number of cells in its row.
			if (objKey != 0 && tree.containsKey(objKey) && tree.computeLevelByObjKey(objKey) != path.size()) {
				addRowMessage(ve, rb, "msg.multi_layer_selection.error.illegal_layer", r);
			}
		}
	}

	@Override
	public void checkMissingObjKey(int companyKey, int issueTypeKey, JSONObject json, Sheet sheet,
			CtuResourceBundle rb, ValidationException ve, int startRow) {
		Set<Integer> inExcel = new HashSet<>();
		for (int r = startRow + 1; r <= lastDataRow(sheet, startRow); r++) {
			// Collects keys from every cell of every row, ancestor cells included, with unkeyed
			// cells adding 0. Each non-archived tree node whose key never appears is reported by
			// its value.
			for (String cell : rowPath(sheet.getRow(r))) inExcel.add(objKeyOf(cell));
		}
		UdaMultiLayerSelection tree = new UdaMultiLayerSelection(json);
		if (tree.getObjKeyNodeMapping() == null) return;
		for (Map.Entry<Integer, JSONObject> e : tree.getObjKeyNodeMapping().entrySet()) {
			if (!"Y".equals(e.getValue().optString(UdaMultiLayerSelection.IS_ARCHIVED)) && !inExcel.contains(e.getKey())) {
				ve.addMessage(rb.getStringWithArgs("msg.multi_layer_selection.error.missing_obj_key",
						e.getValue().optString(UdaMultiLayerSelection.VALUE)));
			}
		}
	}

	@Override
	public void checkDuplicateArchivedSelection(int companyKey, int issueTypeKey, JSONObject json, Sheet sheet,
			CtuResourceBundle rb, ValidationException ve, int startRow) {
		UdaMultiLayerSelection tree = new UdaMultiLayerSelection(json);
		for (int r = startRow + 1; r <= lastDataRow(sheet, startRow); r++) {
			List<String> path = rowPath(sheet.getRow(r));
			// Only new, unkeyed selections are checked. Their siblings are the root's children for
			// a level-1 row or when the parent key equals the root key, and the parent node's
			// children otherwise; a parent missing from the tree skips the row. An archived
			// sibling with the same value is reported.
			if (path.isEmpty() || objKeyOf(path.get(path.size() - 1)) != 0) continue;
			int parentKey = path.size() > 1 ? objKeyOf(path.get(path.size() - 2)) : tree.getRootObjKey();
			JSONArray siblings = parentKey == tree.getRootObjKey() ? tree.getChildNodes()
					: (tree.containsKey(parentKey) ? tree.searchNodeByObjKey(parentKey).getJSONArray(UdaMultiLayerSelection.CHILD_NODES) : null);
			JSONObject same = siblings == null ? null
					: UdaMultiLayerSelection.getChildNodeByValue(siblings, valueOf(path.get(path.size() - 1)));
			if (same != null && "Y".equals(same.optString(UdaMultiLayerSelection.IS_ARCHIVED))) {
				addRowMessage(ve, rb, "msg.multi_layer_selection.error.duplicate_archived_selection", r);
			}
		}
	}

	@Override
	public JSONObject getDefaultMultiSelectionUDARoot() {
		// Returns a fresh tree whose root takes a newly generated key.
		return new UdaMultiLayerSelection(marsIF.genMultiLayerKey()).toJSON();
	}

	@Override
	public JSONObject getMultiLayerSelectionFromMarsUdaDef(MarsUdaDef marsUdaDef) {
		String attr4 = marsUdaDef.getUdaAttr4();
		// A null or blank uda_attr4 yields a fresh default tree; otherwise the attribute is parsed
		// as the stored JSON.
		return attr4 == null || attr4.isBlank() ? getDefaultMultiSelectionUDARoot() : new JSONObject(attr4);
	}

	private static JSONObject newNode(int objKey, String value) {
		// Every node starts unarchived, displayed and without children.
		JSONObject node = new JSONObject();
		node.put(UdaMultiLayerSelection.OBJ_KEY, objKey);
		node.put(UdaMultiLayerSelection.VALUE, value);
		node.put(UdaMultiLayerSelection.IS_ARCHIVED, "N");
		node.put(UdaMultiLayerSelection.IS_DISPLAYED, "Y");
		node.put(UdaMultiLayerSelection.CHILD_NODES, new JSONArray());
		return node;
	}

	@Override
	public JSONObject parseExcelToMultiSelectionUDAJSON(Sheet sheet, int startRow) {
		// The root has key 0 and an empty value, and empty layer names are left out. Each row's
		// node goes under the node built for its parent path, matched on full cell text, and rows
		// whose parent path has not appeared yet are skipped. Example: rows "1:Asia", then
		// "1:Asia","Tokyo", give Asia (key 1) with a child Tokyo (key 0, new).
		JSONObject root = newNode(0, "");
		JSONArray layers = new JSONArray();
		rowPath(sheet.getRow(startRow)).stream().filter(s -> !s.isEmpty()).forEach(layers::put);
		root.put(UdaMultiLayerSelection.LAYERS, layers);
		Map<String, JSONObject> byPath = new HashMap<>();
		for (int r = startRow + 1; r <= lastDataRow(sheet, startRow); r++) {
			List<String> path = rowPath(sheet.getRow(r));
			if (path.isEmpty()) continue;
			String cell = path.get(path.size() - 1);
			JSONObject parent = path.size() == 1 ? root
					: byPath.get(String.join("\n", path.subList(0, path.size() - 1)));
			if (parent == null) continue;
			JSONObject node = newNode(objKeyOf(cell), valueOf(cell));
			parent.getJSONArray(UdaMultiLayerSelection.CHILD_NODES).put(node);
			// A repeated path adds a second node, and later children attach to the newest one.
			byPath.put(String.join("\n", path), node);
		}
		return root;
	}

	@Override
	public Workbook convertMultiLayerSelectionJSONToExcel(User user, JSONObject json) throws IOException {
		CtuResourceBundle rb = user.getResourceBundle();
		// HSSFWorkbook writes the .xls format. Rows 0 to 6 hold description texts from the bundle
		// keys msg.multi_layer_selection.excel_description_0 to _6, and row 7 holds the layer
		// names, which matches the startRow that checkExcelFormatAndDescription accepts.
		Workbook workbook = new HSSFWorkbook();
		Sheet sheet = workbook.createSheet();
		for (int r = 0; r < EXCEL_DESCRIPTION_ROWS; r++) {
			sheet.createRow(r).createCell(0).setCellValue(rb.getString("msg.multi_layer_selection.excel_description_" + r));
		}
		Row header = sheet.createRow(EXCEL_DESCRIPTION_ROWS);
		JSONArray layers = json.optJSONArray(UdaMultiLayerSelection.LAYERS);
		for (int i = 0; layers != null && i < layers.length(); i++) {
			header.createCell(i).setCellValue(layers.optString(i));
		}
		writeNodes(sheet, json.getJSONArray(UdaMultiLayerSelection.CHILD_NODES), new ArrayList<>());
		return workbook;
	}

	private static void writeNodes(Sheet sheet, JSONArray nodes, List<String> ancestors) {
		for (int i = 0; i < nodes.length(); i++) {
			JSONObject node = nodes.getJSONObject(i);
			// Archived nodes are left out together with their whole subtree. Rows are appended
			// depth-first, each carrying its full path as "key:value" cells: Asia (1) with Japan
			// (2) gives a row "1:Asia" and then a row "1:Asia","2:Japan".
			if ("Y".equals(node.optString(UdaMultiLayerSelection.IS_ARCHIVED))) continue;
			List<String> path = new ArrayList<>(ancestors);
			path.add(node.getInt(UdaMultiLayerSelection.OBJ_KEY) + ":" + node.getString(UdaMultiLayerSelection.VALUE));
			// getLastRowNum is the header row's index at first, so the first selection lands on
			// the row just below it.
			Row row = sheet.createRow(sheet.getLastRowNum() + 1);
			for (int c = 0; c < path.size(); c++) row.createCell(c).setCellValue(path.get(c));
			writeNodes(sheet, node.getJSONArray(UdaMultiLayerSelection.CHILD_NODES), path);
		}
	}

	/**
	 * The Excel tree replaces the UI tree: new selections get keys, and selections of the UI tree
	 * that the sheet no longer lists stay as archived nodes under their parent.
	 */
	@Override
	public JSONObject updateUIRootFromExcelRoot(int companyKey, int issueTypeKey, JSONObject uiRoot, JSONObject excelRoot) {
		// Keys are assigned before collecting, so every Excel node is mapped under a real key and
		// new nodes do not clash at 0.
		assignKeys(excelRoot.getJSONArray(UdaMultiLayerSelection.CHILD_NODES));
		if (uiRoot != null) {
			Map<Integer, JSONObject> excelNodes = new HashMap<>();
			collectNodes(excelRoot, excelNodes);
			// Without a UI tree, only keys are assigned. After the merge, the cache entry for the
			// old tree is dropped under its root key.
			keepArchived(uiRoot, excelRoot, excelNodes);
			UdaMultiLayerSelection.removeCache(companyKey, issueTypeKey, uiRoot.getInt(UdaMultiLayerSelection.OBJ_KEY));
		}
		return excelRoot;
	}

	private void assignKeys(JSONArray nodes) {
		for (int i = 0; i < nodes.length(); i++) {
			JSONObject node = nodes.getJSONObject(i);
			// Unkeyed, new nodes get a generated key, and the recursion covers every depth.
			if (node.getInt(UdaMultiLayerSelection.OBJ_KEY) == 0) {
				node.put(UdaMultiLayerSelection.OBJ_KEY, marsIF.genMultiLayerKey());
			}
			assignKeys(node.getJSONArray(UdaMultiLayerSelection.CHILD_NODES));
		}
	}

	private static void collectNodes(JSONObject parent, Map<Integer, JSONObject> nodes) {
		JSONArray children = parent.getJSONArray(UdaMultiLayerSelection.CHILD_NODES);
		for (int i = 0; i < children.length(); i++) {
			// Maps every descendant's key to its Excel node; the root itself is not added.
			nodes.put(children.getJSONObject(i).getInt(UdaMultiLayerSelection.OBJ_KEY), children.getJSONObject(i));
			collectNodes(children.getJSONObject(i), nodes);
		}
	}

	private static void keepArchived(JSONObject uiParent, JSONObject excelParent, Map<Integer, JSONObject> excelNodes) {
		JSONArray children = uiParent.getJSONArray(UdaMultiLayerSelection.CHILD_NODES);
		for (int i = 0; i < children.length(); i++) {
			JSONObject ui = children.getJSONObject(i);
			// A UI child missing from the Excel tree is marked archived and appended, with its
			// subtree, under the Excel node that matches its UI parent; a child that is present is
			// descended into. Example: UI Asia(1) with Japan(2) and Korea(3), against Excel
			// Asia(1) with Japan(2), puts an archived Korea under Excel Asia.
			JSONObject inExcel = excelNodes.get(ui.getInt(UdaMultiLayerSelection.OBJ_KEY));
			if (inExcel == null && excelParent != null) {
				ui.put(UdaMultiLayerSelection.IS_ARCHIVED, "Y");
				excelParent.getJSONArray(UdaMultiLayerSelection.CHILD_NODES).put(ui);
			} else if (inExcel != null) {
				keepArchived(ui, inExcel, excelNodes);
			}
		}
	}
}
