package com.fenmetia.tm.server;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DocDao;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.db.GenKey;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.io.FilenameUtils;
import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TaskIFImpl implements TaskIF {
	static final Logger _cat = LoggerFactory.getLogger(TaskIFImpl.class);
	final static Logger logger = LoggerFactory.getLogger(TaskIFImpl.class);
	@Autowired
	private TaskDaoIF TaskDao;
	@Autowired
	private GenKey genKey;
	@Autowired
	private AttachmentIF attachmentIF;
	@Autowired
	private CompanyIF companyIF;
	@Autowired
	private DocIF docIF;
	@Autowired
	private TaskFlowIF taskFlowIF;
	@Autowired
	private UdaIF udaIF;
	@Autowired
	private DocDao docDao;

	@Override
	public boolean isLockActualFinish(Company company, int taskObjKey) {
		boolean isLockActualFinish = false;
		int companyKey = company.getCompanyKey();

		TaskBase taskItem = loadTask(companyKey, taskObjKey);
		List<Doc> docs = getAllDocsFromTaskFolder(company, taskItem);
		for(Doc d : docs)
		{
			if(!d.isArchived() && d.getRestrictActualDate().equals("Y"))
			{
				if(d.getToBeFilled() == 1){
					isLockActualFinish = true;
					break;
				} else{
					if(d.getStateInstanceKey()!= 0 ){
						try {
							if (!taskFlowIF.loadStateInstance(companyKey, d.getStateInstanceKey()).isFinishedState()){
								isLockActualFinish = true;
								break;
							}
						} catch (ServerException e) {
							// do nothing
						}
					}
				}
			}
		}

		return  isLockActualFinish;
	}

	/**
	 *  Import Attachment with Category from Excel
	 */
	@Override
	public void importDiAttachmentCategoryFromExcel(Company company, User user, int projObjKey, File file,
			FormSetting formSetting, int udaSet, boolean isDefaultField, boolean isUniqName1, boolean isUniqName2,
			boolean isUniqName3, int defaultIndexNumber, int uniqNumber1, int uniqNumber2, int uniqNumber3,
			boolean isIndexFieldUseUda, boolean isUniq1UseUda, boolean isUniq2UseUda, boolean isUniq3UseUda)
			throws ValidationException, ServerException {
		String fileName = formSetting.getValue("fileName").trim();
		String indexCol = formSetting.getValue("indexCol").trim();
		String uniqueConstraint1 = formSetting.getValue("uniqueConstraint1").trim();
		String uniqueConstraint2 = formSetting.getValue("uniqueConstraint2").trim();
		String uniqueConstraint3 = formSetting.getValue("uniqueConstraint3").trim();
		String startNumber = formSetting.getValue("startNumber").trim();
		Workbook wb = null;
		List<Map<String, String>> list = new ArrayList<>();
		int companyKey = company.getCompanyKey();
		try {
			wb = WorkbookFactory.create(file); // Same for .xls and .xlsx
			Sheet sheet = wb.getSheetAt(0);
			int val = Integer.parseInt(startNumber);
			int n = 0;
			while(val < 100000)
			{

				Map<String, String> valMap = new HashMap<>();

				boolean fileNameEmpty = makeValMap("fileName",fileName,val,valMap,sheet);

				if (isDefaultField){
					boolean indexFiledEmpty = makeValMap("indexCol",indexCol,val,valMap,sheet);
					if (fileNameEmpty && indexFiledEmpty){
						break;
					} else if (!fileNameEmpty && !indexFiledEmpty){
						list.add(valMap);
						val = val + 1;
						n++;
					} else {
						ValidationException ve = new ValidationException();
						if (fileNameEmpty) {
							ve.addMessageWithArgs("msg.validation.label.data_item_import_attachment_filename_not_found", val);
						}
						if (indexFiledEmpty) {
							ve.addMessageWithArgs("msg.validation.label.data_item_import_attachment_indexField_not_found", val);
						}
						throw ve;
					}
				} else {
					if (isUniqName3) {
						isUniqName2 = false;
						isUniqName1 = false;
						boolean uniqueConstraint3Empty = makeValMap("uniqueConstraint3",uniqueConstraint3,val,valMap,sheet);
						boolean uniqueConstraint2Empty = makeValMap("uniqueConstraint2",uniqueConstraint2,val,valMap,sheet);
						boolean uniqueConstraint1Empty = makeValMap("uniqueConstraint1",uniqueConstraint1,val,valMap,sheet);
						if (fileNameEmpty && uniqueConstraint1Empty && uniqueConstraint2Empty
								&& uniqueConstraint3Empty) {
							break;
						}
						if (fileNameEmpty || (uniqueConstraint1Empty && uniqueConstraint2Empty
								&& uniqueConstraint3Empty)) {
							ValidationException ve = new ValidationException();
							if (fileNameEmpty) {
								ve.addMessageWithArgs("msg.validation.label.data_item_import_attachment_filename_not_found", val);
							}
							if (uniqueConstraint1Empty && uniqueConstraint2Empty && uniqueConstraint3Empty)
								ve.addMessageWithArgs("msg.validation.label.data_item_import_attachment_uniqConstrField_not_found", val);
							throw ve;
						}
					}
					if (isUniqName2) {
						isUniqName1 = false;
						boolean uniqueConstraint2Empty = makeValMap("uniqueConstraint2",uniqueConstraint2,val,valMap,sheet);
						boolean uniqueConstraint1Empty = makeValMap("uniqueConstraint1",uniqueConstraint1,val,valMap,sheet);
						if (fileNameEmpty && uniqueConstraint1Empty && uniqueConstraint2Empty) {
							break;
						}
						if (fileNameEmpty || (uniqueConstraint1Empty && uniqueConstraint2Empty)) {
							ValidationException ve = new ValidationException();
							if (fileNameEmpty) {
								ve.addMessageWithArgs("msg.validation.label.data_item_import_attachment_filename_not_found", val);
							}
							if (uniqueConstraint1Empty && uniqueConstraint2Empty)
								ve.addMessageWithArgs("msg.validation.label.data_item_import_attachment_uniqConstrField_not_found", val);
							throw ve;
						}
					}
					if (isUniqName1) {
						boolean uniqueConstraint1Empty = makeValMap("uniqueConstraint1",uniqueConstraint1,val,valMap,sheet);
						if (fileNameEmpty && uniqueConstraint1Empty ) {
							break;
						}
						if (fileNameEmpty || uniqueConstraint1Empty ) {
							ValidationException ve = new ValidationException();
							if (fileNameEmpty) {
								ve.addMessageWithArgs("msg.validation.label.data_item_import_attachment_filename_not_found", val);
							}
							if (uniqueConstraint1Empty)
								ve.addMessageWithArgs("msg.validation.label.data_item_import_attachment_uniqConstrField_not_found", val);
							throw ve;
						}
					}
					list.add(valMap);
					val = val + 1;
					n++;
				}
			}
			String[] filenames = new String[n];
			int m = 0;
			for (Map<String, String> map : list) {
				filenames[m] = map.get("fileName");
				m++;
			}
			for(int i = 0; i < filenames.length; i++ ){
				for(int j = 0; j < filenames.length; j++ ){
					if(i != j && filenames[i].equals(filenames[j])){// check duplicate import attachment name;
						ValidationException ve = new ValidationException();
						ve.addMessageWithArgs("msg.validation.label.data_item_import_attachment_file_not_exist",
								Integer.parseInt(startNumber)+j,filenames[j],Integer.parseInt(startNumber)+i);
						throw ve;
					}
				}
			}
		} catch (EncryptedDocumentException | IOException e) {
			logger.error(e.getMessage(), e);
		} finally {
			if (wb != null) {
				try {
					wb.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		for (Map<String, String> map : list) {
			String newName= "'%;"+map.get("fileName").replace("'", "''") +";%'";
			List<Integer> dkeys =  docDao.loadDocsByFilenameV9(companyKey, projObjKey, "AND d.app_short_data like"+newName);
			int x = 0;
			for (Integer dkey : dkeys) {
				Doc doc = docDao.loadDoc(dkey,companyKey);
				String shortDatas = doc.getAppShortData();
				String[] sData = shortDatas.split(";");
				String mime_type = sData[1];
				String fileType = FilenameUtils.getExtension(map.get("fileName")).toUpperCase();
				moveFileToDiAttachmentFromDoc(company, projObjKey, file, udaSet,
						isDefaultField, map.get("indexCol"), map.get("uniqueConstraint1"),
						map.get("uniqueConstraint2"), map.get("uniqueConstraint3"),
						defaultIndexNumber, uniqNumber1, uniqNumber2, uniqNumber3,
						isIndexFieldUseUda, isUniq1UseUda, isUniq2UseUda, isUniq3UseUda,
						dkey,doc.getCreatedBy(),doc.getDocSummary(),doc.getSize(), map.get("fileName"),
						fileType, mime_type,Integer.parseInt(startNumber)+(x),doc.getCreatedAt());
				x++;
			}
		}
	}

	private boolean makeValMap(String key, String columnName, int val, Map<String, String> valMap, Sheet sheet) {
		String uniqueConstrFieldDocVal1 = "";
		CellReference cr1 = new CellReference(columnName + val);
		Row row1 = sheet.getRow(cr1.getRow());
		Cell cell1 = null;
		if(row1 != null){
			cell1 = row1.getCell(cr1.getCol());
		}
		if(cell1!= null){
			uniqueConstrFieldDocVal1 = getCellValue(cell1).trim();
		}
		valMap.put(key,uniqueConstrFieldDocVal1);
		return uniqueConstrFieldDocVal1.length() == 0;
	}

	/**
	 * the file is moved to Diattachment from doc folder
	 */
	@Override
	public void moveFileToDiAttachmentFromDoc(Company company, int projObjKey, File file, int udaSet,
			boolean isDefaultField, String defaultIndexField, String uniqConstrField1, String uniqConstrField2,
			String uniqConstrField3, int defaultIndexNumber, int uniqNumber1, int uniqNumber2, int uniqNumber3,
			boolean isIndexFieldUseUda, boolean isUniq1UseUda, boolean isUniq2UseUda, boolean isUniq3UseUda, int docKey
			,int createdBy,String attachmentName,int attachmentSize, String fileName,String fileType,
															 String mimeType,int row,Timestamp createdAt
			) throws ValidationException, ServerException {
		int attachmentKey = -1;
		attachmentKey = genKey.genKey("attachment_obj_key");
		StringBuilder extraWhere = new StringBuilder();
		int taskObjKey = -1;
		if (isDefaultField) {
			if (defaultIndexNumber >= 0) {
				int type = udaIF.loadEnabledColumnsType(projObjKey, udaSet, defaultIndexNumber, isIndexFieldUseUda);
				defaultIndexField = checkFieldValue(type, defaultIndexField);
				if (isIndexFieldUseUda) {
					extraWhere.append("AND uda").append(defaultIndexNumber).append("=").append("'").append(defaultIndexField.trim().replace("'", "''")).append("'");
				} else {
					extraWhere.append("AND sda").append(defaultIndexNumber).append("=").append("'").append(defaultIndexField.trim().replace("'", "''")).append("'");
				}
			} else {
				taskObjKey = getTaskObjKeyByTaskId(company.getCompanyKey(), projObjKey, udaSet, defaultIndexField.trim());
			}
		} else {
			//UniqueConstraint1
			if (uniqNumber1 >= 0) {
				int type = udaIF.loadEnabledColumnsType(projObjKey, udaSet, uniqNumber1, isUniq1UseUda);
				if (isUniq1UseUda) {
					//uda1 = null or  uda1= '' is equal
					if (uniqConstrField1.trim().isEmpty()) {
						extraWhere.append("AND (uda").append(uniqNumber1).append("=").append("'").append(uniqConstrField1.trim()).append("'");
						extraWhere.append("OR uda").append(uniqNumber1).append(" IS NULL)");
					} else {
						uniqConstrField1 = checkFieldValue(type, uniqConstrField1);
						extraWhere.append("AND uda").append(uniqNumber1).append("=").append("'").append(uniqConstrField1.trim().replace("'", "''")).append("'");
					}
				} else {
					if (uniqConstrField1.trim().isEmpty()) {
						extraWhere.append("AND (sda").append(uniqNumber1).append("=").append("'").append(uniqConstrField1.trim()).append("'");
						extraWhere.append("OR sda").append(uniqNumber1).append(" IS NULL)");
					} else{
						uniqConstrField1 = checkFieldValue(type, uniqConstrField1);
						extraWhere.append("AND sda").append(uniqNumber1).append("=").append("'").append(uniqConstrField1.trim().replace("'", "''")).append("'");
					}
				}
			}
			//UniqueConstraint2
			if (uniqNumber2 >= 0) {
				int type = udaIF.loadEnabledColumnsType(projObjKey, udaSet, uniqNumber2, isUniq2UseUda);
				if (isUniq2UseUda) {
					if (uniqConstrField2.trim().isEmpty()) {
						extraWhere.append("AND (uda").append(uniqNumber2).append("=").append("'").append(uniqConstrField2.trim()).append("'");
						extraWhere.append("OR uda").append(uniqNumber2).append(" IS NULL)");
					} else {
						uniqConstrField2 = checkFieldValue(type, uniqConstrField2);
						extraWhere.append("AND uda").append(uniqNumber2).append("=").append("'").append(uniqConstrField2.trim().replace("'", "''")).append("'");
					}
				} else {
					if (uniqConstrField2.trim().isEmpty()) {
						extraWhere.append("AND (sda").append(uniqNumber2).append("=").append("'").append(uniqConstrField2.trim()).append("'");
						extraWhere.append("OR sda").append(uniqNumber2).append(" IS NULL)");
					} else {
						uniqConstrField2 = checkFieldValue(type, uniqConstrField2);
						extraWhere.append("AND sda").append(uniqNumber2).append("=").append("'").append(uniqConstrField2.trim().replace("'", "''")).append("'");
					}
				}
			}
			//UniqueConstraint3
			if (uniqNumber3 >= 0) {
				int type = udaIF.loadEnabledColumnsType(projObjKey, udaSet, uniqNumber3, isUniq3UseUda);
				if (isUniq3UseUda) {
					if (uniqConstrField3.trim().isEmpty()) {
						extraWhere.append("AND (uda").append(uniqNumber3).append("=").append("'").append(uniqConstrField3.trim()).append("'");
						extraWhere.append("OR uda").append(uniqNumber3).append(" IS NULL)");
					} else {
						uniqConstrField3 = checkFieldValue(type, uniqConstrField3);
						extraWhere.append("AND uda").append(uniqNumber3).append("=").append("'").append(uniqConstrField3.trim().replace("'", "''")).append("'");
					}
				} else {
					if (uniqConstrField3.trim().isEmpty()) {
						extraWhere.append("AND (sda").append(uniqNumber3).append("=").append("'").append(uniqConstrField3.trim()).append("'");
						extraWhere.append("OR sda").append(uniqNumber3).append(" IS NULL)");
					} else {
						uniqConstrField3 = checkFieldValue(type, uniqConstrField3);
						extraWhere.append("AND sda").append(uniqNumber3).append("=").append("'").append(uniqConstrField3.trim().replace("'", "''")).append("'");
					}
				}
			}
		}
		if(defaultIndexNumber!= -1) {
			taskObjKey = getTaskObjKeyByFieldValue(company.getCompanyKey(), projObjKey, udaSet, extraWhere.toString());
		}
		if (taskObjKey != -1) {
			String attachmentDir = companyIF.getCompanyAttachmentDir(company);
			String docDir = companyIF.getProjectDocDir(company, projObjKey);
			String directory = docDir + "/" + docKey;
			File dir = new File(directory);
			if (dir.renameTo(new File(attachmentDir + "/" + attachmentKey))) {
				try {
					attachmentIF.createAttachment(company.getCompanyKey(), attachmentKey, taskObjKey,
							3, createdBy, fileName,
							attachmentName, attachmentSize, fileType, mimeType, "",
							2,createdAt);
					docIF.deleteDoc(company,  projObjKey, docKey);
				} catch (ServerException e) {
					logger.error(e.getMessage(), e);
					throw e;
				}
			} else {
				logger.debug("move file failed! The file does not exist.");
			}
		}
	}

	@Override
	public int getTaskObjKeyByFieldValue(int companyKey, int projObjKey, int udaSet,String extraCondition) {
		int taskKey = -1;
		try {
		    logger.debug("extraCondition:"+extraCondition);
			List<Integer> taskObjKeys = TaskDao.getTaskObjKeyByFieldValue(companyKey, projObjKey,udaSet,extraCondition);
			taskKey = taskObjKeys.get(0);
			return taskKey;
		} catch(Exception e) {
			return -1;
		}
	}

	@Override
	public int getTaskObjKeyByTaskId(int companyKey, int projObjKey, int udaSet, String taskid) {
		try {
			int taskObjKey = TaskDao.getTaskObjKeyByTaskId(companyKey, projObjKey,udaSet,taskid);
			return taskObjKey;
		} catch(Exception e) {
			return -1;
		}
	}

	@Override
	public String checkFieldValue(int type, String fieldValue) {
		if (type == 5 || type == 4) {
			fieldValue = ","+fieldValue.trim()+",";
		} else if (type == 3) {
			// date: drop the "/" or "-" separators
			String[] str =  fieldValue.split("/");
			if(str.length <= 1) {
				str = fieldValue.split("-");
			}
			StringBuilder fv = new StringBuilder();
			for (int i=0;i<str.length;i++) {
				fv.append(str[i].trim());
			}
			fieldValue = fv.toString();
		}
		return fieldValue;
	}

    @Override
    public List<Integer> getAllParents(int companyKey) {
        try {
            return TaskDao.getParentObjKey(companyKey,0);
        } catch (Exception e) {
            return  null;
        }
    }

    @Override
    public void updatePunchInRecord(int companyKey, int projObjKey, int taskObjKey, String swipeDate, String timeIn, String ip) {
        _cat.info("updatePunchInRecord?" + projObjKey + ", " + taskObjKey + ", "+swipeDate + " ," + timeIn + ", " +ip);
        TaskDao.updateTaskPunchInTimeAndIP(projObjKey, taskObjKey, swipeDate, timeIn, ip);
    }

    @Override
    public void updatePw(int companyKey, int projObjKey, int taskObjKey, String timeIn) {
        _cat.info("updatePw?" + projObjKey + ", " + taskObjKey + " ," + timeIn);
        TaskDao.updatePw(projObjKey, taskObjKey, timeIn);
    }

    @Override
    public void updateCw(int companyKey, int projObjKey, int taskObjKey, String timeIn) {
        _cat.info("updateCw?" + projObjKey + ", " + taskObjKey + " ," + timeIn);
        TaskDao.updateCw(projObjKey, taskObjKey, timeIn);
    }
}
