/*
 * Spring service for project-level work. It counts tasks, builds a map from topic and task object
 * keys to their summary text, and sets or clears a project's task flow flag through the DAO. It
 * also turns an uploaded Excel sheet into topic structure data and checks it. computeProjElements
 * gathers topics and tasks, then adds tasks from other enabled UDA sets whose parent is a task,
 * and fills the caller's parentToTaskMap along the way. parseXlsToTopicDataList reads the sheet
 * through processExcelToStringArrayWithoutEmptyRow, scans header rows until a marker row, and
 * groups data rows by tier into the caller's map. It collects every problem into one
 * ValidationException, which it throws at the end.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskCount;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.server.file.UploadedFile;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.apache.poi.hssf.OldExcelFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ProjectIFImpl extends TimestampedObjectCacheManager implements
		UserIFListener, ProjectIF {
	
	/**
	 * Used only for debug tracing of parsed rows and column matches.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ProjectIFImpl.class);

	@Autowired
	private ProjectDaoIF ProjectDao;

	@Autowired
	private TaskDaoIF TaskDao;

	@Autowired
	private TaskIF taskIF;

	@Override
	public List<TaskCount> countTasks(Company company) {
		// Only the company key reaches the DAO.
		return ProjectDao.countTasks(company.getCompanyKey());
	}

	@Override
	public Map<String, String> computeProjElements(Company company, Project proj, Map<String, TaskBase> parentToTaskMap) {
		//produce the Tasks and Topics in the first iteration
		Map projElements = new HashMap();
		// Topic keys are stored as strings so the later containsKey check built with
		// ""+parentObjKey matches them.
		Map keyToTopicMap = new HashMap();
		// Filled by addTasks with UdaSet 0 tasks only, so only those tasks can later be resolved
		// as parents.
		Map keyToTaskMap = new HashMap();

		// In three-tier projects tasks hang under topics and are loaded per topic through the DAO;
		// otherwise the project's own task list is used.
		if (proj.getProjBase().isThreeTier()){
			List Topics = proj.getTopics();   
			Iterator ite = Topics.iterator();
			while (ite.hasNext()) {
				TopicBase tb = (TopicBase) ite.next();
				String topicSummary = tb.getTopicSummary();  
				int topic_obj_key = tb.getTopicObjKey();
				keyToTopicMap.put(""+topic_obj_key, tb);
				projElements.put(Integer.toString(topic_obj_key), topicSummary);

				//iterate the tasks in each topic
				List Tasks = loadTasks(topic_obj_key);   
				// addTasks fills and returns the same map instance, so this reassignment keeps the
				// same map.
				projElements = addTasks(projElements, Tasks, keyToTaskMap);
			}

		}else {
			List Tasks = proj.getTasks();
			projElements = addTasks(projElements, Tasks, keyToTaskMap);
		}

		//get the enabled UdaSets of this project
		List enabledUdaSet = proj.getProjBase().getEnabledUdaSetList();
		List tmpList = new LinkedList();
		List unZeroTaskList = new LinkedList();
		
		//get the Tasks of UdaSets of the project other than UdaSet 0
		for (int i=0; i<enabledUdaSet.size(); i++){
			// Each entry is cast to String before parsing, so a non-String entry throws
			// ClassCastException and non-numeric text throws NumberFormatException.
			int udaSet = Integer.parseInt(""+(String)enabledUdaSet.get(i));
			// UdaSet 0 is skipped; only tasks from other enabled sets are gathered for the parent
			// check below.
			if (udaSet!=0){
				//get all the tasks/subtasks of this project under the UdaSet
				tmpList = taskIF.getAllTasksByUdaSetWithAccess(company, proj, null, udaSet, true);
				unZeroTaskList.addAll(tmpList);
			}
		}


		//in the second iteration to get the tasks whose parents are neither the project nor a topic
		List unZeroUdaSetTaskWhereParentTaskList=new LinkedList();
		Iterator it= unZeroTaskList.iterator();
		while (it.hasNext()){
			TaskBase tb=(TaskBase)it.next();
			// Keeps tasks whose parent is neither the project nor a known topic, meaning a task is
			// the parent. For example, a task with parentObjKey 57, where 57 is a UdaSet 0 task,
			// puts "57" with that task into parentToTaskMap. If the parent is not a UdaSet 0 task,
			// null is stored under its key.
			if ((tb.getParentObjKey()!=proj.getProjObjKey()) && !keyToTopicMap.containsKey(""+tb.getParentObjKey())){
				TaskBase parent=(TaskBase)keyToTaskMap.get(""+tb.getParentObjKey());
				parentToTaskMap.put(""+tb.getParentObjKey(), parent);
				unZeroUdaSetTaskWhereParentTaskList.add(tb);
			}
		}
		
		//for third iteration
		projElements = addTasks(projElements, unZeroUdaSetTaskWhereParentTaskList, keyToTaskMap);
		
		return projElements;
	}

	@Override
	public List<TaskBase> loadTasks(int parent_obj_key) {   
		return TaskDao.loadTasks(parent_obj_key);
	}

	/**
	 * Puts each task's summary under its object key, where a repeated key overwrites the earlier
	 * entry. It registers only UdaSet 0 tasks in keyToTaskMap and returns the map it was given.
	 */
	private Map<String, String> addTasks(Map<String, String> hs, List<TaskBase> Tasks, Map<String, TaskBase> keyToTaskMap) {

		Iterator ite = Tasks.iterator();

		while (ite.hasNext()) {
			TaskBase tb = (TaskBase) ite.next();
			// The summary comes from taskIF for the task, not from a field read directly off the
			// bean.
			String taskSummary = taskIF.getTaskSummaryByIndexKey(tb);   
			int task_obj_key = tb.getTaskObjKey();
			hs.put(Integer.toString(task_obj_key), taskSummary);
			
			if (tb.getUdaSet()==0){
				keyToTaskMap.put(""+tb.getTaskObjKey(), tb);
			}
		}
		return hs;
	}

	/**
	 * Only projObjKey is passed to the DAO; the single update runs inside a Spring transaction.
	 */
	@Transactional
	@Override
	@TransRetry
	public void enableTaskFlowFlag(int companyKey, int projObjKey) throws ServerException {
		this.ProjectDao.enableTaskFlowFlag(projObjKey);
	}

	/**
	 * Mirrors enableTaskFlowFlag: only projObjKey reaches the DAO, inside a Spring transaction.
	 */
	@Transactional
	@Override
	@TransRetry
	public void disableTaskFlowFlag(int companyKey, int projObjKey) {
		this.ProjectDao.disableTaskFlowFlag(projObjKey);
	}

	/**
	 * Reads the first sheet into a jagged String array with one slot per physical row from the
	 * first to the last row number. Missing rows are skipped, so filled rows are packed at the
	 * front and trailing slots stay null. The count of real rows is appended to realRowNumberStr,
	 * which is never cleared, so callers should pass an empty builder and read only that many
	 * rows.
	 */
	@Override
	@Deprecated
	public String[][] processExcelToStringArrayWithoutEmptyRow(String filePath, StringBuilder realRowNumberStr) throws IOException, ValidationException{
		
		String[][] allRowDataArray = null;
		
		FileInputStream fis =null;
		try {
			fis = new FileInputStream(filePath);

			int realRowNumbers = 0;
			
			
			Workbook book=null;

			try {
				book = WorkbookFactory.create(fis);
			}catch (OldExcelFormatException e) {
				// The old binary Excel format is reported as a validation message key rather than
				// an IO failure.
				throw new ValidationException("msg.validation.not_legal_org_excel_file");
			}
			
			Sheet sheet = book.getSheetAt(0);
			//rowCount
			realRowNumbers=sheet.getLastRowNum()-sheet.getFirstRowNum()+1;
			allRowDataArray=new String[realRowNumbers][];
			
			int i=0;
			for (int rowNum=sheet.getFirstRowNum(); rowNum<=sheet.getLastRowNum(); rowNum++){
				Row row=sheet.getRow(rowNum);
				
				if (row==null){
					realRowNumbers--;
					continue;
				}
				
				// POI's getLastCellNum is one past the last cell index, so the array gets one
				// extra slot, which the loop fills with "" from a null cell. For example, cells A
				// to C give lastCellNum 3 and an array of length 4. A row without cells gives -1,
				// an empty array and no loop.
				String[] rowDataArray=new String[row.getLastCellNum()-0+1];
				for (short cellNum=0; cellNum<=row.getLastCellNum(); cellNum++){
					Cell cell = row.getCell(cellNum);
					
		            if(null == cell){
		            	rowDataArray[cellNum]="";
		                continue;
		            }
		            
		            CellType cellType = cell.getCellType();
		            if(cellType == CellType.NUMERIC)
		            {
		                Double doubleObj = cell.getNumericCellValue();
		                // %f gives six decimals, so 12.0 becomes "12.000000" and is cut at ".0" to
		                // "12", while 12.5 stays "12.500000".
		                String strValue = String.format("%f", doubleObj);
		                int removePosition = strValue.indexOf(".0");
		                if(removePosition != -1) {
		                       strValue = strValue.substring(0, removePosition);
		                	}
		                rowDataArray[cellNum]=strValue;
		            }
		            else if(cellType == CellType.STRING)
		            {
			    		rowDataArray[cellNum]=cell.getRichStringCellValue().getString();
		            }
		            else
		            {
		            	// Formula, boolean, blank and other cell types all become empty strings.
		            	rowDataArray[cellNum]="";
		            }
					
				}
				// i advances only for rows that exist, which packs rows without gaps.
				allRowDataArray[i]=rowDataArray;
				
				if (logger.isDebugEnabled()){
					logger.debug("the "+i+". rowDataArray= "+Arrays.toString(rowDataArray));
				}
				
				i++;
			}
			
			// A null builder is allowed; the count is then simply not reported.
			if (realRowNumberStr!=null){
				realRowNumberStr.append(realRowNumbers);
				logger.debug("the realRowNumberStr="+realRowNumberStr.toString());
			}
			
		}catch(ValidationException ve){
		    throw ve;
		}catch (FileNotFoundException fnfe) {
		    throw fnfe;
		}catch (IOException ioe) {
		    throw ioe;
		}finally {
			// The stream is closed whether parsing succeeds or throws.
			if (fis!=null){
				fis.close();
			}
		}
		
		return allRowDataArray;
		
	}

	/**
	 * Header rows before the data are matched against the topic BIA and UDA definitions to map
	 * column positions. Data rows then become lists of tier, parent serial, serial, BIA values,
	 * UDA values and the data row ordinal, grouped by tier string in allTopicInfoMap. The caller's
	 * map and lists are filled even when the final exception is thrown.
	 */
	@Override
	public void parseXlsToTopicDataList(HashMap allTopicInfoMap, UploadedFile uFile,
			CtuResourceBundle rb, boolean isCreate, Project proj, List udaNumberList, String encodeStr, Company company, 
			FormSetting fs, StringBuilder tiersOfUnDataStr) throws ValidationException, ServerException, IOException {

		// Blank labels fall back to bundle text; they are used only in the message about a parent
		// topic that already has tasks.
		String topicLabel = proj.getProjBase().getTopicLabel();
		String zeroTaskLabel  = proj.getProjBase().getTaskLabel();

		List topicDataInfo;
		List base;
		List udaS;
		if (topicLabel == null || topicLabel.length() == 0) {
			topicLabel = rb.getString("wm.label.sub_proj");
		}
		if (zeroTaskLabel == null || zeroTaskLabel.length() == 0) {
			zeroTaskLabel = rb.getString("wm.label.task");
		}
		ValidationException ve = new ValidationException();

		List tmpUdaNumberList = new ArrayList();
		List testRepeatList = new ArrayList();

		List allSerialNumberList = new ArrayList();
		List allParentNumberList = new ArrayList();
		
		//now just for modify
		List updateTopicKeys=new ArrayList();

		// The serial number is always read from the second column.
		int serialNumberPosition = 1;

		// Incremented before the blank-row check, so the stored row ordinal counts blank data rows
		// too.
		int nowWhatRow=0;

		boolean dataStart=false;       //the topic and uda data row is started
		boolean ignoreNowColumnRow=false; //ignore now column row

		String msg1 = rb.getString("msg.validation.create_parent_not_contains_topic_msg1");
		String msg2 = rb.getString("msg.validation.create_parent_not_contains_topic_msg2");
		String msg3 = rb.getString("msg.validation.create_parent_not_contains_topic_msg3");
		String msg4 = rb.getString("msg.validation.create_parent_not_contains_topic_msg4");
		String msg5 = rb.getString("msg.validation.create_parent_not_contains_topic_msg5");
		String msg6 = rb.getString("msg.validation.create_parent_not_contains_topic_msg6");
		
		try{
			
			//first get the excel data which doesn't contain empty row
			StringBuilder realRowNumberStr=new StringBuilder();
			String[][] allRowDataArray=processExcelToStringArrayWithoutEmptyRow(uFile.getFile().getPath(), realRowNumberStr);
			
			// The loop is bounded by this count rather than the array length, because trailing
			// slots of the array are null.
			int realRowNumbers=Integer.parseInt(realRowNumberStr.toString());

			//get the bia and uda definitions of the topics
			List topicBiaList=proj.getProjBia().getBiaOrder(1);
			List topicUdaList=proj.getProjUda().getUdaOrderByUdaSet(1);
			TreeRoot treeRoot = proj.getTreeRoot();

			//the row data array
			String[] rowDataArray=null;
			int rowIndex=0;
			
			List biaList= new ArrayList();
			//key: column number; value: bia reference number
			Map biaRefNoMap= new HashMap();
			//uda same as bia
			Map udaRefNoMap= new HashMap();
			List udaList= new ArrayList();

			while (rowIndex<realRowNumbers){
				rowDataArray=allRowDataArray[rowIndex];

				if (ignoreNowColumnRow){
					// The row right after the marker row is skipped, its 1-based position is
					// appended to tiersOfUnDataStr, and every later row is treated as data.
					dataStart=true;
					ignoreNowColumnRow=false;
					tiersOfUnDataStr.append((rowIndex+1)+"");
					
				}else if (!dataStart){

					//store the first column row
					for (int i=0; i<rowDataArray.length; i++){
						//if a cell equals "10101010" then ignore the next row and start the data rows
						if (rowDataArray[i]!=null && rowDataArray[i].equals("10101010")){
							ignoreNowColumnRow=true;
						}else if (rowDataArray[i]!=null && rowDataArray[i].indexOf(AppConstants.BATCH_EXCEL_CONST_SN)!=-1){
							// The whole row becomes the list that required UDA columns are checked
							// against. A UDA header cell met before such a row is checked against
							// an empty list, so this row must come first.
							tmpUdaNumberList=Arrays.asList(rowDataArray);
						}else{
							logger.debug("all value = "+rowDataArray[i]);
							// compare the bia reference number
							for (BiaDef topicBia: (List<BiaDef>)topicBiaList){
								// Matching is by prefix, so ref 12 matches headers "12", "12_0"
								// and "123". The map is keyed by column, so several matches keep
								// one entry per column.
								if (rowDataArray[i].startsWith(topicBia.getBiaRefNo()+"")){
									biaList.add(rowDataArray[i]);
									logger.debug("bia value = "+rowDataArray[i]);
									logger.debug("key = "+i);
									biaRefNoMap.put(""+i, rowDataArray[i]);
								}
							}

							for (UdaDef topicUda: (List<UdaDef>)topicUdaList){
								
								boolean loseRequireColumn=false;
								
								// compare the uda reference number
								if (rowDataArray[i].startsWith(topicUda.getUdaRefNo()+"")){
									// Type 9 needs both "<ref>_0" and "<ref>_1" in the
									// serial-number row, for example "5_0" and "5_1" for ref 5.
									// Other types need "<ref>" unless they are aggregated.
									if (topicUda.getUdaType() != 9) {
										if (!tmpUdaNumberList.contains(topicUda.getUdaRefNo() + "")
												&& !topicUda.isAggregated()) {
											loseRequireColumn = true;
										}
									}else {
										if (!tmpUdaNumberList.contains(topicUda.getUdaRefNo() + "_0")
												|| !tmpUdaNumberList.contains(topicUda.getUdaRefNo() + "_1")) {
											loseRequireColumn = true;
										}
									}
									
									if (loseRequireColumn){
										ve.addMessageWithArgs("msg.validation.delete_required_column", topicUda.getUdaRefNo());
									}

									logger.debug("uda value = "+rowDataArray[i]);
									logger.debug("key = "+i);
									// The caller's udaNumberList receives the header text of each
									// matched UDA column in column order; it is later passed to
									// the unique constraint check.
									udaNumberList.add(rowDataArray[i]);
									udaList.add(rowDataArray[i]);
									udaRefNoMap.put(""+i, rowDataArray[i]);
								}
							}

						}
					}

				}else{
					nowWhatRow++;
					boolean spaceRow= true;  //a row contains entirely space cells

					if (rowDataArray != null) {
						for (int s = 0; s < rowDataArray.length; s++) {
							if (rowDataArray[s] != null && rowDataArray[s].trim().length() != 0) {
								spaceRow = false;
							}
						}
					}
					// Rows made only of empty or whitespace cells produce no topic.
					if (spaceRow) {
						rowIndex++;
						continue;
					}

					topicDataInfo = new ArrayList();
					base = new ArrayList();
					udaS = new ArrayList();
					
					String numberStr = rowDataArray[serialNumberPosition];
					List numberList= CtuUtil.makeTokens(numberStr, ".");
					int tier = numberList.size();
					// The parent is the text before the last dot, so "2.3.1" gives "2.3" and "4"
					// gives "".
					String parentStr = numberStr.lastIndexOf(".") == -1 ? "" : numberStr.substring(0, numberStr.lastIndexOf("."));
					topicDataInfo.add("" + tier);
					topicDataInfo.add(parentStr);
					topicDataInfo.add(numberStr);

					// Both lists get one entry per data row, which keeps them index-aligned for
					// the kkBox lookups below.
					allSerialNumberList.add(numberStr);
					allParentNumberList.add(parentStr);

					//check the serial number for repeats and completeness
					if (numberStr != null && numberStr.length() != 0){
						// A repeat is reported at every repeated occurrence; a trailing dot such
						// as "3." is reported as incomplete. An empty serial is reported with its
						// 1-based index in the packed row array.
						if (testRepeatList.contains(numberStr)){
							ve.addMessageWithArgs("msg.validation.levelNumber_repeat", numberStr);
						}else if (numberStr.charAt(numberStr.length() - 1) == '.'){
							ve.addMessageWithArgs("msg.validation.level_number_not_complete", numberStr);
						}

					}else{
						ve.addMessageWithArgs("msg.validation.levelNumber_is_empty", (rowIndex+1));
					}

					if (!testRepeatList.contains(numberStr)) {
						testRepeatList.add(numberStr);
					}
					
					//rowDataArray give the real column position info, rowDataArray.length give the column number
					for (int i=0; i<rowDataArray.length; i++){
						//key is the xlsRowDataArray column position i
						logger.debug("key = "+i);
						//get the value of column i which is bia
						if (biaRefNoMap.get(""+i)!=null){
							logger.debug("bia = "+(String)biaRefNoMap.get(""+i));
							base.add((rowDataArray[i]!=null) ? rowDataArray[i].trim() : "");
							logger.debug("bia add value = "+rowDataArray[i]);
						}
						//get the value of column i which is uda
						if (udaRefNoMap.get(""+i)!=null){
							logger.debug("uda = "+(String)udaRefNoMap.get(""+i));
							udaS.add((rowDataArray[i]!=null) ? rowDataArray[i].trim() : "");
							logger.debug("uda add value = "+rowDataArray[i]);
						}
					}

					topicDataInfo.add(base);
					topicDataInfo.add(udaS);
					topicDataInfo.add(nowWhatRow+"");
					
					// In update mode the keys of existing topics are collected so the unique
					// constraint check can tell them apart.
					if (!isCreate){
						TreeNode treeNode = treeRoot.getTreeNodeBySN(numberStr);
						if (treeNode != null) {
							TopicBase oldTopic = (TopicBase) treeNode.getValue();
							updateTopicKeys.add(""+oldTopic.getTopicObjKey());
						
						}
					}

					if (allTopicInfoMap.get("" + tier) == null) {
						List newList = new ArrayList();
						newList.add(topicDataInfo);
						allTopicInfoMap.put("" + tier, newList);
					} else {
						((List) allTopicInfoMap.get("" + tier)).add(topicDataInfo);
					}

				}//dataStart end
				
				rowIndex++;
			}//row loop end

			// In create mode no serial may already exist in the tree. Each non-empty parent must
			// exist in the tree or appear among the file's own serials. A parent topic that
			// already has tasks is rejected.
			if (isCreate) {
				//to test is there any topic has been exist
				Iterator itp = allSerialNumberList.iterator();
				while (itp.hasNext()) {
					String testSerialNumber = (String) itp.next();
					TreeNode treeNode = treeRoot.getTreeNodeBySN(testSerialNumber);
					if (treeNode != null) {
						ve.addMessage(rb.getString("msg.validation.create_fail_number_exist")+testSerialNumber);
					}

				}

				//to test whether the parent topics exist
				itp = allParentNumberList.iterator();
				int kkBox=0;
				while (itp.hasNext()) {
					String testParentStr = (String) itp.next();
					TreeNode treeNode = treeRoot.getTreeNodeBySN(testParentStr);
					//to add msg to ve if the parent is not exsit
					if (treeNode == null && !allSerialNumberList.contains(testParentStr) && testParentStr.length() > 0) {
						ve.addMessage(rb.getString("msg.validation.create_parent_not_exist")+(String)allSerialNumberList.get(kkBox));
					}

					//if the parent topic has a task then add msg to ve
					if (treeNode != null) {
						TopicBase parentBase = (TopicBase) treeNode.getValue();
						if (parentBase != null && parentBase.hasTask()) {
							ve.addMessage(msg1 + (String)allSerialNumberList.get(kkBox) + msg2 + topicLabel + msg3 + (String)allParentNumberList.get(kkBox)
									+ msg4 + (String)allParentNumberList.get(kkBox) + msg5 + topicLabel + msg6 + zeroTaskLabel);
						}
					}
					kkBox++;

				}
			}else{
				//to test is there any topic is not exsit
				Iterator itp = allSerialNumberList.iterator();
				while (itp.hasNext()) {
					String testSerialNumber = (String) itp.next();
					TreeNode treeNode = treeRoot.getTreeNodeBySN(testSerialNumber);
					if (treeNode == null) {
						ve.addMessage(rb.getString("msg.validation.update_fail_topic_not_exist")+testSerialNumber);
					}

				}
			}
		}catch(IOException e){
			throw e;
		}

		//deal the "not match the proj structure excel file" tips
		if (!dataStart){
			ve.addMessage(rb.getString("msg.invalid_project_structure_file"));
		}

		//verify unique constraint no
		if(fs.containsKey("ignoreUnique")){
			fs.put("showIgnoreUniqueBt", "Y");
		}
		String ignoreUnique = fs.getValue("ignoreUnique");
		if(!ignoreUnique.equals("Y")){
			String constraints = proj.getProjBase().getUdaSet1UniqueConstraint();
			if(!constraints.equals("")){
				// The per-tier lists are flattened into one list of row entries for the unique
				// constraint check.
				List topicDataInfoLists = new ArrayList();
				topicDataInfoLists.addAll(allTopicInfoMap.values());
				List topicDataInfoList = new ArrayList();
				
				for (int i = 0; i < topicDataInfoLists.size(); i++){
					topicDataInfoList.addAll((List)topicDataInfoLists.get(i));
				}
				
				boolean isPassUniqueValidation = validateCsvTopicsUniqueConstraint(company.getCompanyKey(), proj, isCreate, updateTopicKeys, topicDataInfoList, udaNumberList, rb, ve);
				// A failed unique check also offers the ignore button, so the user can resubmit
				// with ignoreUnique set.
				if(!isPassUniqueValidation){
					fs.put("showIgnoreUniqueBt", "Y");
				}
			}
		}
		
		// All collected messages are thrown together here; apart from IO and server errors and the
		// old-format case, nothing is thrown earlier.
		if (ve.getMessages().length>0){
			throw ve;
		}
		
	}
	
}
