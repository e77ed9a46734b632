package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.FinanceAttachment;
import com.fenmetia.tm.data.FinanceExpense;
import com.fenmetia.tm.data.FinanceLog;
import com.fenmetia.tm.data.FinanceProject;
import com.fenmetia.tm.data.FinanceRevenue;
import com.fenmetia.tm.data.User;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.poi.ss.usermodel.Workbook;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.json.JSONObject;

/**
 * Finance Server Interface.
 */
public interface FinanceIF {
	
	/**
	 * List projects
	 * @param companyKey companyKey
	 * @param isClosed report revenue for closed company only if true
	 * @return list of projects
	 */
	public List<FinanceProject> queryProjects(int companyKey, boolean isClosed);
	
	/**
	 * List non-virtual projects
	 * @param companyKey companyKey
	 * @return list of non-virtual projects
	 */
	public List<Map<String, String>> queryNonVirtualProjects(int companyKey);
	
	/**
	 * Save revenue
	 * @param user User
	 * @param revenue Revenue to save
	 * @throws ValidationException
	 */
	public FinanceRevenue saveRevenue(User user, JSONObject revenue) throws ValidationException;

	/**
	 * Update last modified date
	 */
	public void updateLastModifiedAt(Company company, User user, int projectKey);
	
	/**
	 * Archive or unarchive a list of revenue items
	 *
	 * @param revenueKeys revenueKeys to archive
	 */
	public void archiveRevenue(Set<Integer> revenueKeys, boolean archive, User user);
	
	/**
	 * List revenue(s)
	 * @param companyKey companyKey
	 * @param projectKey projectKey
	 * @param isClosed report revenue for closed company only if true
	 * @return list of revenues
	 */
	public List<FinanceRevenue> queryRevenue(int companyKey, int projectKey, boolean isClosed, Timestamp startOfTheMonth);
	
	/**
	 * Save expense
	 * @param user User
	 * @param expense Expense to save
	 * @throws ValidationException
	 */
	public FinanceExpense saveExpense(User user, JSONObject expense) throws ValidationException;
	
	/**
	 * Archive or unarchive a list of expense items
	 *
	 * @param expenseKeys expenseKeys to archive
	 */
	public void archiveExpense(Set<Integer> expenseKeys, boolean archive, User user);
	
	/**
	 * List expense(s)
	 * @param companyKey companyKey
	 * @param projectKey projectKey
	 * @param isClosed report expense for closed company only if true
	 * @return list of expenses
	 */
	public List<FinanceExpense> queryExpense(int companyKey, int projectKey, boolean isClosed, Timestamp startOfTheMonth);
	
	/**
	 * List customers
	 * @param companyKey companyKey
	 * @return list of customers
	 */
	public List<Map<String, String>> loadCustomers(int companyKey);
	
	/**
	 * List vendors
	 * @param companyKey companyKey
	 * @return list of vendors
	 */
	public List<Map<String, String>> loadVendors(int companyKey);
	
	/**
	 * objectKey is the same object key taken by createAttachment and deleteAttachment. Logs, like
	 * attachments, are looked up per object within a company.
	 */
	public List<FinanceLog> loadLogs(int companyKey, int objectKey);
	
	/**
	 * deleteAttachment takes this same companyKey and objectKey pair plus the attachment key.
	 * getAttachment and getAttachmentFile look up by attachmentKey alone.
	 */
	public List<FinanceAttachment> queryAttachments(int companyKey, int objectKey);
	
	/**
	 * Create a finance attachment
	 * @param company - Company
	 * @param user - User
	 * @param objectKey - Object key
	 * @param fileInputStream - File input stream
	 * @param fileMetaData - File meta data
	 * @param fileContent - File content
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 */
	public Optional<FinanceAttachment> createAttachment(Company company, User user, int objectKey, InputStream fileInputStream, FormDataContentDisposition fileMetaData, FormDataBodyPart fileContent) throws IOException, NoSuchAlgorithmException;

    /**
     * for reading plaintext file into attachment api.
     */
	public Optional<FinanceAttachment> createAttachment(Company company, User user, int objectKey, String filePlaintext, String fileContentType);
	
	/**
	 * Delete an attachment.
	 * @param objectKey
	 * @param attachmentKey
	 */
	public void deleteAttachment(int companyKey, int objectKey, int attachmentKey);
	
	/**
	 * Get attachment with attachmentKey.
	 * @param attachmentKey
	 */
	public Optional<FinanceAttachment> getAttachment(int attachmentKey);
	
	/**
	 * Get attachment file with attachmentKey.
	 * @param company
	 * @param attachmentKey
	 */
	public File getAttachmentFile(Company company, int attachmentKey);
	
	/**
	 * Save a finance project
	 * @param user - User
	 * @param projectName - Project name
	 * @throws ValidationException
	 */
	public int saveFinanceProj(Company company, User user, String projectName) throws ValidationException;
	
	/**
	 * Get template for batch create
	 * @param user User
	 * @return Workbook
	 */
	public Workbook templateForBatchCreateRevenue(User user) throws IOException;
	
	/**
	 * Get template for batch create
	 * @param user User
	 * @return Workbook
	 */
	public Workbook templateForBatchCreateExpense(User user) throws IOException;
	
	/**
	 * Batch create revenue
	 * @param fileInputStream File input stream
	 * @param companyKey Company key
	 * @param projectKey Project key
	 * @param user User
	 * @throws ValidationException
	 */
	public void batchCreateRevenue(InputStream fileInputStream, int companyKey, int projectKey, User user) throws ValidationException;

	/**
	 * Batch create expense
	 * @param fileInputStream File input stream
	 * @param companyKey Company key
	 * @param projectKey Project key
	 * @param user User
	 * @throws ValidationException
	 */
	public void batchCreateExpense(InputStream fileInputStream, int companyKey, int projectKey, User user) throws ValidationException;
}
