/*
 * Supports batch master-data maintenance for a worksheet by exporting an Excel workbook built from
 * a template and importing uploaded workbooks to create or update master data. A download copies
 * the first sheet of the content-root template and writes localized explanation rows. It then
 * writes style, serial, name and data rows from composeColumnNameAndExplainToString and saves the
 * workbook under a path from the company service. Both upload methods check the user's rights,
 * then share importMasterDataFromExcel, which converts rows to maps, reverse-processes them and
 * checks counts before writing. Other methods update archive flags in the cache and summary, and
 * pass group, sequence and sorting work to tree helpers called on this object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.WorkSheet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MasterDataIFImpl extends TimestampedObjectCacheManager implements UserIFListener, MasterDataIF 
{
	private static final Logger LOGGER = LoggerFactory.getLogger(MasterDataIFImpl.class);
	
	/**
	 * Root directory from the ContentRootDir property; downloads read the template
	 * common/sample_basic.xls beneath it.
	 */
	@Value("${ContentRootDir}")
	private String contentRootDir;
		
	@Autowired
	private CompanyIF companyIF;
	
	@Autowired
	private UserIF	userIF;
	
	@Autowired
	private WorkSheetIF workSheetIF;
	
	
	@Override
	public File downloadXlsForUpdateBatchMasterData(final int companyKey,
													final int userKey,
													final int workSheetObjKey) 
													throws ServerException 
	{
		
		Company company = companyIF.findCompany(companyKey);
		User user = userIF.getUserByUserKey(company, userKey);
		// The user's resource bundle supplies the localized explanation text written at the top of
		// the sheet.
		CtuResourceBundle rb = user.getResourceBundle();
		
		Workbook book = null;
		FileInputStream fis = null;
		try {
			// The template is reopened on every download, so a missing file fails each request
			// with a ServerException instead of returning a partial workbook.
			fis = new FileInputStream(this.contentRootDir + "/common/sample_basic.xls");
			book = WorkbookFactory.create(fis);
		} catch (FileNotFoundException e) {
			LOGGER.warn("~accident~ :" + e.fillInStackTrace());
			throw new ServerException("default basic excel file is not found!");
		} catch (IOException e) {
			LOGGER.warn("~accident~ :" + e.fillInStackTrace());
			throw new ServerException("IoException happen in reading  default basic excel file ");
		} finally {
			// closeQuietly runs on success and failure alike and swallows any error raised while
			// closing.
			IOUtils.closeQuietly(fis);
		}
		 
		
		// Every row is written into the template's first sheet; rowIndex tracks the next free row,
		// starting at 0.
		Sheet sheet = book.getSheetAt(0);
		int rowIndex = 0;
		
		
		String[] writeTaskCsvExplain = AppConstants.WRITE_MASTERDATA_CSV_EXPLAIN_FOR_COMPLETE;
		String curExplain = null;
		// Writes one explanation row per key, looked up as key plus XLS_MSG_DEFINITION; with three
		// keys, rows 0 to 2 hold explanations and the style row lands on row 3.
		for (int i = 0; i < writeTaskCsvExplain.length; i++) 
		{
			curExplain = rb.getString(writeTaskCsvExplain[i] + AppConstants.XLS_MSG_DEFINITION);
			TMServerUtil.addRowDataToSheet(curExplain, sheet, rowIndex);
			rowIndex++;
		}
		
		// compose title with field desc
		boolean containsData = true;
		// Passing true asks for data rows as well; the returned map is read by the keys styleStr,
		// snStr, nameStr and dataStr.
		HashMap<String, String> rowStr = composeColumnNameAndExplainToString(workSheetObjKey, company, user,containsData);
		
		// write style str
		TMServerUtil.addRowDataToSheet(rowStr.get("styleStr"), sheet, rowIndex);
		LOGGER.debug("style str = " + rowStr.get("styleStr"));
		rowIndex++;
		
		// write sn str
		TMServerUtil.addRowDataToSheet(rowStr.get("snStr"), sheet, rowIndex);
		LOGGER.debug("sn str = " + rowStr.get("snStr"));
		rowIndex++;
		
		// write name str
		TMServerUtil.addRowDataToSheet(rowStr.get("nameStr"), sheet, rowIndex);
		LOGGER.debug("name str = " + rowStr.get("nameStr"));
		rowIndex++;
		
		// write data rows
		TMServerUtil.addMultiRowDataToSheet(rowStr.get("dataStr"), sheet, rowIndex);
		LOGGER.debug("data str = " + rowStr.get("dataStr"));
		rowIndex++;	
		 
		// The name part given to makeExcelFilePath joins the user ID with the current time in
		// milliseconds, so downloads by one user in different milliseconds get different names.
		String filePath = this.companyIF.makeExcelFilePath(company, workSheetObjKey, user.getUserID() + (new Date().getTime()) );
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);
			book.write(fos);
		} catch (FileNotFoundException e) {
			LOGGER.warn("~accident~ : file not found when output a excel file ", e);
			throw new ServerException(e);
		} catch (IOException e) {
			LOGGER.warn("~accident~ : Io Exception happen when output a excel file ", e);
			throw new ServerException(e);
		} finally {
			IOUtils.closeQuietly(fos);
		}
		
		// Returns a handle to the saved workbook; the download call never deletes it.
		return new File(filePath);
	}
	
	
	@Override
	public void uploadXlsForCreateBatchMasterData(final int companyKey,
			                                      final int userKey,
			                                      final File file,
			                                      final int workSheetObjKey,
			                                      final ValidationException ve) 
			                                      throws ServerException 
	{
		Company company = companyIF.findCompany(companyKey);
		User user = this.userIF.getUserByUserKey(company, userKey);	
		CtuResourceBundle rb = user.getResourceBundle();
		// The worksheet supplies the project team used for the permission check that follows.
		WorkSheet workSheet = workSheetIF.getWorkSheet(company, workSheetObjKey);
		workSheet.getWorkSheetBase();
		UserProjRole userRole = workSheet.getProjTeam().getUserProjRole(userKey);
		
		// A super user passes regardless of role; anyone else needs a role in the worksheet's
		// project team that reports canWork.
		if(user.isSuperUser() || (userRole != null && userRole.canWork()))
		{
			try {
				final boolean isCreate = true;
				
				importMasterDataFromExcel(company, user, workSheet, file, rb, isCreate, ve);
				
			} catch (ServerException se) {
				// ServerExceptions pass through unchanged, while any other exception is wrapped so
				// callers only see ServerException.
				throw se;			
			} catch (Exception e) {
				throw new ServerException(e);
			} finally {
				// The uploaded file is deleted whether the import succeeds or throws, but only
				// once the permission check has passed.
				file.delete();
			}
		} 
		else 
		{
			// Users without rights get an AccessViolationServerException naming the user key and
			// worksheet key.
			throw new AccessViolationServerException("user " + userKey + " cannot create master data from csv on worksheet app " + workSheet.getWorkSheetObjKey());
		}
	}
	
	
	
	
	/**
	 * Same flow as the create upload, except the import runs with isCreate false, which selects
	 * the update path.
	 */
	@Override
	public void uploadXlsForUpdateBatchMasterData(final int companyKey,
			                                      final int userKey,
			                                      final File file,
			                                      final int workSheetObjKey,
			                                      final ValidationException ve) 
			                                      throws ServerException 
	{
		Company company = companyIF.findCompany(companyKey);
		User user = this.userIF.getUserByUserKey(company, userKey);	
		CtuResourceBundle rb = user.getResourceBundle();
		WorkSheet workSheet = workSheetIF.getWorkSheet(company, workSheetObjKey);
		workSheet.getWorkSheetBase();
		UserProjRole userRole = workSheet.getProjTeam().getUserProjRole(userKey);
		
		if(user.isSuperUser() || (userRole != null && userRole.canWork()))
		{
			try {
				final boolean isCreate = false;
				
				importMasterDataFromExcel(company, user, workSheet, file, rb, isCreate, ve);
				
			} catch (ServerException se) {
				throw se;			
			} catch (Exception e) {
				throw new ServerException(e);
			} finally {
				file.delete();
			}
		} 
		else 
		{
			throw new AccessViolationServerException("user " + userKey + " cannot update master data from csv on worksheet " + workSheet.getWorkSheetObjKey());
		}
	}
	
	
	/**
	 * Runs inside one transaction, so a failure while creating or updating rolls the writes back.
	 */
	@Transactional
	public void importMasterDataFromExcel(Company company, User user, WorkSheet workSheet, File file, CtuResourceBundle rb,
			boolean isCreate, ValidationException ve) throws ServerException, ValidationException {
		MasterData master;
		// read excel file to get data
		ArrayList<HashMap> result = this.convertExcelToObj(company, file);
		LOGGER.debug("master result * length =" + result.size() + " from xls");
		// An empty sheet logs null here instead of a first row.
		LOGGER.debug("master result .get(0)=" + (result.isEmpty() ? null : result.get(0)));
		
		int wsObjKey = workSheet.getWorkSheetObjKey();
		DefaultUIFieldListName uiNames = workSheet.getDefaultUIFieldListName();
		// reverse proc on raw data
		if (isCreate) {
			// The last argument is false for creation and true for updates; the rest of the call
			// is the same.
			master = reverseProcOnRawMasterData(result, company, wsObjKey, uiNames, false);
		} else {
			master = reverseProcOnRawMasterData(result, company, wsObjKey, uiNames, true);
		}
		
		// If the rebuilt master data holds a different number of records than there were rows (10
		// rows but 9 records, say), a localized size-mismatch message is added to ve and ve is
		// thrown before anything is saved.
		if (ExcelRepresentation.getDataSize(master) != result.size()) {
			LOGGER.debug("file processing failed because data size and result size..");
			ve.putError(rb.getString(TaskCostChangeAggregator.getPrefix() + TaskCostChangeAggregator.XLS_COL_SIZE_MISMATCH_ERROR));
			throw ve;
		}
		
		// perform create or update of master data
		if (isCreate) {
			User modifier = null;
			// Creation passes null for both modifier arguments, not the importing user, and also
			// hands over the raw row maps.
			createOrUpdateMasterData(company, modifier, workSheet, master, null, modifier, false, rb, result);
		} else {
			// Updates pass the importing user as the modifier.
			updateMasterDataForImportingExcel(company, user, workSheet, master, null,false);
		}
		
	}
	
	
	
	@Override
	@Transactional
	public void setMasterDataArchiveFlag(final Company company,
										 final User user,
										 final int workSheetObjKey,
										 final Set<Integer> wsamObjKeys,
										 final boolean archived,
										 final ValidationException ve) 
										 throws ServerException, ValidationException
	{
		// reset cache of archive if not in parent data object
		TimestampedObjectCache cachedArchiveUsers = (TimestampedObjectCache) this.getUserObjectCache().get(ArchiveUser.class.getSimpleName());		
		
		// Each key is loaded as a MasterDataBase. MasterData entries get the flag set on all child
		// archive users, and those are refreshed in the cache. Other entries only update a cached
		// ArchiveUser with the same key, if one is cached.
		for (Integer objKey : wsamObjKeys) {
			MasterDataBase master = (MasterDataBase) this.findPersistentObject(MasterDataBase.class, objKey);
			
			if (master instanceof MasterData) {
				
				// reset parent summary archive flag
				for (TimestampedObject childArchiveUser : (Set<TimestampedObject>) master.getChildObjects()) {
					((ArchiveUser) childArchiveUser).setArchived(archived);
					cachedArchiveUsers.refreshObject(childArchiveUser);
				}
			} else {
				// reset cached archive flag
				ArchiveUser cachedArchiveUser = (ArchiveUser) cachedArchiveUsers.getObject(objKey);
				if (cachedArchiveUser != null) {
					cachedArchiveUser.setArchived(archived);
					cachedArchiveUsers.refreshObject(cachedArchiveUser);
				}
			}
		}
		
		// reset archive flag in summary
		
		if(workSheetObjKey > 0)
		{
			// A positive worksheet key is stored in both User.worksheetKey and
			// User.worksheetAppKey before the summary update runs; zero or negative keys leave
			// them unchanged.
			User.worksheetKey.set(workSheetObjKey);
			User.worksheetAppKey.set(workSheetObjKey);
		}
		// The summary update runs the UPDATE_INFO procedure in the company's schema for the whole
		// key set in one call.
		this.executeNamedStoreProcedureUpdate(company.getSchemaName(), 
				                              ProcName.UPDATE_INFO,							  
				                              wsamObjKeys,							  
				                              MasterDataBase.class.getSimpleName(), 
		        	                          TaskList.class.getSimpleName(),							  
				                              null,							  
				                              ArchiveUser.class.getSimpleName(),							  
				                              Integer.valueOf(objKeyUpdatedByArchived));
	} 	
	
	@Override
	@Transactional
	public MasterDataBaseBean createMasterDataGroup(final int companyKey,
			final int userKey,
			final String masterDataGroup,
			final ValidationException ve)
			throws ServerException {
		// Creates the base record with the group name and fixed boolean options; a null result is
		// returned as is.
		MasterDataBaseBean groupBean = this.createMasterDataBase(companyKey, userKey, true, true, false, masterDataGroup, ve); 
		
		if(groupBean != null)
		{
			// A group has no task or worksheet-app bean, so both are cleared before the bean is
			// returned.
			groupBean.setTaskBean(null);
			groupBean.setWorkSheetAppBean(null);
		}
		
		return groupBean;
	}
	
	@Override
	@Transactional
	public void moveMasterDataGroup(final int companyKey,
			final int wsaObjKey,
			final int masterDataObjKey,
			final int targetGroupKey) 
	{
		// A Company built from the key alone is enough for the tree move of the master-data object
		// under the target group.
		this.moveTreeObjectForParallel(new Company(companyKey), wsaObjKey, masterDataObjKey, targetGroupKey);		
	}
	
	@Override
	@Transactional
	public void updateMasterDataGroup(final int companyKey,
			final int userKey,
			final int workSheetObjKey,
			final int targetKey,
			final JSONArray selectedIndexes)
			throws ServerException {
		// Group updates reuse the task update path, with the target key and the indexes of the
		// selected rows.
		this.updateTask(companyKey, userKey, workSheetObjKey, targetKey, selectedIndexes);
	}
	
	
	@Override
	@Transactional
	public void rearrangeMasterDataSeqNo(final int companyKey,
			final int workSheetObjKey) 
	{
		// Renumbers the worksheet's sequence numbers through the task routine, again using a
		// Company built from the key only.
		this.rearrangeSeqNoForTask(new Company(companyKey), workSheetObjKey);
	}
	
	@Override
	@Transactional
	public void updateMasterDataForSorting(final int companyKey,
			final int workSheetObjKey) 
	{
		Company company = new Company(companyKey);
		
		// Sorting reuses the task sorting routine, with SortingType.MASTER_DATA selecting
		// master-data ordering.
		this.updateTasksForSorting(company, workSheetObjKey, SortingType.MASTER_DATA);
	}
}
