/*
 * Spring service for daily-report operations. Most methods pass straight through to the injected
 * data access object. Others build per-company daily-report folders, merge human-resource,
 * equipment and answer data from several reports into one, import contract line items from the
 * first sheet of an .xlsx upload into a new contract version, and build report workbooks. Contract
 * import refuses to run once the project's contract is frozen, and freezing requires at least one
 * contract row for that version.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DailyReport;
import com.fenmetia.tm.data.DailyReportAttachment;
import com.fenmetia.tm.data.DailyReportContract;
import com.fenmetia.tm.data.DailyReportContractBase;
import com.fenmetia.tm.data.DailyReportContractVersion;
import com.fenmetia.tm.data.DailyReportContractor;
import com.fenmetia.tm.data.DailyReportEquipmentCategory;
import com.fenmetia.tm.data.DailyReportHumanResource;
import com.fenmetia.tm.data.DailyReportMaterialQuantity;
import com.fenmetia.tm.data.DailyReportModLog;
import com.fenmetia.tm.data.DailyReportSpecificItem;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DailyReportDaoIF;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.batchprocess.DailyReportExcelParser;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.server.report.ProjDailyReportContractXls;
import com.fenmetia.tm.server.report.ProjSummaryDailyReportXls;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DailyReportIFImpl implements DailyReportIF
{
	private final static Logger log = LoggerFactory.getLogger(DailyReportIFImpl.class);

	/**
	 * Data access object behind nearly every method here; the parser built in
	 * importDailyReportDataFromExcelNew also receives it.
	 */
	@Autowired	private DailyReportDaoIF dailyReportDao;
	@Autowired	private GenKey genKey;
	@Autowired	private CompanyIF companyIF;
	@Autowired	private FileUtil fileUtil;

	@Override
	@Transactional
	public float getDailyReportActualFinishedRate(int companyKey, int projObjKey, int reportDate)
	{
		return dailyReportDao.loadDailyReportActualFinishedRate(companyKey, projObjKey, reportDate);
	}

	@Override
	public int genDailyReportKey()
	{
		// Returns the next value from the key generator named "daily_report_key".
		return genKey.genKey("daily_report_key");
	}

	/**
	 * Builds <company base dir>/dailyReport and creates it if needed, so the two public folder
	 * methods below can create their subfolders under an existing parent.
	 */
	private String getCompanyDailyReportDir(Company company)
	{
		String dir = companyIF.getCompanyBaseDir(company) + File.separator + "dailyReport";
		fileUtil.makeDir(dir);
		return dir;
	}

	@Override
	public String getCompanyDailyReportFileDir(Company company)
	{
		// Attachment files are copied here by createDailyReportAttachment.
		String dir = getCompanyDailyReportDir(company) + File.separator + "file";
		fileUtil.makeDir(dir);
		return dir;
	}

	@Override
	public String getCompanyDailyReportTempExcelFileDir(Company company)
	{
		String dir = getCompanyDailyReportDir(company) + File.separator + "excel";
		fileUtil.makeDir(dir);
		return dir;
	}

	@Override
	public Optional<DailyReportAttachment> getDailyReportAttachment(int attachObjKey)
	{
		Optional<DailyReportAttachment> optDailyReportAttachment;
		// Any RuntimeException from the load becomes an empty Optional. A null result also ends up
		// empty, because Optional.of throws NullPointerException, which is caught here.
		try
		{
			optDailyReportAttachment = Optional.of(dailyReportDao.loadDailyReportAttachment(attachObjKey));
		}
		catch(RuntimeException e)
		{
			optDailyReportAttachment = Optional.empty();
		}
		return optDailyReportAttachment;
	}

	@Override
	public List<DailyReportAttachment> getDailyReportAttachmentsByParentKey(int parentObjKey)
	{
		return dailyReportDao.loadDailyReportAttachments(parentObjKey);
	}

	@Override
	@Transactional
	public void createDailyReportAttachment(int companyKey, User user, UploadedFile uFile, int parentObjKey)
	{
		// The attachment key comes from the company object-key source, and the database row is
		// written before the file is copied.
		int attachObjKey = companyIF.getNewestObjKeyCompany();
		dailyReportDao.createDailyReportAttachment(companyKey, attachObjKey, parentObjKey, uFile.getFileId());

		try
		{
			// The file goes into the uploading user's company "file" folder.
			fileUtil.copyToDisc(uFile, getCompanyDailyReportFileDir(user.getCompany()));
		}
		catch (Exception e) 
		{
			// Rethrowing unchecked makes Spring's @Transactional roll back by default, so the
			// attachment row inserted above is not kept when the copy fails.
			ServerException.registerException(e);
			e.printStackTrace();
			throw new RuntimeException(e);
		} 
	}

	@Override
	public List<DailyReportModLog> getDailyReportModLogs(int dailyReportKey)
	{
		return dailyReportDao.loadDailyReportModLogs(dailyReportKey);
	}

	@Override
	@Transactional
	public int createDailyReportModLogs(int companyKey, int userKey, int dailyReportKey, CharSequence reason)
	{
		// The log row's key comes from the same company object-key source as attachments; the
		// DAO's return value is passed back unchanged.
		return dailyReportDao.createDailyReportModLog(companyKey, companyIF.getNewestObjKeyCompany(), userKey, dailyReportKey, reason);
	}

	@Override
	public List<DailyReport> getAllMainVersionDailyReoprtByReportDate(int companyKey, int projObjKey, int reportDate)
	{
		// Main versions are rows whose parent key equals their root key. reportDate is appended as
		// text into the SQL fragment handed to findDailyReports.
		StringBuilder extraWhere = new StringBuilder();
		extraWhere.append(" AND dr.parent_obj_key = dr.root_obj_key");
		extraWhere.append(" AND dr.report_date = ").append(reportDate);
		return findDailyReports(companyKey, projObjKey, extraWhere.toString());
	}

	@Override
	public List<DailyReportHumanResource> getDailyReportHumanResources(List<Integer> dailyReportKeys)
	{
		List<DailyReportHumanResource> result = new ArrayList<DailyReportHumanResource>();
		if (dailyReportKeys == null || dailyReportKeys.isEmpty()) return result;
		// Keys are sent in chunks of 500, each joined with commas and wrapped in a Literal. For
		// example, 1200 keys give three DAO calls of 500, 500 and 200 keys, with results appended
		// in chunk order.
		List<List<Integer>> partsDailyReportKeys = Lists.partition(dailyReportKeys, 500);
		for (List<Integer> subDailyReportKeys : partsDailyReportKeys) 
		{
			String keys = CtuUtil.joinTokens(subDailyReportKeys, ",");
			result.addAll(dailyReportDao.loadDailyReportHumanResources(new Literal(keys)));
		}
		return result;
	}

	// Aggregate
	@Override
	public List<DailyReportHumanResource> aggregateDailyReportHumanResources(List<DailyReportHumanResource> hrList)
	{
		// Null or empty input yields a new empty list, never null.
		if (hrList == null || hrList.isEmpty()) return new ArrayList<DailyReportHumanResource>();
		// Rows are grouped by the key from genHumanResourceMapKey. Guava's ArrayListMultimap keeps
		// each group's rows in input order, but group order follows its hash-based key set, not
		// the input.
		ArrayListMultimap<String, DailyReportHumanResource> hrMap = ArrayListMultimap.create();
		for (DailyReportHumanResource hr : hrList) 
		{
			hrMap.put(DailyReportHumanResource.genHumanResourceMapKey(hr), hr);
		}

		List<DailyReportHumanResource> result = new ArrayList<DailyReportHumanResource>();
		for (String hrKey : hrMap.keySet()) 
		{
			List<DailyReportHumanResource> subHrList = hrMap.get(hrKey);
			if (subHrList.isEmpty()) continue;
			// Both amounts are summed per group; for example, two rows with usage 2.5 and 1.5 give
			// 4.0.
			double usageAmount = 0d, totalUsageAmount = 0d;
			for (DailyReportHumanResource subHr : subHrList) 
			{
				usageAmount += subHr.getUsageAmount();
				totalUsageAmount += subHr.getTotalUsageAmount();
			}
			// Descriptive fields come from the group's first row. The new row gets key 0, the
			// summed amounts and flag "Y".
			DailyReportHumanResource subOneHr = subHrList.get(0);
			result.add(new DailyReportHumanResource(0, subOneHr.getRcObjKey(), subOneHr.getRcName(), subOneHr.getSlObjKey(), 
					subOneHr.getSlName(), subOneHr.getHrCode(), subOneHr.getHrUnit(), subOneHr.getSeqNo(), 
					usageAmount, totalUsageAmount, "Y"));
		}

		return result;
	}

	@Override
	public List<DailyReportEquipmentCategory> getDailyReportEquipmentCategories(List<Integer> dailyReportKeys)
	{
		List<DailyReportEquipmentCategory> result = new ArrayList<DailyReportEquipmentCategory>();
		if (dailyReportKeys == null || dailyReportKeys.isEmpty()) return result;
		// Issues one DAO call per report key, unlike the chunked human-resource lookup.
		for (int reportKey : dailyReportKeys) 
		{
			result.addAll(dailyReportDao.loadDailyReportEquipmentCategories(reportKey));
		}
		return result;
	}

	@Override
	public List<DailyReportMaterialQuantity> getDailyReportMaterialQuantityByReportKeys(List<Integer> dailyReportKeys, int rootObjKey)
	{
		List<DailyReportMaterialQuantity> result = new ArrayList<DailyReportMaterialQuantity>();
		if (dailyReportKeys == null || dailyReportKeys.isEmpty()) return result;

		for (int reportKey : dailyReportKeys) 
		{
			// One DAO call per report key, each filtered by the same rootObjKey.
			result.addAll(dailyReportDao.loadDailyReportMaterialQuantity(reportKey, rootObjKey));
		}
		return result;
	}

	// Aggregate
	@Override
	public List<DailyReportEquipmentCategory> aggregateDailyReportEquipmentCategories(List<DailyReportEquipmentCategory> eqList)
	{
		if (eqList == null || eqList.isEmpty()) return new ArrayList<DailyReportEquipmentCategory>();

		// Groups by category object key. Sums, first-row fields, key 0 and "Y" follow the same
		// pattern as the human-resource aggregation.
		ArrayListMultimap<Integer, DailyReportEquipmentCategory> eqMap = ArrayListMultimap.create();
		for (DailyReportEquipmentCategory eq : eqList) 
		{
			eqMap.put(eq.getCategoryObjKey(), eq);
		}

		List<DailyReportEquipmentCategory> result = new ArrayList<DailyReportEquipmentCategory>();
		for (Integer key : eqMap.keySet()) 
		{
			List<DailyReportEquipmentCategory> subEqList = eqMap.get(key);
			if (subEqList.isEmpty()) continue;
			double usageAmount = 0d, totalUsageAmount = 0d;
			for (DailyReportEquipmentCategory subEq : subEqList) 
			{
				usageAmount += subEq.getUsageAmount();
				totalUsageAmount += subEq.getTotalUsageAmount();
			}
			DailyReportEquipmentCategory subOneEq = subEqList.get(0);
			result.add(new DailyReportEquipmentCategory(0, subOneEq.getCategoryObjKey(), subOneEq.getCategoryName(), 
					subOneEq.getCategoryCode(), subOneEq.getCategoryUnit(), subOneEq.getSeqNo(), 
					usageAmount, totalUsageAmount, "Y"));
		}

		return result;
	}

	// Aggregate
	@Override
	public DailyReport aggregateDailyReports(Company company, int projObjKey, int reportDate, List<DailyReport> dailyReports)
	{
		// Looks up contractor 0 with flag true; get() throws NoSuchElementException if the DAO
		// finds none, so that contractor must exist.
		Optional<DailyReportContractor> optInternalContractor = this.getDailyReportContractor(company, projObjKey, 0, true);
		DailyReport result = new DailyReport(reportDate, optInternalContractor.get());
		// Twenty answer slots, seeded with "" so that appending works from the start.
		String[] answers = new String[20];
		Arrays.fill(answers, "");

		for (DailyReport dailyReport : dailyReports) 
		{
			for (int i = 0; i < answers.length; i++) 
			{
				// Non-empty answers for each slot are joined with '\n' in list order. For example,
				// answers "a", "" and "b" across three reports give "a\nb".
				String answer = dailyReport.getAnswer(i);
				if (!answer.isEmpty())
				{
					if (!answers[i].isEmpty())
					{
						answers[i] += '\n';
					}
					answers[i] += answer;
				}
			}

		}

		try
		{
			// Writes answer0 through answer19 by reflection. Any failure ends the loop silently,
			// and the result is returned with whatever slots were already set.
			for (int i = 0; i < 20; i++) 
			{
				BeanUtils.setProperty(result, "answer" + i, answers[i]); // IllegalAccessException, InvocationTargetException, NoSuchMethodException
			}
		}
		catch (Exception e) 
		{
		}
		
		return result;
	}

	@Override
	@Transactional
	public void importDailyReportContractDataFromExcel(CtuResourceBundle rb, Company company, User user, int projObjKey, 
			UploadedFile file, String numberCol, String itemCol, String unitCol, String contractCol, 
			String priceCol, int startNumber, int endNumber, CtuDate ctuDate) 
	throws ValidationException
	{
		/*
		 * 第一次匯入，還沒有版本資料，因此會新增新版本；
		 * 若已經有版本，則此次會全刪後新增。
		 */
		List<DailyReportContract> addContracts = new ArrayList<>(); // for createContract
		List<DailyReportContract> delContracts = new ArrayList<>(); // for delContract
		String versionComment = "";

		// The frozen check runs before anything is read or written, so a frozen contract leaves
		// the data untouched.
		if (isDailyReportContractFrozen(company.getCompanyKey(), projObjKey))
		{
			throw new ValidationException("isFrozen");
		}
		
		try 
		{	
			// With no version yet, ver stays 0.
			Optional<DailyReportContractVersion> optNewestVersion = dailyReportDao.loadNewestDailyReportContractVersion(company.getCompanyKey(), projObjKey);
			int ver = 0;
			int companyKey = company.getCompanyKey();
			boolean isNewContractData = false; 
			
			if (optNewestVersion.isPresent()) 
			{
				ver = optNewestVersion.get().getVersion();
			}

			// The flag is true when a version already exists. For example, if the newest version
			// is 3, the flag is true, a version row for 3 is recorded with the "deleted" comment,
			// and the rows read below are written as version 4.
			isNewContractData = ver == 0 ? false : true;
			ver = ver + 1;
			
			if(isNewContractData)
			{
				// Without a resource bundle, the literal "deleted" is used as the comment.
				if( rb != null)
				{
					versionComment = rb.getString("template.deleted");
				}
				else
				{
					versionComment = "deleted";
				}
				
				dailyReportDao.createDailyReportContractVersion(companyKey, projObjKey, ver - 1, versionComment);
				
			}
			
			// Only names ending in ".xlsx" are parsed. For any other name, no contract rows are
			// collected, but the new version row is still created further down.
			if(file.getFileNm().endsWith(".xlsx"))
			{
				File excelFile = new File(file.getUploadFilePath());
				try (BufferedInputStream bufIs = new BufferedInputStream(new FileInputStream(excelFile), 0x4000))
				{
					XSSFWorkbook workBook;
					workBook = new XSSFWorkbook(bufIs);
					XSSFSheet sheet = workBook.getSheetAt(0);
					Row row = null;

					// Slot level-1 holds the combination number last seen at that level, with
					// "N/A" when none has been seen.
					String[] parentIdArray = new String[20];
					double contractQuantityTemp = 0d;
					String parentItem = "";
					Arrays.fill(parentIdArray, "N/A");
					// startNumber is a 1-based sheet row, so 5 becomes POI index 4. Zero or less
					// triggers a scan for the first row whose number cell is non-blank.
					int startRowInt = startNumber > 0 ? startNumber - 1 : 0;
					
					if(startNumber <= 0)
					{
						/**
						 * scan number column. get first row whose value is not blank
						 */
						Iterator<Row> iterator = sheet.rowIterator(); 

						while(iterator.hasNext())
						{
							row = iterator.next();
							// convertColStringToIndex turns column letters into a 0-based index,
							// for example "B" into 1.
							if(row.getCell((int)CellReference.convertColStringToIndex(numberCol)) == null || row.getCell((int)CellReference.convertColStringToIndex(numberCol)).getCellType() == Cell.CELL_TYPE_BLANK)
							{
								continue;
							}
							startRowInt = row.getRowNum();
							break;
						}
					}

					// endNumber is also 1-based and is clamped to the sheet's last row. For
					// example, 100 on a sheet whose last index is 49 gives 49; zero or less means
					// read to the end.
					int endRowInt = endNumber > 0 ? Math.min(endNumber - 1, sheet.getLastRowNum()) : sheet.getLastRowNum();
					
					for (int i = startRowInt; i <= endRowInt; i++) 
					{
						row = sheet.getRow(i);
						if(row == null)
						{
							continue;
						}
						Cell cellPos = row.getCell((int)CellReference.convertColStringToIndex(numberCol));
						/*
						 * 排除cellPos為空，或 '-'。
						 */
						if(cellPos == null || cellPos.getCellType() == Cell.CELL_TYPE_BLANK) 
						{
							continue;
						}
						String posString = null;
						// String cells are used as they are. Numeric cells are floored to a whole
						// number, so 3.0 becomes "3" and 2.7 becomes "2". Any other cell type
						// skips the row.
						if(cellPos.getCellType() == Cell.CELL_TYPE_STRING)
						{
							posString = cellPos.getStringCellValue();
						}
						else if(cellPos.getCellType() == Cell.CELL_TYPE_NUMERIC)
						{
							posString = Long.toString((long)Math.floor(cellPos.getNumericCellValue()));
						}else
						{
							continue;
						}
						
						parentItem = DailyReportContract.formatItem(row.getCell((int)CellReference.convertColStringToIndex(itemCol)));
						
						// matches("-") is true only when the whole string is a single dash.
						if(posString.isEmpty() || posString.matches("-")) 
						{
							continue;
						}
						// 將posString分解出層級與自編
						log.debug("posString: {}",posString);
						// The level and this row's own number part both come from
						// DailyReportContract helpers. Only levels 1 to 4 are handled below; any
						// other level skips the row without touching parentIdArray.
						int numberLevel = DailyReportContract.getNumberLevelFromDailyReportNumberRule(posString);
						String numberRule = DailyReportContract.parseDailyReportNumberRule(posString);
						
						// A null contract column gives quantity 0; the price column is handled the
						// same way below.
						contractQuantityTemp = (contractCol == null ? 0d :
								DailyReportContract.formatContractQuantity(row.getCell(CellReference.convertColStringToIndex(contractCol))));
						// seqNo is the 1-based sheet row number.
						int seqNo=row.getRowNum()+1;
						// The parent is the combination number last recorded one level up. For
						// example, after a level-1 row "3", a level-2 rule "1" gives parent "3"
						// and combination "3.1". A parent ending in "." gets no extra dot. With no
						// earlier level-1 row, the parent is "N/A".
						String parentNumber = numberLevel > 1 ? parentIdArray[numberLevel-2] : "N/A";
						String independenceNumber = null;
						String combinationNumber = null;
						switch (numberLevel) {
						case 1:
							independenceNumber = numberRule;
							combinationNumber = numberRule;
							break;
						case 2:
							/*
							 * Combination number must be concatenation cumulatively.
							 * 3.1 = 3 + 1
							 * 3.2 = 3 + 2
							 * 3.3 = 3 + 3
							 */
							independenceNumber = numberRule;
							combinationNumber = parentNumber + (parentNumber.endsWith(".") ? "" : ".") + numberRule;
							break;
						case 3:
							/*
							 * 3.1.1
							 * 3.1.2
							 * 3.2.1
							 * 3.3.1
							 */
							independenceNumber = numberRule;
							combinationNumber = parentNumber + (parentNumber.endsWith(".") ? "" : ".") + numberRule;
							break;
						case 4:
							/*
							 * 3.3.4.1
							 * 3.3.4.2
							 */
							independenceNumber = numberRule;
							combinationNumber = parentNumber + (parentNumber.endsWith(".") ? "" : ".") + numberRule;
							break;
						default:
							continue;
						}
						
						// When a version already exists, each row is checked against the new
						// version number. One match schedules deletion of that combination number
						// and re-adds the row, no match just adds it, and more than one match
						// skips the row.
						if(isNewContractData)
						{
							/**
							 * new contract
							 */
							DailyReportContract addContract = new DailyReportContract(
									user.getUserKey(),user.getOrgKey(),
									independenceNumber,
									combinationNumber, 
									parentItem, 
									DailyReportContract.formatUnit
									(row.getCell((int)CellReference.convertColStringToIndex(unitCol))), 
									contractQuantityTemp, 
									(priceCol == null ? 
											0d : 
												DailyReportContract.formatUnitPrice(row.getCell(CellReference.convertColStringToIndex(priceCol)))) ,
											parentIdArray[numberLevel-1], // id
											parentNumber, // parentId
											numberRule, numberLevel,seqNo);
							
							int isExistM = dailyReportDao.existDailyReportContract
									(company.getCompanyKey(),projObjKey,ver,combinationNumber);
							
							if(isExistM > 1)
							{
								// more than one existing match: left as it is
							}else if (isExistM == 1)
							{
								delContracts.add(addContract);
								addContracts.add(addContract);
							}
							else
							{
								addContracts.add(addContract);
							}
							
						}
						else
						{
							/**
							 * first time import
							 */
							addContracts.add(new DailyReportContract(
									user.getUserKey(), user.getOrgKey(),
									independenceNumber,
									combinationNumber, 
									parentItem, 
									DailyReportContract.formatUnit(row.getCell(CellReference.convertColStringToIndex(unitCol))),
									contractQuantityTemp, 
									(priceCol == null ?	0d : DailyReportContract.formatUnitPrice(row.getCell(CellReference.convertColStringToIndex(priceCol)))) , 
									parentIdArray[numberLevel-1],  // id
									parentNumber,  // parentId
									numberRule, numberLevel,seqNo));
							
						}
						
						// Records this row at its own level. The loop then resets slots
						// numberLevel to 19, so a later deeper row cannot pick up a stale parent.
						// For example, a level-2 row "3.1" keeps slots 0 and 1 and clears the
						// rest.
						parentIdArray[numberLevel-1] = combinationNumber;
						
						/**
						 * reset next level id
						 */
						for (int k = 1; k < 20; k++) 
						{
							if (k >= numberLevel) 
							{
								parentIdArray[k] = "N/A";
							}
						}
						
					}
				}
			}
			
			// Deletions run only after the whole sheet has been read. They match by combination
			// number alone, and they happen before the inserts.
			if(isNewContractData)
			{
				for (DailyReportContract del : delContracts) 
				{
					dailyReportDao.deleteDailyReportContract(companyKey,projObjKey,del.getCombinationNumber());
				}
			}
			
			createContracts(companyKey, projObjKey, addContracts);
			
			// The new version row carries the "deleted" comment only when an earlier version
			// existed; otherwise its comment is "".
			dailyReportDao.createDailyReportContractVersion(company.getCompanyKey(),projObjKey,ver,(isNewContractData)?versionComment:"");
			
			
		} catch (Exception e) 
		{
			// Validation errors pass through unchanged. Anything else is logged and wrapped
			// unchecked, so the transaction rolls back.
			if (e instanceof ValidationException)
			{
				throw (ValidationException)e;
			}
			log.error("importDailyReportContractDataFromExcel failed", e);
			throw new RuntimeException(e);
		}
		
	}

	/**
	 * Inserts each collected contract in list order, using the version stored on the contract
	 * object itself.
	 */
	public void createContracts(int companyKey,int projObjKey,List<DailyReportContract> addContracts)
	{
		for (DailyReportContract add : addContracts) 
		{
			dailyReportDao.createDailyReportContract(companyKey, projObjKey, add.getIndependenceNumber(), add.getCombinationNumber(), 
					add.getItem(), add.getUnit(), add.getContractQuantity(), 
					add.getUnitPrice(), add.getId(), add.getParentId(), 
					add.getNumberRule(), add.getNumberLevel(), add.getSeqNo(), add.getVersion()
					);
		}
	}
	
	@Override
	public void importDailyReportDataFromExcelNew(Company company, User user, int projObjKey, File file, DailyReportExcelParser.Parameters params)
			throws ValidationException, ArrayIndexOutOfBoundsException
	{
		// Sets org key 0 on the caller's own User object before the parser receives it, along with
		// the DAO and this service.
		user.setOrgKey(0);
		DailyReportExcelParser parser = new DailyReportExcelParser(company.getCompanyKey(), projObjKey, file, params, user, dailyReportDao, this);
		
		parser.doImport();
	}

	@Override
	public Workbook createDailyReportXls(CtuResourceBundle rb, Company company, Project proj, int reportDate, DailyReport dailyReport) throws ServerException {
		// Builds a binary .xls (HSSF) workbook and returns whatever
		// ProjSummaryDailyReportXls.createXls gives back.
		Workbook book = new HSSFWorkbook();
		ProjSummaryDailyReportXls drx = new ProjSummaryDailyReportXls(rb, company, proj, reportDate, book, dailyReport);
		book = drx.createXls();
		return book;
	}

	@Override
	public Workbook createDailyReportContractXls(CtuResourceBundle rb, Company company, Project proj, int version)
	{
		// Returns null when the requested version is not found; otherwise builds an .xlsx (XSSF)
		// workbook for that version.
		Optional<DailyReportContractVersion> op = dailyReportDao.loadDailyReportContractVersion(company.getCompanyKey(), proj.getProjObjKey(),
				version);
		if(op.isPresent())
		{
			Workbook book = new XSSFWorkbook();
			return new ProjDailyReportContractXls(rb, company, proj, book, op.get()).createXls();
		}
		return null;
	}

	@Override
	public List<DailyReportContract> getDailyReportContractData(int companyKey, int projObjKey, int version)
	{
		return dailyReportDao.loadDailyReportContract(companyKey,projObjKey,version);
	}

	@Override
	public List<DailyReportContractBase> findCompanyContract(int companyKey, int projObjKey, String extraWhere)
	{
		// Queries only the newest version, passing extraWhere as a Literal; a project without
		// versions gives an empty list.
		Optional<DailyReportContractVersion>  op = dailyReportDao.loadNewestDailyReportContractVersion(companyKey, projObjKey);
		if(op.isPresent())
		{
			return dailyReportDao.findDailyReportContract(companyKey, projObjKey, op.get().getVersion(), new Literal(extraWhere));	
		}
		return new ArrayList<>();
	}

	@Override
	public boolean freezeDailyReportContract(int companyKey, int projObjKey, int userKey, int version, CtuResourceBundle rb)
	{
		boolean success;
		// A count of zero or less returns false without freezing or logging anything.
		int isDataEmpty = dailyReportDao.countDailyReportContract(companyKey, projObjKey, version);
		log.debug("isDataEmpty: {}", isDataEmpty);
		if(isDataEmpty <= 0)
		{
			success = false;
		}
		else
		{
			success = true;
			dailyReportDao.freezeDailyReportContract(companyKey, projObjKey, version);
			// get() relies on the freeze just above having produced a frozen version; its comment
			// is inserted into the mod-log text.
			String versionComment = dailyReportDao.loadNewestFrozenDailyReportContractVersion(companyKey, projObjKey).get().getVersionComment();
			dailyReportDao.insertDailyReportContractModLog(companyKey, projObjKey, userKey, rb.getStringWithArgs("template.frozen_version_mod_log", versionComment));
		}

		return success;
	}

	@Override
	public boolean isDailyReportContractFrozen(int companyKey, int projObjKey)
	{
		// "Y".equals is false for null as well as for any other value.
		return "Y".equals(dailyReportDao.loadDailyReportContractFrozen(companyKey, projObjKey));
	}

	@Override
	public List<DailyReportSpecificItem> getDailyReportSpecificItems(int companyKey, int rootObjKey, int dailyReportKey)
	{
		return dailyReportDao.loadDailyReportSpecificItems(companyKey, rootObjKey, dailyReportKey);
	}
	
	@Override
	public void updateDailyReportSpecificItem(int companyKey, int projObjKey, int dailyReportKey, FormSetting fs)
			throws ServerException
	{
		// Each of the three items defaults to "" when the form lacks the field, so the DAO always
		// receives non-null strings.
		String firstSpecificConstructionItem = fs.getValue("first_specific_construction_item", "");
		String secondSpecificConstructionItem = fs.getValue("second_specific_construction_item", "");
		String thirdSpecificConstructionItem = fs.getValue("third_specific_construction_item", "");
		
		if(log.isDebugEnabled()) log.debug("updateDailyReportSpecificItem: {}&{}&{}\ncompanyKey: {}, projObjKey: {}, dailyReportKey: {}", 
				firstSpecificConstructionItem, secondSpecificConstructionItem, thirdSpecificConstructionItem, companyKey, projObjKey, dailyReportKey);

		
		dailyReportDao.updateDailyReportSpecificItem(companyKey, projObjKey, dailyReportKey, firstSpecificConstructionItem, 
				secondSpecificConstructionItem, thirdSpecificConstructionItem);
	}

	@Override
	public DailyReportSpecificItem getDailyReportSpecificItem(int companyKey, int rootObjKey, int dailyReportKey)
	{
		return dailyReportDao.loadDailyReportSpecificItem(companyKey, rootObjKey, dailyReportKey);
	}
}
