/*
 * Spring service for reporting on actions and maintaining issue types; it also extends a
 * timestamped object cache keyed by Integer with MarsModule values. The action-list methods share
 * one pattern: they walk the given actions, load each distinct issue once into a per-call map, and
 * ask MarsActionAuthorizer or the task-flow service what the login user may do, returning action
 * keys or authorizers. The maintenance methods check keys, run one DAO change inside a transaction
 * and throw a RuntimeException when no row changed, which makes Spring roll back by default. The
 * Excel import checks the chosen columns, reads rows from the first sheet into maps, rejects
 * repeated file names, then finds stored docs by file name and passes each match to
 * moveFileToIssueAttachmentFromDoc.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.FreqReport;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsActionAuthorizer;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DocDaoIF;
import com.fenmetia.tm.data.dao.TaskReportDaoIF;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.io.FilenameUtils;
import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF {
	static final Logger LOGGER = LoggerFactory.getLogger(MarsIFImpl.class);

	@Autowired
    private TaskFlowIF taskFlowIF;
	@Autowired
    ProjectIF projectIF;
	/**
	 * Supplies the frequency reports below; DocDao is used only by the Excel import to find and
	 * load the docs to attach.
	 */
	@Autowired
	private TaskReportDaoIF TaskReportDao;
	@Autowired
	private DocDaoIF DocDao;
	
	@Override
	public List<FreqReport> getFreqReportsForUser(int companyKey, int loginUserKey) {
		// The DAO result is returned as is, with no filtering or caching in this class.
		return TaskReportDao.loadMarsFreqReports(companyKey, loginUserKey);
	}

	/**
	 * Returns the keys of the actions whose state the login user may update, in actionList order;
	 * company is not read.
	 */
	@Override
	public List<Integer> getCanReportActionKeyList(Company company, 
			User loginUser,
			List<Action> actionList) {
		List<Integer> canReportActionKeys = new ArrayList<Integer>();
		
		Map<Integer, Issue> issueMapByKey = 
				new HashMap<Integer, Issue>();
		
		// Users with the mars_admin role get every action key without any issue being loaded or
		// any authorizer being built.
		if (loginUser.hasRole("mars_admin") == true) { // admin
			for (Action action: actionList) {
				canReportActionKeys.add(action.getActionObjKey());
			}	
			return canReportActionKeys;
		}
		
		for (Action action: actionList) {
			// The map lives for one call only, so getIssue runs once per distinct issue key; if it
			// returns null, that key is fetched again for the next action that shares it.
			Issue issue = 
					issueMapByKey.get(action.getIssueObjKey());
			if (issue == null) {
				issue = getIssue(
						action.getIssueObjKey());
				
				issueMapByKey.put(action.getIssueObjKey(), 
						issue);
			}
			
			MarsActionAuthorizer authorizer = 
					MarsActionAuthorizer.getInstance(
							action,
							issue,
							loginUser);
			
			// Only canUpdateState decides inclusion, so an action may be visible to the user and
			// still be left out here.
			if (authorizer.canUpdateState() == true) {
				canReportActionKeys.add(action.getActionObjKey());
			}
		}
		
		return canReportActionKeys;
	}

	/**
	 * Builds one authorizer per action from the action, its issue and the login user. Entries are
	 * keyed by action key, so a later action with the same key replaces the earlier entry.
	 */
	@Override
	public Map<Integer, MarsActionAuthorizer> getActionAuthorizerMap(
			Company company, 
			User loginUser, List<Action> actionList, 
			boolean isCandidateInChargeToDoActionList) {
		Map<Integer, MarsActionAuthorizer> actionAuthorizerMap = 
				new HashMap<Integer, MarsActionAuthorizer>();
		
		Map<Integer, Issue> issueMapByKey = 
				new HashMap<Integer, Issue>();
		
		for (Action action: actionList) {
			Issue issue = 
					issueMapByKey.get(action.getIssueObjKey());
			if (issue == null) {
				issue = getIssue(
						action.getIssueObjKey());
				
				issueMapByKey.put(action.getIssueObjKey(), 
						issue);
			}
			
			MarsActionAuthorizer authorizer = 
					MarsActionAuthorizer.getInstance(
							action,
							issue,
							loginUser);
			
			actionAuthorizerMap.put(action.getActionObjKey(), authorizer);
		}
		
		return actionAuthorizerMap;
	}

	/**
	 * Returns the keys of actions that have a workflow process and that the task-flow service says
	 * the user is in charge of.
	 */
	@Override
	public List<Integer> getActionWorkFlowInChargeList(Company company, User loginUser, 
			List<Action> actionList) throws ServerException {
		List<Integer> workFlowIsInChargeList = new ArrayList<Integer>();
		
		for (Action action: actionList) {
			Project proj = null;
			// Actions outside a project pass a null project to the in-charge check.
			if (action.isInProject() == true) {
				proj = this.projectIF.getProject(company, 
						action.getRootObjKey());
			}
			
			// The process key check comes first, so with the short-circuit && the in-charge check
			// is skipped for actions whose process key is zero or less.
			if (action.getProcessKey() > 0 && 
					this.taskFlowIF.isInChargeOfTheObject(proj, 
							loginUser, action, true) == true) {
				workFlowIsInChargeList.add(action.getActionObjKey());
			}
		}
		
		return workFlowIsInChargeList;
	}

	/**
	 * Splits one batch form into one child form per action key listed, comma-separated, in
	 * actionObjKey.
	 */
	@Override
	public List<FormSetting> separateBatchReportActionFormSetting(User loginUser, 
			FormSetting fs) throws ValidationException {
		
		List<FormSetting> allFsList = new ArrayList<FormSetting>();
		
		CtuResourceBundle rb = loginUser.getResourceBundle();
		
		List<String> actionObjKeyList = CtuUtil.makeTokens(fs
				.getValue("actionObjKey"), ",");
		
		for (String actionObjKeyStr: actionObjKeyList) {
			// Tokens that don't parse fall back to -1 and, like any negative key, are skipped, so
			// the list can be shorter than the token count.
			int actionObjKey = TMServerUtil.parseInt(actionObjKeyStr, -1);
			if (actionObjKey < 0) {
				continue;
			}
			
			// For key 42 the suffix is "_42". It is passed with each base field name so that the
			// values for this action are copied into childFs under that name.
			String batchAttrSuffix = String.format("_%s", actionObjKey);
			
			FormSetting childFs = new FormSetting();
			childFs.put("actionObjKey", 
					String.valueOf(actionObjKey));
			
			TMServerUtil.separateBatchFormSettingValue(fs, 
					"action_state_key", batchAttrSuffix, childFs);
			TMServerUtil.separateBatchFormSettingValue(fs, 
					"workflow_state_key", batchAttrSuffix, childFs);
			TMServerUtil.separateBatchFormSettingValue(fs, 
					"workflow_state_instance_key", batchAttrSuffix, childFs);
			TMServerUtil.separateBatchFormSettingValue(fs, 
					"memo", batchAttrSuffix, childFs);
			
			// The report prefix is set only when the copied memo is non-empty; its label comes
			// from the login user's resource bundle.
			String memo = childFs.getValue("memo");
			if (memo.length() > 0) {
				String convertedMemo = String.format("%s: ", 
						rb.getString("wm.label.mars_action_report"));
				childFs.put("memoPrefix", 
						convertedMemo);
			}
			
			allFsList.add(childFs);
		}
		
		return allFsList;
	}

	/**
	 * Both keys must reach START_OBJECT_KEY, and the issue type key is checked before the delete.
	 */
	@Override
	@Transactional
    @TransRetry
    public void deleteActionProcess(int issueTypeKey, int actionStateDefKey) {
    	TMConstraint.assertTrue(issueTypeKey >= TMConstraint.START_OBJECT_KEY);
    	TMConstraint.assertTrue(actionStateDefKey >= TMConstraint.START_OBJECT_KEY);
    	
    	assertIssueTypeObjKey(issueTypeKey);
    	
    	int result = this.actionStateDefDao.deleteActionStateDef(issueTypeKey, actionStateDefKey);
    	// Zero deleted rows is read as the state still being in use by an action; the exception
    	// thrown inside the transaction rolls it back.
    	if (result == 0) {
    		throw new RuntimeException(String.format("ActionState is being attached to the Action! (%s)", actionStateDefKey));
    	}
    }

	/**
	 * Same checks as the delete above; defaultFlag is passed to the DAO unchanged.
	 */
	@Override
	@Transactional
    @TransRetry
    public void updateActionProcess(int issueTypeKey, int actionStateDefKey, String defaultFlag){
    	TMConstraint.assertTrue(issueTypeKey >= TMConstraint.START_OBJECT_KEY);
    	TMConstraint.assertTrue(actionStateDefKey >= TMConstraint.START_OBJECT_KEY);
    	
    	assertIssueTypeObjKey(issueTypeKey);
    	
    	int result = this.actionStateDefDao.updateActionStateDef(issueTypeKey, actionStateDefKey, defaultFlag);
    	if (result == 0) {
    		throw new RuntimeException(String.format("Update ActionState fail! (%s)", actionStateDefKey));
    	}
    }

	/**
	 * No key check here, and an issue type with nothing to reset also ends in the exception.
	 */
	@Override
	@Transactional
	@TransRetry
	public void resetDefaultActionProcesses(int issueTypeKey) {
		int result = this.actionStateDefDao.resetDefaultActionProcesses(issueTypeKey);
    	if (result == 0) {
    		throw new RuntimeException(String.format("Update ActionState fail!"));
    	}
    }
	
	/**
	 * Deletes by state key alone, with no issue type check; zero rows is reported the same way as
	 * in deleteActionProcess.
	 */
	@Override
	@Transactional
    @TransRetry
    public void deleteActionStateDef(int actionStateDefKey) {
    	TMConstraint.assertTrue(actionStateDefKey >= TMConstraint.START_OBJECT_KEY);
    	
    	
    	int result = this.actionStateDefDao.deleteActionStateDef(actionStateDefKey);
    	if (result == 0) {
    		throw new RuntimeException(String.format("ActionState is being attached to the Action! (%s)", actionStateDefKey));
    	}
    }
	
	/**
	 * Uses the sender's resource bundle for the mail type label and loads the project only for
	 * in-project actions, otherwise passing null.
	 */
	@Override
	public void sendActionTodoEmailNotifier(Company company, 
			User fromUser, 
			FormSetting fs, 
			Action action) throws ServerException {
		CtuResourceBundle rb = fromUser.getResourceBundle();
		String mailTypeText = rb.getString("wm.label.action.report.notifier");
		
		Project project = null;
		if (action.isInProject() == true) {
			project = this.projectIF.getProject(
					company, 
					action.getRootObjKey());
		}
		
		Issue issue = getIssue(action.getIssueObjKey());
		
		sendActionEmailNotifier(fs,
				company,
				fromUser,
				project,
				issue,
				action,
				"",
				mailTypeText);
	}
	
	/**
	 * Copies action state definitions from one project to another; the affected row count is not
	 * checked.
	 */
	@Override
	@Transactional
    @TransRetry
	public void cloneIssueProcessesByProj(int cloneProjObjKey, int toProjObjKey) {
		this.actionStateDefDao.cloneActionStateDefByProj(cloneProjObjKey, toProjObjKey);
	}
	
	/**
	 * Returns true when another issue type of the company, archived ones included, has the same
	 * name after trimming and lower-casing.
	 */
	@Override
	public boolean isIssueTypeNameDuplicate(int issueTypeKey, 
			String typeName, 
			int companyKey) {
		String dirtyTypeName = typeName.trim().toLowerCase();
		
		List<IssueType> originIssueTypeList = getIssueTypesContainArchived(companyKey);
		for (IssueType originIssueType: originIssueTypeList) {
			String originTypeName = originIssueType.getIssueTypeName().trim().toLowerCase();
			
			// The key check lets a type keep its own name: renaming type 7 from "Bug" to " bug "
			// is not a duplicate, but the same name for type 8 is.
			if (dirtyTypeName.equals(originTypeName) == true &&
					issueTypeKey != originIssueType.getIssueTypeKey()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Delegates to start(), so cache start-up happens whenever this method is invoked.
	 */
	public void afterPropertiesSet() throws Exception {
        start();
    }
	
	/**
	 * The form carries the column indexes and Excel columns to read, plus startNumber, the first
	 * sheet row to read.
	 */
	@Override
	public void importIssueAttachmentCategoryFromExcel(Company company,
			User loginUser, int projObjKey, File file, FormSetting fs,
			int issueTypeKey) throws ValidationException, ServerException {
		LOGGER.debug("importMarsAttachmentCategoryFromExcel?");

		String fileNameCol = fs.getValue("fileName").trim();
		String issueCol1 = fs.getValue("issueCol1").trim();
		String issueCol2 = fs.getValue("issueCol2").trim();
		String issueCol3 = fs.getValue("issueCol3").trim();
		String issueField1 = fs.getValue("issueField1").trim();
		String issueField2 = fs.getValue("issueField2").trim();
		String issueField3 = fs.getValue("issueField3").trim();
		String startNumber = fs.getValue("startNumber").trim();

		ValidationException ve = new ValidationException();
		boolean isIssueFiled1Used = false;
		boolean isIssueFiled2Used = false;
		boolean isIssueFiled3Used = false;
		// A value of -999 in a column field means no column was picked for it.
		String pdMenuEmptyIndex = String.valueOf(-999);
		
		// Column 1 and field 1 are both required; columns 2 and 3 are optional but must be given
		// as a pair or left out together.
		if (issueCol1.equals(pdMenuEmptyIndex) || issueField1.isEmpty()) {
			if (issueCol1.equals(pdMenuEmptyIndex)) {
				ve.addMessageWithArgs("msg.validation.label.issue_attachment_category_column1_not_found");
			}
			if (issueField1.isEmpty()) {
				ve.addMessageWithArgs("msg.validation.label.issue_attachment_category_field1_not_found");
			}
		}

		if (issueCol2.equals(pdMenuEmptyIndex) && issueField2.isEmpty()) {
			isIssueFiled2Used = false;
		} else if (!(issueCol2.equals(pdMenuEmptyIndex)) && !issueField2.isEmpty()) {
			isIssueFiled2Used = true;
		} else {
			if (issueCol2.equals(pdMenuEmptyIndex)) {
				ve.addMessageWithArgs("msg.validation.label.issue_attachment_category_column2_not_found");
			}
			if (issueField2.isEmpty()) {
				ve.addMessageWithArgs("msg.validation.label.issue_attachment_category_field2_not_found");
			}
		}

		if (issueCol3.equals(pdMenuEmptyIndex) && issueField3.isEmpty()) {
			isIssueFiled3Used = false;
		} else if (!(issueCol3.equals(pdMenuEmptyIndex)) && !issueField3.isEmpty()) {
			isIssueFiled3Used = true;
		} else {
			if (issueCol3.equals(pdMenuEmptyIndex)) {
				ve.addMessageWithArgs("msg.validation.label.issue_attachment_category_column3_not_found");
			}
			if (issueField3.isEmpty()) {
				ve.addMessageWithArgs("msg.validation.label.issue_attachment_category_field3_not_found");
			}
		}
		
		// All setting errors are collected first, so one exception reports every missing pair at
		// once.
		if (ve.hasMessage()) {
			throw ve;
		}

		Workbook wb = null;
		Map<String, String> valMap = new HashMap();
		List<Map> importValMapList = new ArrayList<Map>();
		int companyKey = company.getCompanyKey();
		
		try {
			wb = WorkbookFactory.create(file); // 由檔案產生一個Workbook
			Sheet sheet = wb.getSheetAt(0); // 開始讀檔案囉..
			// startNumber goes through Integer.parseInt, which throws NumberFormatException if the
			// value is not numeric.
			int rowNum = Integer.parseInt(startNumber); // 從第幾列開始
			int maxRow = 100000; // 最大列數
			int rowCount = 0;
			while (rowNum < maxRow) { // 依列迴圈
				valMap = new HashMap<String, String>();
				// Each makeValMap call fills valMap under the given key and returns whether that
				// cell was empty.
				boolean isFileNameEmpty = makeValMap("fileName", fileNameCol,
						rowNum, valMap, sheet);
				boolean isIssueField1Empty = makeValMap("issueField1",
						issueField1, rowNum, valMap, sheet);
				// Unused fields count as empty so that they never keep a row from being treated as
				// the end of the data.
				boolean isIssueField2Empty = true;
				boolean isIssueField3Empty = true;
				
				if (isIssueFiled2Used) {
					isIssueField2Empty = makeValMap("issueField2", issueField2,
							rowNum, valMap, sheet);					
				}
				
				if (isIssueFiled3Used) {
					isIssueField3Empty = makeValMap("issueField3", issueField3,
							rowNum, valMap, sheet);					
				}
				
				// a fully empty row ends the import; a row needs a file name and at least one field
				if (isIssueFiled3Used) {
					if (isIssueFiled2Used) {
						if (isFileNameEmpty && isIssueField1Empty
								&& isIssueField2Empty && isIssueField3Empty) {
							break;
						} else if (!isFileNameEmpty && isIssueField1Empty
								&& isIssueField2Empty && isIssueField3Empty) {
							ve.addMessageWithArgs("msg.validation.label.issue_attachment_category_fields_not_found",
									rowNum);
							throw ve;
						} else if (isFileNameEmpty) {
							ve.addMessageWithArgs("msg.validation.label.issue_attachment_category_filename_not_found",
									rowNum);
							throw ve;
						}
						// A row is kept only when it has a file name and at least one used field;
						// rowNum and rowCount advance together, so the row at list index i is
						// sheet row startNumber + i.
						importValMapList.add(valMap);
						rowNum++;
						rowCount++;
					} else {
						if (isFileNameEmpty && isIssueField1Empty
								&& isIssueField3Empty) {
							break;
						} else if (!isFileNameEmpty && isIssueField1Empty
								&& isIssueField3Empty) {
							ve.addMessageWithArgs("msg.validation.label.issue_attachment_category_fields_not_found",
									rowNum);
							throw ve;
						} else if (isFileNameEmpty) {
							ve.addMessageWithArgs("msg.validation.label.issue_attachment_category_filename_not_found",
									rowNum);
							throw ve;
						}
						
						importValMapList.add(valMap);
						rowNum++;
						rowCount++;
					}

				} else if (isIssueFiled2Used) {
					if (isFileNameEmpty && isIssueField1Empty
							&& isIssueField2Empty) {
						break;
					} else if (!isFileNameEmpty && isIssueField1Empty
							&& isIssueField2Empty) {
						ve.addMessageWithArgs("msg.validation.label.issue_attachment_category_fields_not_found",
								rowNum);
						throw ve;
					} else if (isFileNameEmpty) {
						ve.addMessageWithArgs("msg.validation.label.issue_attachment_category_filename_not_found",
								rowNum);
						throw ve;
					}
					importValMapList.add(valMap);
					rowNum++;
					rowCount++;
				} else {
					if (isFileNameEmpty && isIssueField1Empty) {
						break;
					} else if (!isFileNameEmpty && isIssueField1Empty) {
						ve.addMessageWithArgs("msg.validation.label.issue_attachment_category_fields_not_found",
										rowNum);
						throw ve;
					} else if (isFileNameEmpty || isIssueField1Empty) {
						ve.addMessageWithArgs("msg.validation.label.issue_attachment_category_filename_not_found",
										rowNum);
						throw ve;
					}
					importValMapList.add(valMap);
					rowNum++;
					rowCount++;
				}

			}

			// The array has one slot per kept row, matching importValMapList in size and order.
			String[] filenames = new String[rowCount];
			int count = 0;
			for (Map vm : importValMapList) {
				filenames[count] = (String) vm.get("fileName");
				count++;
			}

			// Compares every pair of names; the first match throws. If startNumber is 2 and
			// indexes 0 and 3 share a name, the message gets rows 5 and 2 and the name.
			for (int fn = 0; fn < filenames.length; fn++) {
				for (int fn2 = 0; fn2 < filenames.length; fn2++) {
					if (fn == fn2) {
						continue;
					} else {
						if (filenames[fn].equals(filenames[fn2])) {
							ve.addMessageWithArgs(
											"msg.validation.label.daily_report_import_attachment_filename_has_exist",
											Integer.parseInt(startNumber)
													+ fn2, filenames[fn2],
											Integer.parseInt(startNumber) + fn);
							throw ve;
						}
					}
				}
			}

		} catch (EncryptedDocumentException ede) {
			LOGGER.error(ede.getMessage(), ede);
			throw new ServerException(ede.getMessage(), ede);
		} catch (IOException ioe) {
			LOGGER.error(ioe.getMessage(), ioe);
			throw new ServerException(ioe.getMessage(), ioe);
		} finally {
			// The workbook is closed on every path, and a failed close is only logged so it does
			// not hide an earlier exception.
			try {
				if (wb != null) {
					wb.close();
				}
			} catch (IOException ioe) {
				LOGGER.error(ioe.getMessage(), ioe);
			}
		}
		// Runs only after every row has passed validation, so a bad sheet stops before any doc is
		// found or moved.
		for (Map vm : importValMapList) {
			// quotes are doubled so the file name stays inside the SQL literal; LIKE wildcards are escaped with !
			String newName = "'%;" + String.valueOf(vm.get("fileName")).replace("!", "!!").replace("%", "!%").replace("_", "!_").replace("'", "''") + ";%' ESCAPE '!'";
			List<Integer> doclist = DocDao.loadDocsByFilenameV9(companyKey,
					projObjKey, "AND d.app_short_data like" + newName);
			// indexOf compares map contents; file names are unique by now, so each map gives its
			// own position.
			int fileRow=importValMapList.indexOf(vm);
			for (int i : doclist) {
				Doc doc = DocDao.loadDoc(i, companyKey);
				String appShortData = doc.getAppShortData();
				// app_short_data is split on semicolons, and its second part is used as the MIME
				// type.
				String[] data = appShortData.split(";");
				String mime = data[1];
				// The extension is upper-cased, so "scan.pdf" gives "PDF".
				String fileType = FilenameUtils.getExtension(
						(String) vm.get("fileName")).toUpperCase();
				// Every doc whose data matches the name is handed over with its creator, summary,
				// size and creation time, along with the row's field values and the sheet row
				// number startNumber plus fileRow.
				this.moveFileToIssueAttachmentFromDoc(
						company,
						loginUser,
						projObjKey,
						file,
						issueTypeKey,
						Integer.parseInt(issueCol1.trim()),
						Integer.parseInt(issueCol2.trim()),
						Integer.parseInt(issueCol3.trim()),
						(String) vm.get("issueField1"),
						(String) vm.get("issueField2"),
						(String) vm.get("issueField3"),
						i,
						doc.getCreatedBy(),
						doc.getDocSummary(),
						doc.getSize(),
						(String) vm.get("fileName"),
						fileType,
						mime,
						(Integer.parseInt(startNumber))+fileRow,
						doc.getCreatedAt());
					}
				}
			}
}
