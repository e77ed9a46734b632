/*
 * Imports daily-report attachments listed in a spreadsheet, and offers contract-version,
 * worked-record and question-setting operations backed by DailyReportDaoIF. The import reads the
 * first sheet row by row through makeValMap and getCellValue, rejects rows with a missing cell and
 * rejects duplicate file names. For each accepted row it looks up project documents by file name
 * and passes each one to moveFileToDailyReportAttachmentFromDoc. That method maps the fill date to
 * a daily report key, renames the document folder into the daily-report file area, records the
 * attachment and deletes the document. Several public methods hand their arguments to
 * TransRetryAspect through a closure and a JoinPoint built from the static parts prepared at class
 * load.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DailyReport;
import com.fenmetia.tm.data.DailyReportContract;
import com.fenmetia.tm.data.DailyReportContractModLog;
import com.fenmetia.tm.data.DailyReportContractVersion;
import com.fenmetia.tm.data.DailyReportContractWorked;
import com.fenmetia.tm.data.DailyReportQuestionSetting;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DailyReportDaoIF;
import com.fenmetia.tm.data.dao.DocDaoIF;
import com.fenmetia.tm.server.file.UploadedFile;
import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellReference;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service bean whose collaborators are injected into fields, so it only works when obtained
 * from the Spring context.
 */
@Service
public class DailyReportIFImpl implements DailyReportIF
{
	private static final Logger log;

	@Autowired private DailyReportDaoIF dailyReportDao;
	@Autowired private CompanyIF companyIF;
	@Autowired private DocIF docIF;
	@Autowired private DocDaoIF docDao;

	/**
	 * Method-execution join point descriptions, one per aspect-wrapped method, built once in the
	 * static block and reused by Factory.makeJP on every call.
	 */
	private static JoinPoint.StaticPart ajc$tjp_61;
	private static JoinPoint.StaticPart ajc$tjp_62;
	private static JoinPoint.StaticPart ajc$tjp_63;

