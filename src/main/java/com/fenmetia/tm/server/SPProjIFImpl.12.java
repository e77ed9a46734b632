package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjBia;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SPProjDaoIF;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SpBudget;
import com.fenmetia.tm.data.SpSubproject;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.DBUtil;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;
import org.apache.commons.io.IOUtils;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SPProjIFImpl implements SPProjIF {
	private static final Logger _cat = LoggerFactory.getLogger(SPProjIFImpl.class);
	@Autowired
	private Application _app = null;
	@Autowired
	private SPProjDaoIF spProjDao;
	@Autowired
	private DataSource tmDB;
	@Autowired
	protected DBUtil dbUtil;
	@Autowired
	private CompanyIF companyIF;
	@Autowired
	private ProjectIF projectIF;

	/**
	 * Builds the style, sn, name and (optionally) data strings for the budget sheet and stores
	 * them in fs under "styleStr", "snStr", "nameStr" and "dataStr". If containsData is false,
	 * "dataStr" is the join of an empty list.
	 */
	@Override
	public void composeSpBudgetColumnNameAndExplainToString(User user, FormSetting fs, SPProjectBase spProjBase, boolean containsData) throws ServerException {
		CtuResourceBundle rb = user.getResourceBundle();
		String comma = AppConstants.XLS_INPUT_COMMA;
		String stringStyle = projectIF.getUdaTypeName(rb, 2);
		String multiTextStyle = projectIF.getUdaTypeName(rb, 6);
		String selectionStyle = projectIF.getUdaTypeName(rb, 5);
		String floatStyle = projectIF.getUdaTypeName(rb, 8);
		// Every column list below (style, sn, name and each data row) adds the order-1 subject
		// column only when this is true, so all four stay the same width. A column added to one
		// list must be added at the same position in all the others.
		boolean order1SubjectVisible =  getFirstNonPseudoBudgetSubjectOrderByValuateType(spProjBase.getValuateType())==1;

		List<String> styleStrList = new ArrayList<String>();
		styleStrList.add(rb.getString("wm.label.csv_column_style"));
		styleStrList.add(stringStyle);
		if(order1SubjectVisible){
			styleStrList.add(selectionStyle);
		}
		styleStrList.add(selectionStyle);
		styleStrList.add(selectionStyle);
		styleStrList.add(selectionStyle);
		styleStrList.add(floatStyle);
		styleStrList.add(floatStyle);
		styleStrList.add(multiTextStyle);
		
		List<String> snStrList = new ArrayList<String>();
		snStrList.add(rb.getString("wm.label.csv_sn")+ AppConstants.BATCH_EXCEL_CONST_SN);
		snStrList.add(String.valueOf(10101010));
		if(order1SubjectVisible){
			snStrList.add(String.valueOf(6080));
		}
		snStrList.add(String.valueOf(6081));
		snStrList.add(String.valueOf(6082));
		snStrList.add(String.valueOf(6083));
		snStrList.add(String.valueOf(6084));
		snStrList.add(String.valueOf(6085));
		snStrList.add(String.valueOf(6086));

		List<String> nameStrList = new ArrayList<String>();
		nameStrList.add(rb.getString("wm.label.csv_column_name"));
		nameStrList.add(rb.getString("wm.label.csv_code"));
		if(order1SubjectVisible){
			nameStrList.add(rb.getString("wm.label.sp_budget.order_1_subject"));
		}
		nameStrList.add(rb.getString("wm.label.sp_budget.order_2_subject"));
		nameStrList.add(rb.getString("wm.label.sp_budget.order_3_subject"));
		nameStrList.add(rb.getString("wm.label.sp_budget.order_4_subject"));
		nameStrList.add(rb.getString("wm.label.sp_budget.idb_fund"));
		nameStrList.add(rb.getString("wm.label.sp_budget.owned_fund"));
		nameStrList.add(rb.getString("wm.label.sp_budget.valuate_description"));
		List<String> dataStrList = new ArrayList<String>();
		if(containsData) {
			List<Integer> allSubjects = new ArrayList<Integer>();
			allSubjects.addAll(getNonPseudoRootBudgetSubjectsByValuateType(spProjBase.getValuateType()));
			List<Integer> taxBudgetList = getTaxRootBudgetSubjectsByValuateType(spProjBase.getValuateType());
			allSubjects.addAll(taxBudgetList);
			// The object key comes from the form's "objKey" and defaults to the project's own key.
			Map<Integer,List<SpBudget>> allRootSpBudgetMap = getRootSubjectM2NonArchivedSpBudgetBySpProj(null, spProjBase, fs.getInt("objKey", spProjBase.getProjObjKey()));
			for(Integer rootSubjectKey : allSubjects ) {
				List<SpBudget> childRootSubjectList = allRootSpBudgetMap.get(rootSubjectKey);
				// Root subjects without any non-archived budget add no rows.
				if(childRootSubjectList==null) continue;
				for(SpBudget spBudget : childRootSubjectList ) {
					List<String> rowDataStrList = new ArrayList<String>();
					// The first cell is left empty because the first entry of the style, sn and
					// name rows is a row label.
					rowDataStrList.add("");
					rowDataStrList.add(String.valueOf(spBudget.getBudgetKey()));
					if(order1SubjectVisible){
						rowDataStrList.add(rb.getString("wm.label.sp_budget.subject."+spBudget.getOrder1Subject()));
					}
					String order2Subject = "";
					// For tax root subjects the order-2 column shows the order-1 subject label
					// instead of the budget's own order-2 subject.
					if(!taxBudgetList.contains(rootSubjectKey)) {
						// Subject codes: -1 leaves the cell empty, 0 uses the free-text Ext value,
						// and any other code is looked up as "wm.label.sp_budget.subject.<code>"
						// in the bundle.
						if(spBudget.getOrder2Subject()!=-1) {
							order2Subject = spBudget.getOrder2SubjectExt();
							if(spBudget.getOrder2Subject()!=0){
								order2Subject =rb.getString("wm.label.sp_budget.subject."+spBudget.getOrder2Subject());
							}
						}
					}else {
						order2Subject = rb.getString("wm.label.sp_budget.subject."+spBudget.getOrder1Subject());
					}
					rowDataStrList.add(order2Subject);
					String order3Subject = "";
					if(spBudget.getOrder3Subject()!=-1) {
						order3Subject = spBudget.getOrder3SubjectExt();
						if(spBudget.getOrder3Subject()!=0){
							order3Subject =rb.getString("wm.label.sp_budget.subject."+spBudget.getOrder3Subject());
						}
					}
					rowDataStrList.add(order3Subject);
					String order4Subject = "";
					if(spBudget.getOrder4Subject()!=-1) {
						order4Subject = spBudget.getOrder4SubjectExt();
						if(spBudget.getOrder4Subject()!=0){
							order4Subject =rb.getString("wm.label.sp_budget.subject."+spBudget.getOrder4Subject());
						}
					}
					rowDataStrList.add(order4Subject);
					rowDataStrList.add(String.valueOf(spBudget.getIdbFund()));
					rowDataStrList.add(String.valueOf(spBudget.getOwnedFund()));
					rowDataStrList.add(spBudget.getValuateDesc());
					// Cells are joined with XLS_INPUT_COMMA and rows with XLS_BR;
					// transferCsvToXlsBytes splits them back when it fills the sheet.
					dataStrList.add(CtuUtil.joinTokens(rowDataStrList, comma));
				}
			}
		}

		fs.put("styleStr", CtuUtil.joinTokens(styleStrList, comma));
		fs.put("snStr", CtuUtil.joinTokens(snStrList, comma));
		fs.put("nameStr", CtuUtil.joinTokens(nameStrList, comma));
		fs.put("dataStr", CtuUtil.joinTokens(dataStrList, AppConstants.XLS_BR));
	}

	/**
	 * Same four fs entries as the budget variant, for the subproject sheet of one project version.
	 * The columns are fixed, with no conditional ones.
	 */
	@Override
	public void composeSpSubprojColumnNameAndExplainToString(
			User user, FormSetting fs, Project proj, int version, boolean containsData) throws ServerException {
		CtuResourceBundle rb = user.getResourceBundle();
		String comma = AppConstants.XLS_INPUT_COMMA;
		String stringStyle = projectIF.getUdaTypeName(rb, 2);
		String floatStyle = projectIF.getUdaTypeName(rb, 8);

		List<String> styleStrList = new ArrayList<String>();
		styleStrList.add(rb.getString("wm.label.csv_column_style"));
		styleStrList.add(stringStyle);
		styleStrList.add(stringStyle);
		styleStrList.add(stringStyle);
		styleStrList.add(stringStyle);
		styleStrList.add(floatStyle);
		styleStrList.add(floatStyle);
		styleStrList.add(floatStyle);
		styleStrList.add(floatStyle);
		styleStrList.add(floatStyle);
		styleStrList.add(floatStyle);
		styleStrList.add(floatStyle);
		styleStrList.add(floatStyle);
		styleStrList.add(floatStyle);
		styleStrList.add(floatStyle);
		styleStrList.add(floatStyle);
		styleStrList.add(floatStyle);
		styleStrList.add(stringStyle);
		
		List<String> snStrList = new ArrayList<String>();
		snStrList.add(rb.getString("wm.label.csv_sn")+ AppConstants.BATCH_EXCEL_CONST_SN);
		snStrList.add(String.valueOf(10101010));
		// The sn values follow column order, not numeric order; 6104 (note) comes last to match
		// the last name and style entries.
		snStrList.add(String.valueOf(6115)); //original_labor_task_key
		snStrList.add(String.valueOf(6100)); //sp_subproj_summary
		snStrList.add(String.valueOf(6101)); //subproject_unit
		snStrList.add(String.valueOf(6102)); //commissioned_fund
		snStrList.add(String.valueOf(6103)); //owned_fund
		snStrList.add(String.valueOf(6105)); //salary_commissioned_fund
		snStrList.add(String.valueOf(6106)); //management_commissioned_fund
		snStrList.add(String.valueOf(6107)); //others_commissioned_fund
		snStrList.add(String.valueOf(6108)); //business_tax_commissioned_fund
		snStrList.add(String.valueOf(6109)); //public_commissioned_fund
		snStrList.add(String.valueOf(6110)); //salary_owned_fund
		snStrList.add(String.valueOf(6111)); //management_owned_fund 
		snStrList.add(String.valueOf(6112)); //others_owned_fund
		snStrList.add(String.valueOf(6113)); //business_tax_owned_fund
		snStrList.add(String.valueOf(6114)); //public_owned_fund
		snStrList.add(String.valueOf(6104)); //note

		List<String> nameStrList = new ArrayList<String>();
		nameStrList.add(rb.getString("wm.label.csv_column_name"));
		nameStrList.add(rb.getString("wm.label.csv_code"));
		// The name text and the code label are joined by CRLF, so the header cell holds two lines.
		nameStrList.add("*"+rb.getString("wm.label.sp_subproj_original_labor_task_key")+"\r\n"+rb.getString("wm.label.csv_code"));
		nameStrList.add("*"+rb.getString("wm.label.sp_subproj_subproject_summary"));
		nameStrList.add(rb.getString("wm.label.sp_subproj_subproject_unit"));
		nameStrList.add(rb.getString("wm.label.sp_subproj_commissioned_fund"));
		nameStrList.add(rb.getString("wm.label.sp_subproj_owned_fund"));
		nameStrList.add(rb.getString("wm.label.sp_subproj_item_commissioned_fund")+"\r\n"+rb.getString("wm.label.sp_subproj_salary_fund"));
		nameStrList.add(rb.getString("wm.label.sp_subproj_item_commissioned_fund")+"\r\n"+rb.getString("wm.label.sp_subproj_management_fund"));
		nameStrList.add(rb.getString("wm.label.sp_subproj_item_commissioned_fund")+"\r\n"+rb.getString("wm.label.sp_subproj_others_fund"));
		nameStrList.add(rb.getString("wm.label.sp_subproj_item_commissioned_fund")+"\r\n"+rb.getString("wm.label.sp_subproj_business_tax_fund"));
		nameStrList.add(rb.getString("wm.label.sp_subproj_item_commissioned_fund")+"\r\n"+rb.getString("wm.label.sp_subproj_public_fund"));
		nameStrList.add(rb.getString("wm.label.sp_subproj_item_owned_fund")+"\r\n"+rb.getString("wm.label.sp_subproj_salary_fund"));
		nameStrList.add(rb.getString("wm.label.sp_subproj_item_owned_fund")+"\r\n"+rb.getString("wm.label.sp_subproj_management_fund"));
		nameStrList.add(rb.getString("wm.label.sp_subproj_item_owned_fund")+"\r\n"+rb.getString("wm.label.sp_subproj_others_fund"));
		nameStrList.add(rb.getString("wm.label.sp_subproj_item_owned_fund")+"\r\n"+rb.getString("wm.label.sp_subproj_business_tax_fund"));
		nameStrList.add(rb.getString("wm.label.sp_subproj_item_owned_fund")+"\r\n"+rb.getString("wm.label.sp_subproj_public_fund"));
		nameStrList.add(rb.getString("wm.label.sp_subproj_note"));

		List<String> dataStrList = new ArrayList<String>();
		if(containsData) {
			List<SpSubproject> allSpSubprojList = getAllSpSubprojByProjKey(proj.getProjObjKey(), version, false);
			for(SpSubproject spSubproj : allSpSubprojList ) {
				List<String> rowDataStrList = new ArrayList<String>();
				rowDataStrList.add("");
				rowDataStrList.add(String.valueOf(spSubproj.getSubprojectKey()));
				String originalLaborTaskWbsCode = null;
				// The wbs code stays empty when the key is not positive, when it points at the
				// project itself, or when the project has no code for it. The assignment inside
				// the test runs only if the first two checks fail.
				if(spSubproj.getOriginalLaborTaskKey()<=0 || spSubproj.getOriginalLaborTaskKey()==proj.getProjObjKey() ||
						(originalLaborTaskWbsCode = proj.getWBSCodeByObjKey(spSubproj.getOriginalLaborTaskKey()))==null) {
					originalLaborTaskWbsCode = "";
				}
				rowDataStrList.add(originalLaborTaskWbsCode);
				rowDataStrList.add(spSubproj.getSubprojectSummary());
				rowDataStrList.add(spSubproj.getSubprojectUnit());
				rowDataStrList.add(spSubproj.getCommissionedFundStr(true));
				rowDataStrList.add(spSubproj.getOwnedFundStr(true));
				rowDataStrList.add(spSubproj.getSalaryCommissionedFundStr(true));
				rowDataStrList.add(spSubproj.getManagementCommissionedFundStr(true));
				rowDataStrList.add(spSubproj.getOthersCommissionedFundStr(true));
				rowDataStrList.add(spSubproj.getBusinessTaxCommissionedFundStr(true));
				rowDataStrList.add(spSubproj.getPublicCommissionedFundStr(true));
				rowDataStrList.add(spSubproj.getSalaryOwnedFundStr(true));
				rowDataStrList.add(spSubproj.getManagementOwnedFundStr(true));
				rowDataStrList.add(spSubproj.getOthersOwnedFundStr(true));
				rowDataStrList.add(spSubproj.getBusinessTaxOwnedFundStr(true));
				rowDataStrList.add(spSubproj.getPublicOwnedFundStr(true));
				rowDataStrList.add(spSubproj.getNote());
				dataStrList.add(CtuUtil.joinTokens(rowDataStrList, comma));
			}
		}

		fs.put("styleStr", CtuUtil.joinTokens(styleStrList, comma));
		fs.put("snStr", CtuUtil.joinTokens(snStrList, comma));
		fs.put("nameStr", CtuUtil.joinTokens(nameStrList, comma));
		fs.put("dataStr", CtuUtil.joinTokens(dataStrList, AppConstants.XLS_BR));
	}

	/**
	 * Fills a copy of the common/sample_basic.xls template from the strings stored in fs, writes
	 * it to the company's sp excel path for this user and returns that path. A missing or
	 * unreadable template raises ServerException.
	 */
	@Override
	public String transferCsvToXlsBytes(Company company, User user, FormSetting fs, int udaSet) throws ServerException {
		CtuResourceBundle rb = user.getResourceBundle();
		
		Workbook book = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(_app.getContentRootDir()+"/common/sample_basic.xls");
			book = WorkbookFactory.create(fis);
		} catch (FileNotFoundException e) {
			_cat.warn("~accident~ :"+e.fillInStackTrace());
			throw new ServerException("default basic excel file is not found!");
		} catch (IOException e) {
			_cat.warn("~accident~ :"+e.fillInStackTrace());
			throw new ServerException("IoException happen in reading  default basic excel file ");
		} finally {
			// The input stream is closed whether or not the workbook was created.
			IOUtils.closeQuietly(fis);
		}

		//open the first Sheet in the work book
		Sheet _sheet = book.getSheetAt(0);

		String[] explainArray = null;
		// Only 106, 107 and 108 have explanation rows; any other udaSet leaves explainArray null,
		// so the style row becomes row 0.
		switch(udaSet) {
		case 106:
			explainArray = AppConstants.SP_MAN_POWER_EXCEL_EXPLAIN;
			break;
		case 107:
			explainArray = AppConstants.SP_BUDGET_EXCEL_EXPLAIN;
			break;
		case 108:
			explainArray = AppConstants.SP_SUBPROJ_EXCEL_EXPLAIN;
			break;
		}
		// Sheet layout is explanation rows, then style, sn and name rows, then data. For example,
		// with three explanation lines the style row is 3, sn is 4, name is 5 and data starts at
		// 6.
		int rowIndex = 0;
		if(explainArray!=null) {
			for(int i=0 ; i<explainArray.length ; i++ ) {
				TMServerUtil.addRowDataToSheet(rb.getString(explainArray[i]+AppConstants.XLS_MSG_DEFINITION), _sheet, rowIndex);
				rowIndex++;
			}
		}
		TMServerUtil.addRowDataToSheet(fs.getValue("styleStr"), _sheet, rowIndex);
		rowIndex++;
		TMServerUtil.addRowDataToSheet(fs.getValue("snStr"), _sheet, rowIndex);
		rowIndex++;
		TMServerUtil.addRowDataToSheet(fs.getValue("nameStr"), _sheet, rowIndex);
		rowIndex++;		

		TMServerUtil.addMultiRowDataToSheet(fs.getValue("dataStr"), _sheet, rowIndex);
		rowIndex++;

		// Option rows go to the template's second sheet, starting at its first row, independent of
		// the main sheet's rowIndex.
		if(fs.containsKey("optionStr")) {
			_sheet = book.getSheetAt(1);
			rowIndex = 0;
			TMServerUtil.addMultiRowDataToSheet(fs.getValue("optionStr"), _sheet, rowIndex);
		}

		String filePath = companyIF.makeSpExcelFilePath(company, user.getUserID());
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream (filePath);
			book.write(fos);
		} catch (FileNotFoundException e) {
			_cat.warn("~accident~ : file not found when output a excel file ", e);
			return filePath;
		} catch (IOException e) {
			_cat.warn("~accident~ : Io Exception happen when output a excel file ", e);
			return filePath;
		}finally {
			IOUtils.closeQuietly(fos);
		}
		return filePath;
	}

	/**
	 * Checks the four task fund fields with bia ref numbers 1052 to 1055. Each form field name is
	 * the default task bia name at refNo-1000 followed by keyWord, and problems are added to ve.
	 */
	@Override
	public void validationSPTaskFund(User user, Project proj, FormSetting fs, String keyWord, ValidationException ve) {
		ProjBia projBia = proj.getProjBia();
		CtuResourceBundle rb = user.getResourceBundle();
		projBia.setResourceBundle(rb);
		//seq No is 52
		int biaRefNo = 1052;
		String fsName = AppConstants.getDefaultTaskBiaFormSettingName[biaRefNo-1000] + keyWord;
		String biaName = projBia.getBiaName(biaRefNo);
		BasicValidation.validateDouble(fs, fsName, biaName, false, true, ve);
		//seq No is 53
		biaRefNo = 1053;
		fsName = AppConstants.getDefaultTaskBiaFormSettingName[biaRefNo-1000] + keyWord;
		biaName = projBia.getBiaName(biaRefNo);
		BasicValidation.validateDouble(fs, fsName, biaName, false, true, ve);
		//seq No is 54
		biaRefNo = 1054;
		fsName = AppConstants.getDefaultTaskBiaFormSettingName[biaRefNo-1000] + keyWord;
		biaName = projBia.getBiaName(biaRefNo);
		BasicValidation.validateDouble(fs, fsName, biaName, false, true, ve);
		//seq No is 55
		biaRefNo = 1055;
		fsName = AppConstants.getDefaultTaskBiaFormSettingName[biaRefNo-1000] + keyWord;
		biaName = projBia.getBiaName(biaRefNo);
		BasicValidation.validateDouble(fs, fsName, biaName, false, true, ve);
	}

	@Override
	public void createSpTaskAdditionalAttr(Connection conn, int parentObjKey, int taskObjKey, int version, String accessList, String userGroupAccessList, String subteamAccessList, double govCommissionedFund, double govGrantsFund, double govOthersFund, double govOwnedFund) throws ServerException {
		// With a null conn this method opens, commits, rolls back and closes its own connection. A
		// caller's connection is never committed, rolled back or closed here.
		boolean isLocalTrans = (conn==null);
		try {
			if(isLocalTrans) {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
			}
			spProjDao.createSpTaskAdditionalAttr(conn, taskObjKey, version, parentObjKey, "N", "N", "N", accessList, userGroupAccessList, subteamAccessList, govCommissionedFund, govGrantsFund, govOthersFund, govOwnedFund);
			// The child's attribute row and the parent's flag update use the same connection, so
			// in a local transaction they commit or roll back together.
			spProjDao.updateSpTaskHasTaskFlag(conn, parentObjKey, version, "Y", "Y");
			
			if(isLocalTrans) {
				conn.commit();
			}
		} catch (Exception e) {
			if(isLocalTrans) {
				dbUtil.rollbackQuietly(conn);
			}
			_cat.warn("Create Sp Task Additional Attr failed ! ", e);
			throw new ServerException(e);
		} finally {
			if(isLocalTrans) {
				dbUtil.closeQuietly(conn);
			}
		}
	}

	@Override
	public void createSpTaskAdditionalAttrByFs(Connection conn, FormSetting fs, int parentObjKey, int taskObjKey, int version, String accessList, String userGroupAccessList, String subteamAccessList) throws ServerException {
		// The four funds are read from the form and passed on as is; this method adds no checks of
		// its own.
		double govCommissionedFund = fs.getDouble("gov_commissioned_fund", -99999.0, -99999.0, Integer.valueOf(3));
		double govGrantsFund = fs.getDouble("gov_grants_fund", -99999.0, -99999.0, Integer.valueOf(3));
		double govOthersFund = fs.getDouble("gov_others_fund", -99999.0, -99999.0, Integer.valueOf(3));
		double govOwnedFund = fs.getDouble("gov_owned_fund", -99999.0, -99999.0, Integer.valueOf(3));
		createSpTaskAdditionalAttr(conn, parentObjKey, taskObjKey, version, accessList, userGroupAccessList, subteamAccessList, govCommissionedFund, govGrantsFund, govOthersFund, govOwnedFund);
	}
}
