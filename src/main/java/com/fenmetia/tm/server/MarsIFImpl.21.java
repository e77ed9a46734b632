/*
 * Builds the header rows and optional data rows of an issue spreadsheet for one issue type, writes
 * them into a copy of a template workbook, and passes spreadsheet imports to a retry aspect.
 * convertIssueContentForXls stores four joined strings (types, reference numbers, titles, data
 * rows) in the FormSetting. createIssueSampleXls reads those same four keys back, so it must run
 * after the conversion on the same FormSetting. The module lookup and both import methods run
 * their bodies through TransRetryAspect's annoteAboveMethod, each with a join point built from one
 * of the static parts.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsAttribute;
import com.fenmetia.tm.data.MarsBia;
import com.fenmetia.tm.data.MarsBiaDef;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.UdaMultiLayerSelection;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.file.UploadedFile;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.apache.commons.io.IOUtils;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * A Spring service that is also a TimestampedObjectCacheManager with Integer keys and MarsModule
 * values.
 */
@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF, ConfigurableObject{
	
	/**
	 * Used only to log failures when reading the template workbook or writing the generated one.
	 */
	static final Logger LOGGER;
	
	@Autowired
	private TopicIF topicIF;
	
	@Autowired
	private TaskIF taskIF;
	
	@Autowired
	private CompanyIF companyIF;
	
	/**
	 * Root directory under which the template common/sample_basic.xls is read.
	 */
	@Value("${ContentRootDir}")
	private String contentRootDir;
	
	/**
	 * Static parts passed to Factory.makeJP: ajc$tjp_269 for the module lookup, ajc$tjp_272 for
	 * importIssueDataFromXls and ajc$tjp_275 for importIssueDataFromExcel.
	 */
	private static JoinPoint.StaticPart ajc$tjp_269;
	private static JoinPoint.StaticPart ajc$tjp_272;
	private static JoinPoint.StaticPart ajc$tjp_275;
	
	/**
	 * Fills typeList, issueRefNoList and issueTitleList in step, one entry per column, so the
	 * three header rows always have equal length. Every data row built later must follow the same
	 * column order.
	 */
	@Override
	public void convertIssueContentForXls(Company company, User user, FormSetting fs, Project proj,
			int issueTypeKey, boolean isUpdateMode) throws ServerException {
		try {
			CtuResourceBundle rb = user.getResourceBundle();
			// Both flags depend only on whether the key is present, not on its value.
			boolean containsData = fs.containsKey("containsData");
			boolean isCheck = fs.containsKey("onlyCheck");
			String comma = AppConstants.XLS_INPUT_COMMA;
			String createAt = rb.getString("wm.label.csv_at");
			List<String> typeList = new ArrayList<>();
			typeList.add(rb.getString("wm.label.csv_column_style"));
			List<String> issueRefNoList = new ArrayList<>();
			// Each header list starts with a label cell, so column 0 of every row is a label
			// column.
			issueRefNoList.add(rb.getString("wm.label.csv_sn")+AppConstants.BATCH_EXCEL_CONST_SN);
			List<String> issueTitleList = new ArrayList<>();
			issueTitleList.add(rb.getString("wm.label.csv_column_name"));
			List<String> dataStrList = new ArrayList<>();

			//取数据表头字段
			//the company's MarsModule is fetched through the retry aspect
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_269, this, this, company);
			// The company's MarsModule is returned by the aspect call, which runs the lookup
			// closure with this instance, the company and the join point.
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[]{this, this, company, joinPoint};
			MarsModule marsModule = (MarsModule) aspect.annoteAboveMethod(
					((AroundClosure) new MarsIFImpl$AjcClosure783(closureArgs)).linkClosureAndJoinPoint(4112));
			IssueType issueType = getIssueType(issueTypeKey);
			MarsAttribute marsAttribute = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey);
			// Virtual UDA definitions are dropped, so they never get a column. cadList is a new
			// list, so later adds and removes work on it and not on the attribute's order list.
			List<CommonAttributeDef> cadList = marsAttribute.getDetailAttributeOrder().stream()
					.filter(cad->!(cad instanceof MarsUdaDef)||!((MarsUdaDef) cad).isVirtual()).collect(Collectors.toList());
			
			MarsBia marsBia = marsAttribute.getMarsBia();
			marsBia.setResourceBundle(rb);

			//号数据定义作为必填项
			if(!containsData || !isUpdateMode) {
				typeList.add(rb.getString("mars.uda_type.2"));
				issueRefNoList.add(String.valueOf(10101010));
				issueTitleList.add("*"+createAt);
			}
			
			// In update mode the 6027 definition is put first when it is missing, so its column
			// leads. Otherwise it is removed so that no such column appears.
			MarsBiaDef idDef = marsBia.getMarsBiaDef(issueTypeKey, 6027);
			if(isUpdateMode) { //如果含有id列 则只是取默认CommonAttributeDef， 因为在添加cad列的时候没有添加
				boolean findIdDef = false;
				for(CommonAttributeDef cad: cadList) {
					if(cad.getRefNo() == 6027) {
						findIdDef = true;
						break;
					}
				}
				if(!findIdDef) {
					cadList.add(0, idDef);
				}
			}else {
				//如果不含有id列 则需要删除默认cad，因为在添加cad列的时候没有添加，如果存在就删除
				boolean findIdDef = cadList.stream().anyMatch(t-> t.getRefNo() == 6027);
				if(findIdDef) cadList.remove(idDef);
			}
			// UDA types in this set get no column. The data loop below skips them too, which keeps
			// each cell under its header.
			Set<Integer> skipUDAType = Set.of(14, 15, 16, 18);
			for(CommonAttributeDef cad: cadList) {
				int category = cad.getCategory();
				int refNo = cad.getRefNo();
				String type = "mars.uda_type."+cad.getType();
				// Category 1 attributes get a column only for the reference numbers tested below,
				// in cadList order.
				if(category == 1) {
					if(containsData){
						 //只有更新模式会有对应的id信息
						if(refNo == 6027) {
							typeList.add(rb.getString(type));
							issueRefNoList.add(String.valueOf(cad.getRefNo()));
							issueTitleList.add(marsBia.getBiaName(issueTypeKey, cad.getRefNo()));
						}
					}
					// The header column for 6018 carries reference number 6020 and a fixed title,
					// and it appears only when the issue type is in processing-mode status.
					if(refNo == 6018) {
						//状态在工作流模式下是只读，不需要写入批量修改的数据中
						if(issueType.isIssueProcessingModeStatus()) {
							typeList.add(rb.getString(type));
							issueRefNoList.add(String.valueOf(6020));
							issueTitleList.add(rb.getString("wm.label.mars.state"));
						}
					}
					
					//事項名は必須項目
					if(refNo == 6000) {
						typeList.add(rb.getString(type));
						issueRefNoList.add(String.valueOf(cad.getRefNo()));
						issueTitleList.add("*"+marsBia.getBiaName(issueTypeKey, cad.getRefNo()));

					}
					
					if(refNo == 6003
					|| refNo == 6004 
					|| refNo == 6005 
					|| refNo == 6010 
					|| refNo == 6011
					|| refNo == 6012 
					|| refNo == 6013 
					|| refNo == 6015
					|| refNo == 6016) {
						typeList.add(rb.getString(type));
						issueRefNoList.add(String.valueOf(cad.getRefNo()));
						issueTitleList.add(marsBia.getBiaName(issueTypeKey, cad.getRefNo()));
					}
				}else if(category == 3) {
					if(!skipUDAType.contains(cad.getType())){
						// Type 9 takes two columns, refNo_0 and refNo_1. The data loop fills them
						// by splitting the stored value at its first semicolon.
						if(cad.getType() == 9){
							typeList.add(rb.getString(type));
							typeList.add("");
							issueRefNoList.add(refNo+"_0");
							issueRefNoList.add(refNo+"_1");
							issueTitleList.add((cad.isRequired()?"*":"")+cad.getName()+"-"+rb.getString("wm.label.url_uda_address"));
							issueTitleList.add(cad.getName()+"-"+rb.getString("wm.label.url_uda_summary"));
						}else if(cad.getType() == 17) {
							MarsUdaDef marsUdaDef= marsAttribute.getMarsUda().getMarsUdaDef(issueTypeKey,refNo);
							UdaMultiLayerSelection tree=UdaMultiLayerSelection.getNodesAsTree(marsUdaDef.getCompanyKey(),
									 issueType.getIssueTypeKey(), new JSONObject(marsUdaDef.getUdaAttr4()));
							JSONArray layers = tree.getLayers();
							layers.forEach(layer ->{
								typeList.add(rb.getString(type));
								issueRefNoList.add(String.valueOf(refNo));
								issueTitleList.add((cad.isRequired()?"*":"")+layer.toString());
							});
						}else {
							typeList.add(rb.getString(type));
							issueRefNoList.add(String.valueOf(refNo));
							issueTitleList.add((cad.isRequired()?"*":"")+cad.getName());
						}
					}
				}
			}

			// With no data, or in check-only mode, only the headers are stored and dataStr is
			// empty, because dataStrList has no rows yet.
			if(!containsData || isCheck) {
				fs.put("issueTypeStr", CtuUtil.joinTokens(typeList, comma));
				fs.put("issueRefNoStr", CtuUtil.joinTokens(issueRefNoList, comma));
				fs.put("issueTitleStr", CtuUtil.joinTokens(issueTitleList, comma));
				fs.put("dataStr", CtuUtil.joinTokens(dataStrList, AppConstants.XLS_BR));
				return;
			}
			//设置关注事項数据
			int parentObjKey = fs.getInt("objKey", 0);
			String updateMode = fs.getValue("update_mode");
			List<WorkPackage> taskList = new ArrayList<>();
			List<Issue> tempIssues = new ArrayList<>();
			List<Issue> subIssues = new ArrayList<>();
			StringBuilder extraWhere = new StringBuilder();
			extraWhere.append(" AND isu.issue_type = "+issueTypeKey);
			int projKey = proj.getProjObjKey();
			// "more" collects issues directly under the project when the parent is the project,
			// plus issues under every work package topicIF returns. "one" collects only under
			// parentObjKey. Any other mode leaves subIssues empty and gives an empty dataStr.
			if(updateMode.equals("more")) {
				if(parentObjKey == projKey) {
					tempIssues = findNonArchivedIssuesByParentObjKey(projKey, parentObjKey, issueTypeKey);
					subIssues.addAll(tempIssues);
				}
				taskList = topicIF.getAllSpecWorkPackage(proj, user, false, parentObjKey, false, false,true, true);
				for(WorkPackage workPackage: taskList) {
					int packageKey = workPackage.getWorkPackageKey();
					tempIssues = findNonArchivedIssuesByParentObjKey(projKey, packageKey, issueTypeKey);
					subIssues.addAll(tempIssues);
				}
				
			}else if(updateMode.equals("one")) {
				if(parentObjKey != projKey) {
					// taskIF fills this list, and any true entry means an archived super task, so
					// no issues are read under that parent.
					List isAchivedList = new ArrayList<>();
					taskIF.isArchivedSuperTask(company.getCompanyKey(), parentObjKey, isAchivedList);	
					if(!isAchivedList.contains(true)) {
						tempIssues = findNonArchivedIssuesByParentObjKey(projKey, parentObjKey, issueTypeKey);
						subIssues.addAll(tempIssues);
					}
				}else {
					tempIssues = findNonArchivedIssuesByParentObjKey(projKey, parentObjKey, issueTypeKey);
					subIssues.addAll(tempIssues);
				}
				
			}
			
			// Each issue becomes one data row. Its first cell stays empty to sit under the label
			// column.
			for(Issue issue: subIssues) {
				List<String> childDataStrList = new ArrayList<>();
				//号列不填写
				childDataStrList.add("");
				for(CommonAttributeDef cad: cadList) {
					if(skipUDAType.contains(cad.getType())) {
						continue;
					}
					int category = cad.getCategory();
					int refNo = cad.getRefNo();
					if(category == 1) {
						//とりあえず読み込まないやつを除くです。
						if(refNo == 6027
						|| refNo == 6018
						|| refNo == 6000
						|| refNo == 6003 
						|| refNo == 6004 
						|| refNo == 6005 
						|| refNo == 6010 
						|| refNo == 6011
						|| refNo == 6012 
						|| refNo == 6013 
						|| refNo == 6015
						|| refNo == 6016){
							if(refNo != 6018 || issueType.isIssueProcessingModeStatus()) {
								String biaValue = "";
								switch(refNo) {
								// Column 6016 is always written as an empty cell, whatever the
								// issue holds.
								case 6016:
									biaValue = "";
									break;
								default:
									biaValue = issue.getBiaValue(refNo);
									break;
								}
								childDataStrList.add(biaValue);
							}
						}
					}else if(category == 3) {
						// The UDA definition comes from the module's MarsUda, looked up by issue
						// type and refNo.
						MarsUdaDef marsUdaDef= marsModule.getMarsUda().getMarsUdaDef(issueTypeKey, refNo);
						String udaValue = issue.getUdaValue(marsUdaDef.getUdaRefNo());
						if(marsUdaDef.getUdaType() == 9) { 
							String value_0 = "";
							String value_1 = "";
							if(udaValue!=null && udaValue.length() > 0) {
								// Example: "abc;def" gives "abc" and "def". A value with no
								// semicolon gives two empty cells.
								int semicolonIndex = udaValue.indexOf(";");
								if(semicolonIndex != -1) {
									value_0 = udaValue.substring(0,semicolonIndex);
									value_1 = udaValue.substring(semicolonIndex+1);
								}
							}
							childDataStrList.add(value_0);
							childDataStrList.add(value_1);
						}else if(marsUdaDef.getUdaType() == 17) {
							JSONObject selection =new JSONObject(marsUdaDef.getUdaAttr4());
							UdaMultiLayerSelection tree=UdaMultiLayerSelection.getNodesAsTree(marsUdaDef.getCompanyKey(),issueTypeKey, selection);
							// A blank value maps to the tree's root key. Otherwise the stored
							// value is parsed as the selected node's key, and that node's
							// comma-separated value list gives one cell per layer.
							int leafObjKey = udaValue.isBlank() ? tree.getRootObjKey() : Integer.parseInt(udaValue);
							String nodeValueStr = tree.getValueListFromNodeObjKey(leafObjKey);
							List<String> valueList =  Arrays.stream(nodeValueStr.split(",")).collect(Collectors.toList());
							// Blank cells pad the row when the tree now has more layers than the
							// stored values, so the later cells stay aligned.
							if(tree.getLayers().length() > valueList.size()) {//層が変動して、データはデーターベースに入っているが、前端に動的に変わってるので、これを考慮します。
								for(int i=0;i<tree.getLayers().length() - valueList.size()+1;i++) {valueList.add(" ");};
							}
							if(tree.getLayers().length() > 0) childDataStrList.addAll(valueList);
						}else {
							// Type 4 loses its leading and trailing dots. Type 12 keeps only the
							// text after the last space before formatting, for example "foo bar"
							// becomes "bar". Types 1, 11 and 8 are written raw, and all other
							// types go through formatUda.
							if(marsUdaDef.getUdaType() == 4) {//multiWords前后都带.会观察到有快捷选项
								udaValue = AppUtil.removePrefixAndSuffixDot(udaValue);
							}else if(marsUdaDef.getUdaType() == 12) {
								udaValue = marsUdaDef.formatUda(udaValue.substring(udaValue.lastIndexOf(" ")+1));
							}else if(marsUdaDef.getUdaType() != 1
									&& marsUdaDef.getUdaType() != 11
									&& marsUdaDef.getUdaType() != 8) {
								udaValue = marsUdaDef.formatUda(udaValue);
							}
							childDataStrList.add(udaValue);
						}

					}
				}
				// The cells of one row are joined with the input comma. The rows are then joined
				// with XLS_BR when dataStr is stored.
				dataStrList.add(CtuUtil.joinTokens(childDataStrList, comma));
			}

			fs.put("issueTypeStr", CtuUtil.joinTokens(typeList, comma));
			fs.put("issueRefNoStr", CtuUtil.joinTokens(issueRefNoList, comma));
			fs.put("issueTitleStr", CtuUtil.joinTokens(issueTitleList, comma));
			fs.put("dataStr", CtuUtil.joinTokens(dataStrList, AppConstants.XLS_BR));
		} catch (Throwable undeclared$) {
			// Any throwable is passed to rethrow$, and what it returns is thrown.
			throw rethrow$(undeclared$);
		}
	}
	
	/**
	 * Copies the template's first sheet layout and fills it. Rows 0 to 12 hold the thirteen
	 * explanation texts, row 13 the types, row 14 the reference numbers, row 15 the titles, and
	 * data rows start at row 16. Returns the path of the written file.
	 */
	@Override
	public String createIssueSampleXls(Company company, User user, FormSetting fs, int issueTypeKey)
			throws ServerException {
		CtuResourceBundle rb = user.getResourceBundle();
		Workbook book = null;
		FileInputStream fis = null;
		try {
			// A missing or unreadable template becomes a ServerException. The input stream is
			// closed in finally once the workbook has been created from it.
			fis = new FileInputStream(this.contentRootDir + "/common/sample_basic.xls");
			book = WorkbookFactory.create(fis);
		} catch (FileNotFoundException e) {
			LOGGER.warn("~accident~ :"+e.fillInStackTrace());
			throw new ServerException("default basic excel file is not found!");
		} catch (IOException e) {
			LOGGER.warn("~accident~ :"+e.fillInStackTrace());
			throw new ServerException("IoException happen in reading  default basic excel file ");
		} finally {
			IOUtils.closeQuietly(fis);
		}
		Sheet _sheet = book.getSheetAt(0);

		int rowIndex = 0;
		
		String[] explanationArray = {
					"wm.label.csv_explain_title",
					"wm.label.csv_explain_number",
					"wm.label.csv_explain_date",
					"wm.label.csv_explain_time",
					"wm.label.csv_explain_issue_date_time",
					"wm.label.mars.csv_explain_integer",
					"wm.label.csv_explain_userId",
					"wm.label.csv_explain_selection",
					"wm.label.mars.csv_explain_string",
					"wm.label.csv_input_theorem_title",
					"wm.label.csv_input_theorem_one",
					"wm.label.csv_input_theorem_two",
					"wm.label.csv_input_theorem_three"
					};
		for (String s : explanationArray) {
			// Each explanation key has XLS_MSG_DEFINITION appended before it is looked up in the
			// user's bundle.
			TMServerUtil.addRowDataToSheet(rb.getString(s+AppConstants.XLS_MSG_DEFINITION), _sheet, rowIndex);
			rowIndex++;
		}
		
		TMServerUtil.addRowDataToSheet(fs.getValue("issueTypeStr"), _sheet, rowIndex);
		rowIndex++;
		TMServerUtil.addRowDataToSheet(fs.getValue("issueRefNoStr"), _sheet, rowIndex);
		rowIndex++;
		TMServerUtil.addRowDataToSheet(fs.getValue("issueTitleStr"), _sheet, rowIndex);
		rowIndex++;
		TMServerUtil.addMultiRowDataToSheet(fs.getValue("dataStr"), _sheet, rowIndex);
		
		// The file name part is the user ID followed by the current time in milliseconds.
		String filePath = companyIF.makeExcelFilePath(company, issueTypeKey,
				user.getUserID() + new Date().getTime());
		FileOutputStream fos = null;
		try {
			// Write errors are logged, not thrown, and the path is returned either way.
			fos = new FileOutputStream(filePath);
			book.write(fos);
		} catch (FileNotFoundException e) {
			LOGGER.warn("~accident~ : file not found when output a excel file ", e);
		} catch (IOException e) {
			LOGGER.warn("~accident~ : Io Exception happen when output a excel file ", e);
		} finally {
			IOUtils.closeQuietly(fos);
		}

		return filePath;
	}
	
	/**
	 * Runs inside a transaction. The arguments are boxed for the join point and the closure, and
	 * the aspect's return value is discarded.
	 */
	@Transactional
	@Override
	public void importIssueDataFromXls(Company company, User user, UploadedFile uFile, int projObjKey, int issueTypeKey,
			CtuResourceBundle rb) throws ValidationException, ServerException{
		try {
			//the import itself runs inside the retry aspect
			Object[] joinPointArgs = new Object[]{company, user, uFile, Conversions.intObject(projObjKey),
					Conversions.intObject(issueTypeKey), rb};
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_272, this, this, joinPointArgs);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[]{this, company, user, uFile, Conversions.intObject(projObjKey),
					Conversions.intObject(issueTypeKey), rb, joinPoint};
			aspect.annoteAboveMethod(
					((AroundClosure) new MarsIFImpl$AjcClosure791(closureArgs)).linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	
	/**
	 * Runs inside a transaction and returns the FormSetting produced by the closure that the
	 * aspect runs. Any throwable goes through rethrow$.
	 */
	@Transactional
	@Override
	public FormSetting importIssueDataFromExcel(Company company, User user, Project project, int issueTypeKey,
			int parentObjKey, boolean isCreate, File excelFile) throws ServerException, ValidationException {
		try {
			//the import itself runs inside the retry aspect
			Object[] joinPointArgs = new Object[]{company, user, project, Conversions.intObject(issueTypeKey),
					Conversions.intObject(parentObjKey), Conversions.booleanObject(isCreate), excelFile};
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_275, this, this, joinPointArgs);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[]{this, company, user, project, Conversions.intObject(issueTypeKey),
					Conversions.intObject(parentObjKey), Conversions.booleanObject(isCreate), excelFile, joinPoint};
			return (FormSetting) aspect.annoteAboveMethod(
					((AroundClosure) new MarsIFImpl$AjcClosure799(closureArgs)).linkClosureAndJoinPoint(69648));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

}