	static
	{
		log = LoggerFactory.getLogger(DailyReportIFImpl.class);
		// The signature strings give each wrapped method's name, declaring class, parameter types
		// and names, declared exception and return type, so they describe the methods below.
		Factory factory = new Factory("DailyReportIFImpl.java", DailyReportIFImpl.class);
		ajc$tjp_61 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "updateDailyReportContractVersion", "com.fenmetia.tm.server.DailyReportIFImpl",
				"com.fenmetia.tm.data.DailyReportContractVersion:int",
				"newVersion:userKey", "com.fenmetia.framework.common.ValidationException", "com.fenmetia.tm.data.DailyReportContractVersion"), 2996);
		ajc$tjp_62 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "tryMigrateDailyReportContractVersion", "com.fenmetia.tm.server.DailyReportIFImpl",
				"", "", "", "void"), 3032);
		ajc$tjp_63 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getDailyReportContractWorkedForExport", "com.fenmetia.tm.server.DailyReportIFImpl",
				"com.fenmetia.tm.data.DailyReport",
				"dailyReport", "", "java.util.List"), 3080);
	}
	
	@Override
	public void importDailyReportAttachmentFromExcel(Company company, User user, int projObjKey, File file, FormSetting fs) throws ValidationException
	{
		log.debug("importDailyReportAttachmentFromExcel");
		// drFileName and drFillDate are spreadsheet column letters, because makeValMap joins them
		// with a row number into a cell reference; startNumber is the 1-based sheet row where data
		// begins, so column "A" with start "2" reads cell A2 first.
		String drFileName = fs.getValue("drFileName").trim();
		String drFillDate = fs.getValue("drFillDate").trim();
		String startNumber = fs.getValue("startNumber").trim(); //起始行號

		Workbook workbook=null;

		// valKey counts accepted rows and later sizes the file-name array, so it always equals
		// sqlData.size().
		int valKey = 0;
		List<Map<String, String>> sqlData = new ArrayList<Map<String, String>>();
		int companyKey = company.getCompanyKey();
		try
		{
			workbook = WorkbookFactory.create(file);
			Sheet sheet = workbook.getSheetAt(0); //找第1個工作表			
			// A non-numeric startNumber throws NumberFormatException, which neither catch block
			// handles, so it leaves the method; the scan stops at the first row with both cells
			// blank or at row 99999, and rows are consecutive, so list index plus startNumber
			// gives the sheet row.
			for(int i=Integer.parseInt(startNumber);i<100000;i++)
			{				
				Map<String, String> valMap = new HashMap<String, String>();
				boolean drFileName_blank = makeValMap("drFileName", drFileName, i, valMap, sheet);
				boolean drFillDate_blank = makeValMap("drFillDate", drFillDate, i, valMap, sheet);			
				//只要有一行同時為空 即break
				if(drFileName_blank == true && drFillDate_blank == true)
					break;
				//有一行有少任一欄 即驗證失敗
				if(drFileName_blank == true || drFillDate_blank == true)
				{
					// One exception can carry both messages when a row is missing only one field,
					// each message holding the sheet row number i.
					ValidationException ve = new ValidationException();
					if(drFileName_blank == true)
						ve.addMessageWithArgs("msg.validation.label.daily_report_import_attachment_filename_not_found", i);
					if(drFillDate_blank == true)
						ve.addMessageWithArgs("msg.validation.label.daily_report_import_attachment_filldate_not_found", i);
					throw ve;
				}
				sqlData.add(valMap);
				valKey++;
			}
			
			//檔名重複驗證
			//取出所有的檔名
			String [] filenames = new String[valKey];
			int i = 0;
			for (Map<String, String> data : sqlData)
			{
				filenames[i] = data.get("drFileName");
				i++;
			}
			// Every ordered pair is compared, and the first match throws before anything is moved;
			// with startNumber 2 and equal names at indexes 0 and 3, j=0 and k=3 report rows 5 and
			// 2 with the name.
			for(int j=0;j<filenames.length;j++)
			{
				for(int k=0;k<filenames.length;k++)
				{
					if(j != k) //略過自己比較自己
					{
						if(filenames[j].equals(filenames[k]))
						{
							ValidationException ve = new ValidationException();
							ve.addMessageWithArgs("msg.validation.label.daily_report_import_attachment_filename_has_exist", Integer.parseInt(startNumber)+k, filenames[k],Integer.parseInt(startNumber)+j);
							throw ve;
						}

					}
				}

			}

		}
		catch (EncryptedDocumentException e) {
			// For an encrypted or unreadable workbook the exception is only printed, and the
			// method goes on to the move loop with the rows gathered so far, which is none if the
			// workbook never opened.
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally
		{
			// Runs whether the loop ends normally or a ValidationException is thrown, so the
			// workbook is closed on both paths.
			if (workbook != null)
			{
				try {workbook.close();} catch (IOException e) { e.printStackTrace();}
			}
		}
		
		for (Map<String, String> data : sqlData)
		{
			//找出相關檔名(這裡應該要用檔名'%;DR_Import_Test2.pdf;%' 去找)
			String newName = "'%;" + data.get("drFileName").replace("!", "!!").replace("%", "!%").replace("_", "!_").replace("'", "''") + ";%' ESCAPE '!'";
			List<Integer> docKeys = docDao.loadDocsByFilenameV9(companyKey, projObjKey, "AND d.app_short_data like"+newName);

			// Every document whose short data matches is moved with the same row's fill date, so
			// one spreadsheet row can attach several documents.
			for(Integer docKey : docKeys)
			{
				Doc doc = docDao.loadDoc(docKey, companyKey);
				this.moveFileToDailyReportAttachmentFromDoc(company, projObjKey, file, data.get("drFillDate"), docKey, doc.getCreatedAt(), doc.getCreatedBy(), doc.getSize(), doc.getAppLongData(), doc.getAppShortData());
			}
		}
	}

	/**
	 * 取得單元格的值（儲存格型別為數值型別時，返回doulbe型別的值，帶有小數點0）
	 */
	private String getCellValue(Cell cell)
	{
		// Blank, boolean, formula and error cells fall to the default branch and return "", which
		// the caller treats as a missing value.
		String value = "";

		switch (cell.getCellType()) {
		case STRING:
			value = cell.getRichStringCellValue().getString();
			break;
		case NUMERIC:
			value = String.valueOf(cell.getNumericCellValue());
			break;
		default:
			break;
		}
		return value;
	}

	/**
	 * 將儲存格的值放入 valMap，值為空時傳回 true
	 * **/
	private boolean makeValMap(String key, String columnName, int rowNum, Map<String, String> valMap, Sheet sheet)
	{
		String val = "";
		// CellReference turns letters plus a 1-based row into zero-based indexes, so "C12" gives
		// row 11, column 2; getRow and getCell return null for rows or cells never written, and
		// both cases count as blank.
		CellReference cr = new CellReference(columnName+rowNum);
		Row row = sheet.getRow(cr.getRow());
		Cell cell = null;
		if(row != null)
			cell = row.getCell(cr.getCol());
		if(cell != null)
		{
			val = getCellValue(cell).trim();
			try
			{
				// A date-formatted numeric cell becomes yyyy-MM-dd text; a text cell makes
				// getLocalDateTimeCellValue throw, so typed text such as yyyy/MM/dd is kept and
				// split later by moveFileToDailyReportAttachmentFromDoc.
				if(key.equals("drFillDate"))//資料期別
				{
					LocalDateTime time = cell.getLocalDateTimeCellValue();
					val = time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
				}
			}
			catch (Exception e)
			{
				// 非日期格式時保留原值
			}
		}

		// The key is stored even when blank, and a value that is empty after trimming reports as
		// blank.
		valMap.put(key, val);
		return val.isEmpty();
	}
		
	//==============================匯入檔案=================================
	@Override
	public void moveFileToDailyReportAttachmentFromDoc(Company company, int projObjKey, File file, String fillDate, int docKey, Timestamp createdAt, int createdBy, int attachmentSize, String appLongData, String appShortData)
	{
		int dailyReportObjKey = -1;
		
		// Splits on '/' and falls back to '-' when there is no slash, then joins the trimmed
		// parts, so yyyy-MM-dd or yyyy/MM/dd becomes the eight digits yyyyMMdd parsed as an int;
		// other text fails parseInt, is logged and leaves the key at -1.
		String[] tokens = fillDate.split("/");
		if(tokens.length <= 1)
			tokens = fillDate.split("-");
		StringBuilder sb = new StringBuilder();
		for(String i : tokens)
		{
			sb.append(i.trim());
		}

		try 
		{
			dailyReportObjKey = getDailyReportKeyByFillDate(company.getCompanyKey(), projObjKey, Integer.parseInt(sb.toString()));
		}
		catch (Exception e) 
		{
			log.error("Fail to getDailyReportKeyByFillDate", e);
		}

		if(dailyReportObjKey != -1)
		{
			String dailyReportFileDir = getCompanyDailyReportFileDir(company);
			String docDir = this.companyIF.getProjectDocDir(company, projObjKey);
			String directory = docDir + "/" + docKey;
			File dir = new File(directory);

			// The new key names both the renamed folder and the attachment record, linking the
			// two.
			int newDailyReportKey = genDailyReportKey();

			// File.renameTo returns false when the folder is missing or cannot be moved; the
			// record is created and the document deleted only after a successful move, so a failed
			// move leaves the document in place.
			if(dir.renameTo(new File(dailyReportFileDir + "/" + newDailyReportKey)))
			{
				createDailyReportAttachmentFromDoc(company.getCompanyKey(), newDailyReportKey, dailyReportObjKey, createdAt, createdBy,
						attachmentSize, appLongData, appShortData, "N");
				docIF.deleteDoc(company, projObjKey, docKey);
			}
			else
			{
				log.debug("move file failed! The file does not exist.");
			}
		}
		else
		{
			log.debug("dailyReportObjKey is not found!");
		}
	}

	@Override
	public void createDailyReportAttachmentFromDoc(int companyKey, int attachObjKey, int parentObjKey, Timestamp createdAt, int createdBy, int fileSize, String appLongData, String appShortData, String isArchivedFlag)
	{
		// attachObjKey is the key the caller used as the attachment folder name, so the record
		// points at the moved files.
		dailyReportDao.createDailyReportAttachment(companyKey, attachObjKey, parentObjKey, createdAt, createdBy, fileSize,
				appLongData, appShortData, "N");
	}
	
	@Override
	public int getDailyReportKeyByFillDate(int companyKey, int projObjKey, int fillDate)
	{
		int dailyReportObjKey = -1;
		try 
		{
			// When several reports share the fill date the first key is used; an empty list makes
			// get(0) throw, which, like any DAO failure, yields -1.
			List<Integer> dailyReportObjKeys = dailyReportDao.loadDailyReportKeyByFillDate(companyKey, projObjKey, fillDate, "N", "N");
			
			dailyReportObjKey = dailyReportObjKeys.get(0);
			return dailyReportObjKey;
		} 
		catch (Exception e) 
		{
			return -1;
		}
	}

	@Override
	public DailyReportContractVersion createDailyReportContractVersion(int companyKey, int projObjKey, int version, CtuDate date, CtuResourceBundle rb, int userKey, UploadedFile file)
	{
		// Creates the version with an empty description and its start date as yyyyMMdd, writes a
		// ModLog naming the uploaded file, then reloads by company, project and version so the
		// caller gets the stored row, or null if it is not found.
		String desc = "";
		String versionComment = rb.getStringWithArgs("default.daily_report_contract_version_desc", rb.getOfficialNumber(version));
		dailyReportDao.createDailyReportContractVersion(
			new DailyReportContractVersion(
				companyKey,
				projObjKey,
				desc,
				version,
				0,
				date.getYYYYMMDD(),
				versionComment
			)
		);
		// 建立 ModLog
		dailyReportDao.insertDailyReportContractModLog(companyKey, projObjKey, userKey, rb.getStringWithArgs("template.import_version_mod_log", file.getOriginalFileName()));
		// 載入剛建立的版本
		Optional<DailyReportContractVersion> op = dailyReportDao.loadDailyReportContractVersion(companyKey, projObjKey, version);
		return op.orElse(null);
	}

	@Override
	public List<DailyReportContractVersion> loadDailyReportContractVersions(int companyKey, int projObjKey)
	{
		return dailyReportDao.loadDailyReportContractVersions(companyKey, projObjKey);
	}

	@Override
	public DailyReportContractVersion loadDailyReportContractVersionByReportDate(int companyKey, int projObjKey, int reportDate)
	{
		// Returns null instead of an empty Optional when the DAO finds no version for the report
		// date.
		Optional<DailyReportContractVersion> version = dailyReportDao.loadDailyReportContractVersionByReportDate(companyKey, projObjKey, reportDate);
		return version.orElse(null);
	}

	@Override @Transactional
	public DailyReportContractVersion updateDailyReportContractVersion(DailyReportContractVersion newVersion, int userKey) throws ValidationException
	{
		try
		{
			// 交由 TransRetryAspect 包裝執行
			JoinPoint point = Factory.makeJP(ajc$tjp_61, this, this, newVersion, Conversions.intObject(userKey));
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] args = new Object[4];
			args[0] = this;
			args[1] = newVersion;
			args[2] = Conversions.intObject(userKey);
			args[3] = point;
			return (DailyReportContractVersion) aspect.annoteAboveMethod(new DailyReportIFImpl$AjcClosure203(args).linkClosureAndJoinPoint(69648));
		}
		catch (Throwable undeclared)
		{
			throw rethrow$(undeclared);
		}
	}

	// 將舊版本的實做紀錄依組合編號轉到新版本對應的工項
	private void convertDailyReportContractWorked(DailyReportContractVersion oldVersion, DailyReportContractVersion newVersion, List<DailyReportContractWorked> oldWorkeds)
	{
		// Maps each combination number of the new version to its contract id; Collectors.toMap
		// throws IllegalStateException if two contracts share a combination number. A worked
		// record whose combination number is missing from the new version is left unconverted; a
		// match moves it from the old contract id, say 7, to the new one, say 12.
		Map<?, Integer> newCombMap2Id = dailyReportDao.loadDailyReportContract(newVersion.getCompanyKey(), newVersion.getProjObjKey(), newVersion.getVersion()).stream()
			.collect(Collectors.toMap(DailyReportContract::getCombinationNumber, DailyReportContract::getId));
		for (DailyReportContractWorked worked : oldWorkeds)
		{
			if (newCombMap2Id.containsKey(worked.getCombinationNumber()))
			{
				int oldId = worked.getContractId();
				int newId = newCombMap2Id.get(worked.getCombinationNumber());
				dailyReportDao.convertDailyReportContractWorked(worked.getDailyReportKey(), worked.getRootObjKey(), oldId, newId, oldVersion.getVersion(), newVersion.getVersion());
			}
		}
	}

	@Transactional
	public void tryMigrateDailyReportContractVersion() {
		try
		{
			// 交由 TransRetryAspect 包裝執行
			JoinPoint point = Factory.makeJP(ajc$tjp_62, this, this);
			// Same wrapping as updateDailyReportContractVersion, but the closure array holds only
			// this and the join point because the method takes no arguments.
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] args = new Object[2];
			args[0] = this;
			args[1] = point;
			aspect.annoteAboveMethod(new DailyReportIFImpl$AjcClosure207(args).linkClosureAndJoinPoint(69648));
		}
		catch (Throwable undeclared)
		{
			throw rethrow$(undeclared);
		}
	}

	@Override
	public List<DailyReportContractModLog> loadDailyReportContractModLog(int companyKey, int projObjKey)
	{
		return dailyReportDao.loadDailyReportContractModLogs(companyKey, projObjKey);
	}

	@Override
	public List<DailyReportContract> loadDailyReportContract(int companyKey, int projObjKey, int version)
	{
		return dailyReportDao.loadDailyReportContract(companyKey, projObjKey, version);
	}

	@Override @Transactional
	public List<DailyReportContractWorked> getDailyReportContractWorkedForExport(DailyReport dailyReport)
	{
		try
		{
			// 交由 TransRetryAspect 包裝執行
			JoinPoint point = Factory.makeJP(ajc$tjp_63, this, this, dailyReport);
			// The closure array holds this, the report and the join point, and the aspect's Object
			// result is cast back to the list type.
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] args = new Object[3];
			args[0] = this;
			args[1] = dailyReport;
			args[2] = point;
			return (List<DailyReportContractWorked>) aspect.annoteAboveMethod(new DailyReportIFImpl$AjcClosure211(args).linkClosureAndJoinPoint(69648));
		}
		catch (Throwable undeclared)
		{
			throw rethrow$(undeclared);
		}
	}

	@Override
	public Optional<DailyReportQuestionSetting> getDailyReportQuestionSettingByQuestionType(int companyKey, int projObjKey,int questionType)
	{
		try
		{
			// A DAO that returns null makes Optional.of throw NullPointerException, and any
			// RuntimeException, including that one, yields an empty Optional.
			return Optional.of(dailyReportDao.loadDailyReportQuestionSettingByQuestionType(companyKey, projObjKey, questionType));
		}
		catch (RuntimeException ex)
		{
			return Optional.empty();
		}
	}

	private void convertWorkedFromPreviousVersion(DailyReportContractVersion currentVersion, int projObjKey, DailyReportContractVersion preVersion)
	{
		// currentVersion = 現在編輯版本   preVersion = 上一期的合约版本
		CtuDate lastDate = currentVersion.getCtuStartDate().addDays(-1);
		List<DailyReportContractWorked> works = dailyReportDao.loadDailyReportContractWorked(projObjKey, preVersion.getVersion(), lastDate.getYYYYMMDD(), false);
		convertDailyReportContractWorked(preVersion, currentVersion, works);
	}

	// 依表單內容為每個工項建立實做紀錄
	private void createWorkedForEachContract(List<String> ids, FormSetting fs, Company company, int projObjKey, int parentObjKey, int dailyReportKey, int reportDate, DailyReportContractVersion version)
	{
		for (String key : ids) {
			String isSummary = fs.getValue("contractWork" + key + "IsSummary_0", "N");
			double usageAmount = fs.getDouble("contractWork" + key + "UsageAmount_0", 0);
			String note = fs.getValue("contractWork" + key + "Note_0", "");
			// Each id has the form prefix-contractId, and the part after the first '-' is parsed,
			// so "3-45" gives contract 45; the whole id builds the form field names, such as
			// contractWork3-45UsageAmount_0, and an id without '-' throws
			// ArrayIndexOutOfBoundsException.
			int contractId = Integer.parseInt(key.split("-")[1]);
			dailyReportDao.createDailyReportContractWorked(
				company.getCompanyKey(),
				projObjKey,
				parentObjKey,
				dailyReportKey,
				reportDate,
				contractId,
				isSummary,
				usageAmount,
				note,
				version.getVersion()
			);
		}
	}

	/**
	 * Each aroundBody helper forwards its arguments to the matching public method on target and
	 * returns that method's result.
	 */
	static final float getDailyReportActualFinishedRate_aroundBody0(DailyReportIFImpl ajc$this, DailyReportIFImpl target, int companyKey, int projObjKey, int reportDate, JoinPoint jp)
	{
		return target.getDailyReportActualFinishedRate(companyKey, projObjKey, reportDate);
	}

	static final List getDailyReportMaterials_aroundBody2(DailyReportIFImpl ajc$this, DailyReportIFImpl target, int companyKey, int rootObjKey, JoinPoint jp)
	{
		return target.getDailyReportMaterials(companyKey, rootObjKey);
	}

	static final List getDailyReportMaterials_aroundBody4(DailyReportIFImpl ajc$this, DailyReportIFImpl target, int companyKey, int rootObjKey, JoinPoint jp)
	{
		return target.getDailyReportMaterials(companyKey, rootObjKey);
	}

	static final int createDailyReportModLogs_aroundBody6(DailyReportIFImpl ajc$this, DailyReportIFImpl target, int companyKey, int userKey, int dailyReportKey, CharSequence reason, JoinPoint jp)
	{
		return target.createDailyReportModLogs(companyKey, userKey, dailyReportKey, reason);
	}

	static final void createDailyReportAttachment_aroundBody8(DailyReportIFImpl ajc$this, DailyReportIFImpl target, int companyKey, User user, UploadedFile uFile, int parentObjKey, JoinPoint jp)
	{
		target.createDailyReportAttachment(companyKey, user, uFile, parentObjKey);
	}

	static final void makeDailyReportModLogs_aroundBody10(DailyReportIFImpl ajc$this, DailyReportIFImpl target, int companyKey, User user, int ownerKey, DailyReport newDailyReport, DailyReport originDailyReport, List originWorks, List changedWorks, List originMaterials, List changedMaterials, JoinPoint jp)
	{
		target.makeDailyReportModLogs(companyKey, user, ownerKey, newDailyReport, originDailyReport, originWorks, changedWorks, originMaterials, changedMaterials);
	}
}
